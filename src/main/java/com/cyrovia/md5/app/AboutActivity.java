/*
 * Shows the about screen: the version text gets the app version appended, the home page URL is
 * shown, and the user can open or copy that URL. When APP.isHuawei is set and
 * ChannelUtil.isChannelAllowed() returns false, the QR code view is hidden and a support account
 * is shown as text instead.
 */
package com.cyrovia.md5.app;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.cyrovia.md5.util.Utils;
import com.cyrovia.md5.util.AppConstants;
import com.cyrovia.md5.util.ChannelUtil;

import com.cyrovia.md5.APP;
import com.cyrovia.md5.R;
import com.cyrovia.md5.base.ToolbarActivity;

public class AboutActivity extends ToolbarActivity
{


    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        TextView tv1=findViewById(R.id.version_info);
        TextView tv2=findViewById(R.id.html_link);
        // append keeps the text the layout already gives version_info, so the version follows that
        // text rather than replacing it.
        tv1.append(Utils.getVersion(this));
        tv2.setText(AppConstants.HOME_PAGE_URL);
        // btn1 copies the link and the link text itself opens it; both read
        // AppConstants.HOME_PAGE_URL, so the shown, copied and opened URL are always the same
        // string.
        findViewById(R.id.btn1).setOnClickListener(this::copyLink);
        findViewById(R.id.html_link).setOnClickListener(this::openLink);

        // Show the support account as text instead of the QR code
        if (APP.isHuawei && !ChannelUtil.isChannelAllowed()) {
            TextView adText=findViewById(R.id.txt_advice);
            adText.setText("客服微信：example_service");
            findViewById(R.id.wxQrCode).setVisibility(View.GONE);
        }
    }

    public final void openLink(View link) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri url = Uri.parse(AppConstants.HOME_PAGE_URL);
        intent.setData(url);
        startActivity(intent);
    }

    public final void copyLink(View v)
    {
        ClipboardManager clip=(ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clipData = ClipData.newPlainText("video_url", AppConstants.HOME_PAGE_URL);
        clip.setPrimaryClip(clipData);
        // The toast uses the application context APP.context rather than this activity.
        Toast.makeText(APP.context,"链接已复制",Toast.LENGTH_LONG).show();
    }
}
