package com.cyrovia.md5.vip;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.cyrovia.md5.R;
import com.cyrovia.md5.fragment.AppsFragment;
import com.cyrovia.standin.StandInServer;
import com.pellarex.baselib.base.BaseActivity;

import core.app.main.bus.event.AppEvent;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/** The recommended apps tab: its list from the stored config, the VIP gate, download and install. */
@RunWith(RobolectricTestRunner.class)
public class AppsFragmentTest extends VipTestSupport {

    /** The home screen's stand-in: a BaseActivity holding the tab. */
    public static class Home extends BaseActivity {
        @Override public int getLayoutId() { return R.layout.frag; }
        @Override public void initData() { }
        @Override public void initView() { }
        @Override public void initListener() { }
        @Override public void handleIntent(Intent intent) { }
    }

    @Test
    public void theListComesFromTheConfigAndAnApkIsDownloadedAndInstalled() throws Exception {
        // What the start's config load does: store the config page's config, post AppEvent.
        storeConfig(configPage());
        Home home = open(Home.class, new Intent());
        AppsFragment tab = new AppsFragment();
        home.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
        EventBus.getDefault().post(new AppEvent());
        await(() -> tab.rootView.findViewById(R.id.nav_list) != null);
        RecyclerView list = tab.rootView.findViewById(R.id.nav_list);
        await(() -> list.getChildCount() == 3);
        assertEquals("影音播放器", ((TextView) list.getChildAt(0).findViewById(R.id.nameTv)).getText().toString());
        assertEquals("1.2M", ((TextView) list.getChildAt(0).findViewById(R.id.sizeTv)).getText().toString());
        assertNull(list.getChildAt(2).findViewById(R.id.downBtn));

        // A VIP row is gated.
        list.getChildAt(1).performClick();
        assertEquals("VIP会员方可查看", ShadowToast.getTextOfLatestToast());
        list.getChildAt(1).findViewById(R.id.downBtn).performClick();
        assertEquals("VIP会员方可查看", ShadowToast.getTextOfLatestToast());
        // A row without a size opens its link.
        list.getChildAt(2).performClick();
        assertEquals("https://docs.example/html/md5_help.html", shadowOf(home).getNextStartedActivity().getDataString());

        // A row with a size asks, downloads into Download and hands the apk to the installer.
        list.getChildAt(0).performClick();
        ((AlertDialog) latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> shadowOf(home).peekNextStartedActivity() != null);
        Intent install = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("com.cyrovia.md5.fileprovider", install.getData().getAuthority());
        String link = "https://download.example/apk/player.apk";
        File apk = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                Math.abs(link.hashCode()) + ".apk");
        assertArrayEquals(StandInServer.text(StandInServer.data("vip").getAsJsonObject("files")
                .get("apk/player.apk").getAsString()), Files.readAllBytes(apk.toPath()));
    }
}
