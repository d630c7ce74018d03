package com.cyrovia.md5.vip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipData;
import android.content.DialogInterface;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;

import com.cyrovia.md5.R;
import com.cyrovia.md5.WebviewActivity;
import com.cyrovia.md5.app.buyvip.BuyVipActivity;
import com.cyrovia.md5.app.vip.VipChecker;
import com.cyrovia.md5.util.AppConstants;
import com.cyrovia.standin.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Buying VIP from the mine tab: redeem a card key, the service id and pages, the clock check. */
@RunWith(RobolectricTestRunner.class)
public class BuyVipActivityTest extends VipTestSupport {

    private BuyVipActivity open() {
        return open(BuyVipActivity.class, new Intent().putExtra("title", "购买会员"));
    }

    /** The licence server's repositories are asked; none answers. */
    private List<String> recordGitRequests() {
        List<String> paths = new CopyOnWriteArrayList<>();
        server.route("git.example/", r -> {
            paths.add(r.path);
            return null;
        });
        return paths;
    }

    @Test
    public void aPastedKeyIsRefusedByTheLicenceServer() {
        List<String> asked = recordGitRequests();
        BuyVipActivity screen = open();
        String key = "1000-120-" + (System.currentTimeMillis() + 31 * 86_400_000L) + "-A1B2C3";
        clipboard().setPrimaryClip(ClipData.newPlainText("key", "1. " + key));
        screen.findViewById(R.id.tv_paste).performClick();
        assertEquals(key, screen.inputKey.getText().toString());
        screen.findViewById(R.id.submitButton).performClick();
        awaitToast("未知错误");
        assertTrue(asked.contains("git.example/md5/keys.git/info/refs"));
        assertFalse(new VipChecker().isVip());
    }

    @Test
    public void orderNumbersAndShortKeysAreRejectedBeforeAsking() {
        List<String> asked = recordGitRequests();
        BuyVipActivity screen = open();
        screen.inputKey.setText("T2024010112345678");
        screen.findViewById(R.id.submitButton).performClick();
        assertEquals("请勿输入订单号，要输入卡密，可以查询卡密", ShadowToast.getTextOfLatestToast());
        // Spaces are removed before the length check: eight characters are left.
        screen.inputKey.setText("12 34 56 78");
        screen.findViewById(R.id.submitButton).performClick();
        assertEquals("密钥不合法", ShadowToast.getTextOfLatestToast());
        assertTrue(asked.isEmpty());
    }

    @Test
    public void serviceIdIsCopiedAndThePagesAndDialogsOpen() {
        storeConfig("{\"wechat\":\"md5_service\"}");
        BuyVipActivity screen = open();
        screen.inviteHintText.performClick();
        assertEquals("md5_service", clipText());
        assertEquals("微信号已复制", ShadowToast.getTextOfLatestToast());

        screen.findViewById(R.id.contact_service_view).performClick();
        assertEquals(AppConstants.SERVICE_URL, shadowOf(screen).getNextStartedActivity().getDataString());
        screen.findViewById(R.id.query_proxykey_tv).performClick();
        assertEquals("https://new.autofaka.com/orderquery", shadowOf(screen).getNextStartedActivity().getDataString());

        shadowOf(screen).clickMenuItem(R.id.action_vip_hint);
        assertTrue(dialogMessage().startsWith("--月会员\n1.批量修改md5不限次数"));
        shadowOf(screen).clickMenuItem(R.id.action_faq);
        assertTrue(dialogMessage().startsWith("1.购买密钥流程"));
        shadowOf(screen).clickMenuItem(R.id.action_help);
        Intent help = shadowOf(screen).getNextStartedActivity();
        assertEquals(WebviewActivity.class.getName(), help.getComponent().getClassName());
        assertEquals("https://docs.example/html/vip_proxy.html", help.getStringExtra("url"));
    }

    @Test
    public void aClockMoreThanTwoDaysBehindClosesTheScreen() {
        server.route("api.m.taobao.com/rest/api3.do", r -> StandInServer.text(
                "{\"data\":{\"t\":" + (System.currentTimeMillis() + 3 * 86_400_000L) + "}}"));
        BuyVipActivity screen = open();
        await(() -> "系统日期不合法，请设置正确的系统日期".equals(dialogMessage()));
        ((AlertDialog) latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(screen::isFinishing);
    }
}
