/*
 * Builds an editable share message from the app name, AppConstants.downloadUrl and the user's
 * invite code, and lets the user send the edited text to the system share sheet or copy it.
 * initView fills the text field once. The two buttons wired in initListener read whatever the
 * field holds when they are clicked, so the user's edits are what gets shared or copied.
 */
package com.cyrovia.md5.app.buyvip;

import android.content.Intent;
import android.text.TextUtils;
import android.widget.EditText;

import com.base.lib.util.InviteUtils;
import com.cyrovia.md5.util.ActivityUtil;
import com.cyrovia.md5.util.AppConstants;
import com.cyrovia.md5.util.Utils;

import com.pellarex.baselib.base.BaseActivity;
import com.cyrovia.md5.R;

public class ShareActivity extends BaseActivity {

    public EditText shareEditText;

    @Override
    public int getLayoutId() {
        return R.layout.activity_share;
    }

    @Override
    public void initData() {

    }

    @Override
    public void initView() {
        shareEditText = findViewById(R.id.edit_text);

        String app_name = getResources().getString(R.string.app_name);
        String inviteCode = InviteUtils.getInviteCode(this);

        // The message is the app name in 《》 brackets with the download URL on the first line, then
        // a newline and the invite-code line.
        String shareText = "《" + app_name + "》,视频工具百宝箱.APP下载地址:" + AppConstants.downloadUrl +
                "\n"+"我的邀请码:"+inviteCode;

        shareEditText.setText(shareText);
        // Puts the cursor after the last character so the user's typing is appended to the
        // message.
        shareEditText.setSelection(shareText.length());
    }

    @Override
    public void initListener() {
        findViewById(R.id.btn_share).setOnClickListener(v -> {
            String shareText = shareEditText.getText().toString().trim();
            if(!TextUtils.isEmpty(shareText)){
                // Only non-empty trimmed text is saved, under "shareText" in this activity's
                // private preferences; commit writes it synchronously. Empty text is not saved but
                // is still passed to the share sheet.
                getPreferences(MODE_PRIVATE).edit().putString("shareText",shareText).commit();
            }
            Utils.callSysShare(ShareActivity.this, "选择", "", shareText, "text/plain", null);
        });

        findViewById(R.id.btn_copy).setOnClickListener(v -> {
            // Copy uses the untrimmed field text, while share uses the trimmed text.
            ActivityUtil.copyText(shareEditText.getText().toString());
        });
    }

    @Override
    public void handleIntent(Intent intent) {

    }
}
