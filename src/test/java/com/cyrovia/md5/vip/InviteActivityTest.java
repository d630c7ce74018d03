package com.cyrovia.md5.vip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.cyrovia.md5.APP;
import com.cyrovia.md5.R;
import com.cyrovia.md5.app.buyvip.InviteActivity;
import com.cyrovia.md5.app.buyvip.ProxyInfoActivity;
import com.cyrovia.md5.app.buyvip.ShareActivity;

import common.app.main.module.vip.InviteManager;
import common.lib.base.util.DeviceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Invites (my code, the inviter), the share text and the agent's earnings. */
@RunWith(RobolectricTestRunner.class)
public class InviteActivityTest extends VipTestSupport {

    @Test
    public void myCodeIsShownAndCopiedAndNobodyIsInvited() {
        InviteActivity screen = open(InviteActivity.class, new Intent());
        String code = DeviceUtils.getDeviceId(APP.context);
        assertEquals("我的邀请码:" + code, screen.inviteCodeText.getText().toString());
        await(() -> screen.inviteCountText.getText().length() > 0);
        assertEquals("邀请人数：0", screen.inviteCountText.getText().toString());
        assertEquals(View.GONE, screen.vipExpireText.getVisibility());
        screen.inviteCodeText.performClick();
        assertEquals(code, clipText());
        screen.findViewById(R.id.shareButton).performClick();
        assertEquals(ShareActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anInviterIsRefusedByTheLicenceServer() {
        InviteActivity screen = open(InviteActivity.class, new Intent());
        screen.findViewById(R.id.submitButton).performClick();
        assertEquals("内容不可为空", ShadowToast.getTextOfLatestToast());
        screen.inviteCodeInput.setText(DeviceUtils.getDeviceId(APP.context));
        screen.findViewById(R.id.submitButton).performClick();
        assertEquals("不能填写自己的邀请码", ShadowToast.getTextOfLatestToast());
        screen.inviteCodeInput.setText("a1b2c3d4e5");
        screen.findViewById(R.id.submitButton).performClick();
        awaitToast("提交失败，请稍后重试");
        assertEquals("", new InviteManager().getInviterName());
    }

    @Test
    public void theShareTextIsEditedSharedAndCopied() {
        ShareActivity screen = open(ShareActivity.class, new Intent());
        String text = screen.shareEditText.getText().toString();
        assertTrue(text.endsWith("\n我的邀请码:" + DeviceUtils.getDeviceId(APP.context)));
        screen.shareEditText.setText("  快来用 " + text + " ");
        screen.findViewById(R.id.btn_share).performClick();
        Intent send = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("快来用 " + text, send.getStringExtra(Intent.EXTRA_TEXT));
        screen.findViewById(R.id.btn_copy).performClick();
        assertEquals("  快来用 " + text + " ", clipText());
    }

    @Test
    public void anAgentCodeIsFormattedAndFindsNoEarnings() {
        ProxyInfoActivity screen = open(ProxyInfoActivity.class, new Intent().putExtra("title", "代理收益"));
        screen.proxyCodeInput.setText("ak04");
        screen.findViewById(R.id.query_proxykey_tv).performClick();
        assertEquals("代号不合法", ShadowToast.getTextOfLatestToast());
        screen.proxyCodeInput.setText(" AK004 ");
        screen.findViewById(R.id.query_proxykey_tv).performClick();
        awaitToast("暂无收益");
        assertEquals("proxy_channel:ak004;", screen.proxyCode);
    }
}
