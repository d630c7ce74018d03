/*
 * Shows the user's invite code, which is the device id, and lets them copy it, share it or
 * register an inviter's code. InviteManager is created fresh for each action: init loads state and
 * decides whether the inviter input or the existing inviter is shown, and submitInviter sends the
 * entered code. Invite count and VIP expiry reach the screen through an InviteEvent received on
 * the main thread via the event bus.
 */
package com.cyrovia.md5.app.buyvip;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.pellarex.baselib.mvp.FragmentPresenter;
import common.lib.base.util.DeviceUtils;
import com.cyrovia.md5.util.ActivityUtil;
import com.pellarex.baselib.util.ToastUtils;
import common.app.main.module.vip.InviteEvent;
import common.app.main.module.vip.InviteManager;

import com.pellarex.baselib.base.BaseMvpActivity;
import com.cyrovia.md5.R;

import org.greenrobot.eventbus.Subscribe;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.greenrobot.eventbus.ThreadMode;

public class InviteActivity extends BaseMvpActivity{
    public TextView inviteCodeText;
    public TextView inviteCountText;
    public TextView vipExpireText;
    public TextView inviterText;
    public EditText inviteCodeInput;

    @Override
    public boolean isEventBusEnabled() {
        return true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void showNewVersion(InviteEvent event){
        inviteCountText.setText("邀请人数："+event.inviteCount);
        if(new InviteManager().isVip()){
            long vipExpireTime = new InviteManager().getVipExpireTime();
            vipExpireText.setVisibility(View.VISIBLE);
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            vipExpireText.setText("VIP截止时间："+format.format(new Date(vipExpireTime)));
        }
    }

    @Override
    public void initData() {
        // The invite code shown here and copied by the click handler is the device id itself.
        inviteCodeText.setText("我的邀请码:"+ DeviceUtils.getDeviceId(this));

        InviteManager inviteManager = new InviteManager();
        inviteManager.init(this);
        String inviterName = inviteManager.getInviterName();
        // An empty inviter name means none is registered yet, so the input area is shown;
        // otherwise the input is hidden and the inviter's name is displayed.
        if(TextUtils.isEmpty(inviterName)){
            findViewById(R.id.inviteEditLayout).setVisibility(View.VISIBLE);
            inviterText.setVisibility(View.GONE);
        } else {
            findViewById(R.id.inviteEditLayout).setVisibility(View.GONE);
            inviterText.setVisibility(View.VISIBLE);
            inviterText.setText("我的邀请人："+inviterName);
        }
    }

    @Override
    public void initListener() {
        findViewById(R.id.invite_code_text).setOnClickListener(v -> ActivityUtil.copyText(DeviceUtils.getDeviceId(this)));
        // Runs init again, which reloads invite state.
        findViewById(R.id.checkInviteButton).setOnClickListener(v -> new InviteManager().init(this));
        findViewById(R.id.shareButton).setOnClickListener(v -> startActivity(ShareActivity.class));
        findViewById(R.id.tv_paste).setOnClickListener(v->{
            ClipboardManager clip = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            try {
                ClipData data = clip.getPrimaryClip();
                ClipData.Item item = data.getItemAt(0);
                // Unlike the key paste in BuyVipActivity, the text is taken as is, without
                // stripping numbering or whitespace.
                String content = item.getText().toString();
                inviteCodeInput.setText(content);
            } catch (Exception e) {
                e.printStackTrace();
                ToastUtils.show(getApplicationContext(), "无法粘贴");
            }
        });
        findViewById(R.id.submitButton).setOnClickListener(v -> {
            String inputInviteCode = inviteCodeInput.getText().toString();
            // Only empty input is rejected here; any other checks on the code are left to
            // submitInviter.
            if(TextUtils.isEmpty(inputInviteCode)) {
                ToastUtils.show("内容不可为空");
                return;
            }
            new InviteManager().submitInviter(this, inputInviteCode);
        });
    }

    @Override
    public void initView() {
        inviteCodeText = (TextView)findViewById(R.id.invite_code_text);
        inviteCountText = (TextView)findViewById(R.id.invite_count_text);
        vipExpireText = (TextView)findViewById(R.id.vip_expire_time_text);
        inviterText = (TextView)findViewById(R.id.inviter_text);
        // The expiry text starts hidden and is shown only when an InviteEvent arrives for a VIP
        // user.
        vipExpireText.setVisibility(View.GONE);
        inviteCodeInput = (EditText)findViewById(R.id.inviteCodeEditText);
    }

    @Override
    public void handleIntent(Intent intent) {
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_invite;
    }

    @Override
    public FragmentPresenter createPresenter() {
        return null;
    }
}
