package com.cyrovia.md5.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.app.core.bus.event.VersionEvent;
import com.cyrovia.md5.R;
import com.cyrovia.md5.app.home.HomeActivity;
import com.cyrovia.md5.app.home.ui.notifications.NotificationsFragment;
import com.cyrovia.md5.app.vip.VipChecker;
import com.cyrovia.md5.util.AppConstants;
import com.cyrovia.standin.StandInServer;
import com.ellero.appupdate.widget.UpdateDialog;

import org.greenrobot.eventbus.EventBus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The mine tab's VIP card, its pages, share, the version and update, the clock check. */
@RunWith(RobolectricTestRunner.class)
public class MineTabTest extends HomeTestBase {

    private static NotificationsFragment mine(HomeActivity home) {
        return (NotificationsFragment) home.fragments.get(home.fragments.size() - 1);
    }

    private static String text(NotificationsFragment mine, int id) {
        return ((TextView) mine.rootView.findViewById(id)).getText().toString();
    }

    private static Intent click(HomeActivity home, int id, String screen, String... extras) {
        mine(home).rootView.findViewById(id).performClick();
        return assertOpens(home, screen, extras);
    }

    @Test
    public void pagesOfTheMineTab() {
        HomeActivity home = home(R.id.navigation_notifications_fragment);
        NotificationsFragment mine = mine(home);
        assertEquals("非会员", text(mine, R.id.vipStatus));
        assertEquals("立即开通", text(mine, R.id.vipActionBtn1));
        assertEquals("1.0", text(mine, R.id.versionText));
        for (int buy : new int[]{R.id.vipLayout, R.id.vipActionBtn, R.id.vipActionBtn1}) {
            click(home, buy, "app.buyvip.BuyVipActivity", "title", "购买会员");
        }
        click(home, R.id.layout_agent, "app.buyvip.ProxyInfoActivity", "title", "代理收益");
        click(home, R.id.layout_invite, "app.buyvip.InviteActivity");
        click(home, R.id.watchVideo, "app.hxad.RewardVideoActivity");
        click(home, R.id.settings_layout, "SettingActivity");
        click(home, R.id.layout_help, "WebviewActivity", "title", "常见问题", "url", "https://docs.example/2020/12/14/use-help/");
        click(home, R.id.layout_group, "WebviewActivity", "title", "用户交流群", "url", AppConstants.GROUP_URL);
        mine.rootView.findViewById(R.id.layout_share).performClick();
        Intent share = nextStarted(home).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("视频MD地址:" + AppConstants.VIDEO_MD_URL, share.getStringExtra(Intent.EXTRA_TEXT));
        // the config announces version 200: the mark and the update dialog
        await(() -> home.getFragmentManager().findFragmentByTag("update") != null);
        assertEquals(View.VISIBLE, mine.rootView.findViewById(R.id.updateLayout).getVisibility());
        // 以后再说; the round trip home (which loads the config again) and back does not bring it back
        ((UpdateDialog) home.getFragmentManager().findFragmentByTag("update")).cancelButton.performClick();
        home.bottomNav.setSelectedItemId(R.id.navigation_home);
        await(() -> EventBus.getDefault().getStickyEvent(VersionEvent.class) != null);
        home.bottomNav.setSelectedItemId(R.id.navigation_notifications_fragment);
        await(() -> true);
        assertNull(home.getFragmentManager().findFragmentByTag("update"));
    }

    @Test
    public void aMemberSeesTheEndDate() {
        setVip(30);
        HomeActivity home = home(R.id.navigation_notifications_fragment);
        NotificationsFragment mine = mine(home);
        String date = new VipChecker().getExpireDate();
        assertEquals("VIP会员", text(mine, R.id.vipStatus));
        assertEquals("VIP会员" + date, text(mine, R.id.vip_desc));
        mine.rootView.findViewById(R.id.vipLayout).performClick();
        assertEquals("VIP会员，到期时间：" + date, await(ShadowToast::getTextOfLatestToast));
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void aMembersClockTwoDaysBehindTheTimeServiceClosesTheApp() {
        server.route("api.m.taobao.com/rest/api3.do", r -> StandInServer.text(
                "{\"data\":{\"t\":" + (System.currentTimeMillis() + 3 * 86_400_000L) + "}}"));
        setVip(30);
        HomeActivity member = home(R.id.navigation_notifications_fragment);
        dialogSaying("系统日期不合法，请设置正确的系统日期").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(member::isFinishing);
    }
}
