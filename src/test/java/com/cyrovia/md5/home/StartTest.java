package com.cyrovia.md5.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.cyrovia.md5.APP;
import com.cyrovia.md5.R;
import com.cyrovia.md5.app.SplashActivity;
import com.cyrovia.md5.app.home.HomeActivity;
import com.cyrovia.standin.StandInServer;
import com.pellarex.baselib.util.SpUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The first run's config check, the splash ad, privacy consent, the VIP-expired notice. */
@RunWith(RobolectricTestRunner.class)
public class StartTest extends HomeTestBase {

    private static boolean isFirst() {
        return APP.context.getSharedPreferences("app.SplashActivity", Context.MODE_PRIVATE).getBoolean("isFirst", true);
    }

    @Test
    public void firstRunChecksTheConfigAndOpensHome() {
        SplashActivity splash = build(SplashActivity.class);
        assertOpens(splash, "app.home.HomeActivity");
        assertTrue(splash.isFinishing());
        assertFalse(isFirst());
        // this version and channel are not under store review: the check stops, video shows
        assertEquals(false, SpUtil.get("isNeedCheck", true));
        assertEquals(true, SpUtil.get("isShowVideo", false));
    }

    @Test
    public void firstRunWithoutNetworkClosesAndTheNextStartChecksAgain() {
        ConnectivityManager cm = (ConnectivityManager) APP.context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        SplashActivity splash = build(SplashActivity.class);
        assertTrue(splash.isFinishing());
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertEquals("首次初始化，请检查网络", await(ShadowToast::getTextOfLatestToast));
        assertTrue(isFirst());
        shadowOf(cm).setActiveNetworkInfo(network);
        assertOpens(build(SplashActivity.class), "app.home.HomeActivity");
        assertFalse(isFirst());
    }

    @Test
    public void underStoreReviewTheCheckGoesOnAndVideoStaysHidden() {
        server.route("config.example/json/md5.json", r -> StandInServer.text("<textarea>{\"version\":1,\"official\":1}</textarea>"));
        nextStarted(build(SplashActivity.class));
        assertEquals(true, SpUtil.get("isNeedCheck", false));
        assertEquals(false, SpUtil.get("isShowVideo", true));
    }

    @Test
    public void aBrokenConfigPageChangesNothing() {
        server.route("config.example/json/md5.json", r -> StandInServer.text("<textarea>{\"version\":</textarea>"));
        assertOpens(build(SplashActivity.class), "app.home.HomeActivity");
        assertEquals("unset", SpUtil.get("isShowVideo", "unset"));
        HomeActivity home = home(R.id.navigation_home);
        await(() -> true);
        assertEquals("", APP.context.getSharedPreferences("setting", Context.MODE_PRIVATE).getString("config", ""));
        assertEquals(9, ((com.cyrovia.md5.app.home.ui.home.HomeFragment) home.fragments.get(0)).adapter.getItemCount());
    }

    @Test
    public void laterStartsShowTheAdStandInToOthersAndSkipItForVip() {
        APP.context.getSharedPreferences("app.SplashActivity", Context.MODE_PRIVATE).edit().putBoolean("isFirst", false).commit();
        SplashActivity other = build(SplashActivity.class);
        assertNotNull(other.adView);
        // the ad stand-in loads nothing and hands back at once
        assertEquals(HomeActivity.class.getName(), shadowOf(other).getNextStartedActivity().getComponent().getClassName());
        setVip(30);
        SplashActivity vip = build(SplashActivity.class);
        assertNull(vip.adView);
        assertNull(shadowOf(vip).getNextStartedActivity());
        assertOpens(vip, "app.home.HomeActivity");
    }

    @Test
    public void qqChannelAsksForPrivacyConsentOnce() {
        shadowOf(APP.context.getPackageManager()).getInternalMutablePackageInfo(APP.context.getPackageName())
                .applicationInfo.metaData.putString("UMENG_CHANNEL", "qq");
        denyStorage();
        HomeActivity home = home(R.id.navigation_home);
        DialogInterface dialog = dialogSaying("《用户隐私保护协议》");
        assertNull(shadowOf(home).getNextStartedActivity());
        ((androidx.appcompat.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(nextStarted(home).getAction().endsWith("REQUEST_PERMISSIONS"));
        assertFalse(home.getPreferences(Context.MODE_PRIVATE).getBoolean("isFirst", true));
        Dialog before = ShadowDialog.getLatestDialog();
        home(R.id.navigation_home);
        assertEquals(before, ShadowDialog.getLatestDialog());
    }

    @Test
    public void anExpiredMembershipIsNoticed() {
        setVip(-1);
        home(R.id.navigation_home);
        dialogSaying("VIP已到期，请续费");
    }
}
