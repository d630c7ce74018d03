package com.cyrovia.md5.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.TextView;

import com.cyrovia.md5.APP;
import com.cyrovia.md5.R;
import com.cyrovia.md5.app.dlna.MediaPlayActivity;
import com.cyrovia.md5.app.video.VideoActivity;
import com.cyrovia.md5.util.AppConstants;
import com.cyrovia.player.VideoPlayer2;
import com.cyrovia.standin.StandInServer;
import com.dlna.cast.manager.DlnaManager;
import com.yc.video.player.SimpleStateListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

/** The player as the app opens it (VideoPlayer2), and what it hands on: download, cast, share, copy, the ad. */
@RunWith(RobolectricTestRunner.class)
public class VideoActivityTest {

    private final List<ActivityController<?>> opened = new ArrayList<>();
    private StandInServer server;

    @Before
    public void setUp() throws IOException {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60_000, 0));
        server = StandInServer.start(0);
    }

    @After
    public void tearDown() {
        for (ActivityController<?> c : opened) {
            c.pause().stop().destroy();
        }
        server.stop();
    }

    @Test
    public void playsTheListAndTriesTheNextUrlOnError() {
        String broken = "http://v.example.com/a.mp4";
        String good = "http://v.example.com/b.mp4";
        ShadowMediaPlayer.addException(DataSource.toDataSource(broken), new IOException("404"));
        VideoActivity player = open(host -> VideoPlayer2.play(host, "Clip", new ArrayList<>(Arrays.asList(broken, good))));
        List<Integer> states = new ArrayList<>();
        player.player.addOnStateChangeListener(new SimpleStateListener() {
            @Override
            public void onPlayStateChanged(int playState) {
                states.add(playState);
            }
        });
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The first URL cannot be opened (-3); the second one is prepared (2) and plays (3).
        assertEquals(Arrays.asList(-3, 1, 2, 3), states);
        assertEquals(good, player.player.getUrl());
        // download hands on the address that plays
        setVip("month");
        player.findViewById(R.id.download).performClick();
        assertEquals(good, shadowOf(player).getNextStartedActivity().getStringExtra("link"));
    }

    @Test
    public void downloadProbesTheLinkAndOpensTheM3u8Screen() throws Exception {
        setVip("month");
        Intent next = download("http://v.example.com/play/7");
        assertEquals("com.cyrovia.md5.app.m3u8.M3U8Activity", next.getComponent().getClassName());
        assertEquals("Live", next.getStringExtra("title"));
        assertEquals("http://v.example.com/play/7", next.getStringExtra("link"));
    }

    @Test
    public void anyOtherContentTypeOpensTheHttpDownloadScreen() throws Exception {
        setVip("month");
        Intent next = download("http://v.example.com/play/8");
        assertEquals("com.cyrovia.md5.app.m3u8.HttpDownActivity", next.getComponent().getClassName());
        assertEquals("http://v.example.com/play/8", next.getStringExtra("link"));
    }

    @Test
    public void downloadIsForMembersOnly() {
        VideoActivity player = open(host -> VideoPlayer2.play(host, "Clip", "http://v.example.com/c.mp4"));
        player.findViewById(R.id.download).performClick();
        assertEquals("此功能需要是会员，是否去购买会员？", dialogMessage());
        assertNull(shadowOf(player).getNextStartedActivity());
    }

    @Test
    public void aLocalFileIsNotDownloaded() {
        setVip("month");
        VideoActivity player = open(host -> VideoPlayer2.start(host, "Mine", "/sdcard/Movies/a.mp4"));
        player.findViewById(R.id.download).performClick();
        assertEquals("本地文件无需下载，手机中查看", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(player).getNextStartedActivity());
    }

    @Test
    public void castHandsTheVideoToTheCastModuleAndOpensTheRemote() {
        ConnectivityManager cm = (ConnectivityManager) APP.context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        VideoActivity player = open(host -> VideoPlayer2.play(host, "Clip", "http://v.example.com/c.mp4"));
        player.findViewById(R.id.cast).performClick();
        assertEquals("http://v.example.com/c.mp4", DlnaManager.getInstance().getCastInfo().url);
        assertEquals("Clip", DlnaManager.getInstance().getCastInfo().title);
        assertEquals(MediaPlayActivity.class.getName(), shadowOf(player).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void castNeedsWifi() {
        VideoActivity player = open(host -> VideoPlayer2.play(host, "Clip", "http://v.example.com/c.mp4"));
        player.findViewById(R.id.cast).performClick();
        assertEquals("非wifi环境，无法投屏到电视", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(player).getNextStartedActivity());
    }

    @Test
    public void shareSendsTheTitleAndLinkAsText() {
        VideoActivity player = open(host -> VideoPlayer2.play(host, "Clip", "http://v.example.com/c.mp4"));
        player.findViewById(R.id.share).performClick();
        Intent chooser = shadowOf(player).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", send.getType());
        assertEquals("下载视频MD，观看Clip," + AppConstants.SHARE_URL, send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void copyLinkIsForYearlyMembers() {
        setVip("month");
        VideoActivity player = open(host -> VideoPlayer2.play(host, "Clip", "http://v.example.com/c.mp4"));
        ClipboardManager clip = (ClipboardManager) APP.context.getSystemService(Context.CLIPBOARD_SERVICE);
        player.findViewById(R.id.play_btn).performClick();
        assertEquals("此功能需要年度会员，是否去购买年会员？", dialogMessage());
        assertTrue(!clip.hasPrimaryClip());
        setVip("year");
        player.findViewById(R.id.play_btn).performClick();
        assertEquals("Clip http://v.example.com/c.mp4", clip.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void theVideoAdRunsPastThe18thOpenAndHandsBackTheSameVideo() {
        APP.context.getSharedPreferences("app.video.VideoActivity", Context.MODE_PRIVATE).edit().putInt("playCount", 18).commit();
        VideoActivity player = open(host -> VideoPlayer2.play(host, "Clip", "http://v.example.com/c.mp4"));
        assertEquals("会员免广告。非会员 过几秒可以跳过", ShadowToast.getTextOfLatestToast());
        Intent back = shadowOf(player).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), back.getComponent().getClassName());
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertEquals("Clip", back.getStringExtra("title"));
        assertEquals("http://v.example.com/c.mp4", back.getStringExtra("url"));
    }

    @Test
    public void membersGetNoAd() {
        setVip("month");
        APP.context.getSharedPreferences("app.video.VideoActivity", Context.MODE_PRIVATE).edit().putInt("playCount", 18).commit();
        VideoActivity player = open(host -> VideoPlayer2.play(host, "Clip", "http://v.example.com/c.mp4"));
        assertNull(ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(player).getNextStartedActivity());
    }

    /** Opens the player as the app does: a screen calls VideoPlayer2, which starts VideoActivity. */
    private VideoActivity open(Consumer<Activity> launch) {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        launch.accept(host);
        ActivityController<VideoActivity> c = Robolectric.buildActivity(VideoActivity.class,
                shadowOf(host).getNextStartedActivity()).setup();
        opened.add(c);
        return c.get();
    }

    /** Clicks download on the player of the link and waits for the screen it opens. */
    private Intent download(String link) throws InterruptedException {
        VideoActivity player = open(host -> VideoPlayer2.play(host, "Live", link));
        player.findViewById(R.id.download).performClick();
        for (int i = 0; i < 250; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(player).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no screen opened");
    }

    /** Only tests set VIP: the state the licence check would store. */
    private static void setVip(String type) {
        APP.context.getSharedPreferences("vip", Context.MODE_PRIVATE).edit()
                .putLong("end_time", System.currentTimeMillis() + 86_400_000L).putString("type", type).commit();
    }

    private static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }
}
