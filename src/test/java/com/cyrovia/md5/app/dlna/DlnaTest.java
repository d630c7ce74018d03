package com.cyrovia.md5.app.dlna;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.MediaMetadataRetriever;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import org.robolectric.RuntimeEnvironment;

import com.cyrovia.md5.R;
import com.cyrovia.md5.app.AudioListActivity;
import com.cyrovia.standin.StandInTv;
import com.dlna.cast.bean.CastInfo;
import com.dlna.cast.event.DeviceChangedEvent;
import com.dlna.cast.manager.DeviceManager;
import com.dlna.cast.manager.DlnaManager;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.math.BigInteger;
import java.nio.file.Files;
import java.time.Duration;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class DlnaTest {
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    private final Context ctx = RuntimeEnvironment.getApplication();
    private StandInTv tv;
    private ActivityController<DLNAActivity> dlna;

    /** The media store's audio, as a phone's would list it. */
    public static class Audio extends ContentProvider {
        static String[][] rows = {};

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor c = new MatrixCursor(new String[]{"_id", "_data", "title", "_size", "duration"});
            for (String[] row : rows) {
                c.addRow(row);
            }
            return c;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String s, String[] a) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues v, String s, String[] a) {
            return 0;
        }
    }

    @Before
    public void setUp() throws Exception {
        DeviceManager.getInstance().getDevices().clear();
        DeviceManager.getInstance().setCurrentDevice(null);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(ctx.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(wifi);
        tv = StandInTv.start("客厅电视");
    }

    @After
    public void tearDown() {
        tv.stop();
        if (dlna != null) {
            dlna.pause().stop().destroy();
        }
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (done.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    /** The home tile's intent; returns the device list once the TV is chosen. */
    private DeviceFragment openDlna() throws InterruptedException {
        dlna = Robolectric.buildActivity(DLNAActivity.class, new Intent(ctx, DLNAActivity.class)).setup();
        waitFor(() -> DeviceManager.getInstance().getCurrentDevice() != null);
        return (DeviceFragment) dlna.get().getSupportFragmentManager().findFragmentById(R.id.fragment);
    }

    private ShadowActivity shadow() {
        return shadowOf((Activity) dlna.get());
    }

    /** Answers the picker the tile opened with these files. */
    private void pick(int tile, File... files) {
        dlna.get().findViewById(tile).performClick();
        Intent picker = shadow().getNextStartedActivityForResult().intent;
        ArrayList<String> paths = new ArrayList<>();
        for (File f : files) {
            paths.add(f.getPath());
        }
        shadow().receiveResult(picker, Activity.RESULT_OK, new Intent().putStringArrayListExtra("extra_result_selection_path", paths));
    }

    private File media(String name, String... ffmpeg) throws Exception {
        File f = new File(dir.getRoot(), name);
        ArrayList<String> cmd = new ArrayList<>(Arrays.asList("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i"));
        cmd.addAll(Arrays.asList(ffmpeg));
        cmd.add(f.getPath());
        assertEquals(0, new ProcessBuilder(cmd).inheritIO().start().waitFor());
        return f;
    }

    private static String md5(File f) throws Exception {
        return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(Files.readAllBytes(f.toPath()))));
    }

    private MediaPlayActivity remote() {
        Intent next = shadow().getNextStartedActivity();
        assertEquals(MediaPlayActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(MediaPlayActivity.class, next).setup().get();
    }

    private static void slide(SeekBar bar, int to) {
        bar.setProgress(to);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
    }

    @Test
    public void findsTheTvAndSearchesAgainOnPull() throws Exception {
        DeviceFragment devices = openDlna();
        RecyclerView list = devices.recyclerView;
        waitFor(() -> list.findViewHolderForAdapterPosition(0) != null);
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(0);
        assertEquals("客厅电视", ((TextView) row.itemView.findViewById(R.id.name)).getText().toString());
        assertEquals("127.0.0.1", ((TextView) row.itemView.findViewById(R.id.ip)).getText().toString());
        assertTrue(((CheckBox) row.itemView.findViewById(R.id.checkbox)).isChecked());
        assertFalse(devices.refreshLayout.isRefreshing());

        // the first TV goes off, another comes on; a pull finds the new one and drops the old
        tv.stop();
        tv = StandInTv.start("卧室电视");
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(devices.refreshLayout)).onRefresh();
        waitFor(() -> devices.devices.size() == 1 && devices.devices.get(0).getDevice().getDetails().getFriendlyName().equals("卧室电视"));
        assertEquals("卧室电视", DeviceManager.getInstance().getCurrentDevice().getDevice().getDetails().getFriendlyName());
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals("选择了设备 卧室电视", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void castsAPickedVideoAndTheRemoteControlsTheTv() throws Exception {
        openDlna();
        File video = media("clip.mp4", "testsrc=duration=2:size=64x48:rate=10");
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(ctx, Uri.fromFile(video)),
                MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");
        pick(R.id.video, video);
        MediaPlayActivity remote = remote();
        waitFor(() -> tv.playedMd5 != null && remote.volume.getProgress() == 20);
        assertEquals(md5(video), tv.playedMd5);
        assertTrue(tv.metadata.contains("<upnp:class>object.item.videoItem</upnp:class>"));
        assertEquals("clip.mp4", ((TextView) remote.findViewById(R.id.media_title)).getText().toString());
        assertEquals("客厅电视", ((TextView) remote.findViewById(R.id.device_name)).getText().toString());

        remote.findViewById(R.id.pause).performClick();
        slide(remote.seekBar, 1);
        assertEquals("0:00:01 / 0:00:02", remote.position.getText().toString());
        slide(remote.volume, 35);
        remote.findViewById(R.id.play).performClick();
        remote.findViewById(R.id.stop).performClick();
        waitFor(() -> tv.actions.size() == 8);
        assertEquals(Arrays.asList("SetAVTransportURI " + tv.uri, "Play", "GetVolume", "Pause", "Seek 0:00:01",
                "SetVolume 35", "Play", "Stop"), tv.actions);
        assertEquals("STOPPED", tv.state);
    }

    @Test
    public void castsATypedLinkAndAPickedPicture() throws Exception {
        openDlna();
        remoteFor("https://media.example.com/movies/film.mp4");
        waitFor(() -> tv.actions.contains("Play"));
        assertEquals("https://media.example.com/movies/film.mp4", tv.uri);
        assertTrue(tv.metadata.contains("<dc:title>MD5</dc:title>"));
        assertTrue(tv.metadata.contains("protocolInfo=\"http-get:*:video/mp4:*\""));

        File picture = media("photo.png", "color=c=red:size=32x32", "-frames:v", "1");
        String sum = md5(picture);
        pick(R.id.image, picture);
        remote();
        waitFor(() -> sum.equals(tv.playedMd5));
        assertTrue(tv.metadata.contains("<upnp:class>object.item.imageItem</upnp:class>"));
    }

    @Test
    public void aCastFromThePlayerAsksForTheTvThenPlaysThere() throws Exception {
        // what VideoActivity does with a cast event
        DlnaManager.getInstance().cast(new CastInfo("Clip", "", "Clip", 0L, "", "", "https://v.example.com/c.mp4"));
        MediaPlayActivity remote = Robolectric.buildActivity(MediaPlayActivity.class, new Intent(ctx, MediaPlayActivity.class)).setup().get();
        BottomDeviceSheetDialog sheet = (BottomDeviceSheetDialog) remote.getSupportFragmentManager().findFragmentByTag("devices");
        waitFor(() -> sheet.getChildFragmentManager().findFragmentById(R.id.container) != null);
        DeviceFragment devices = (DeviceFragment) sheet.getChildFragmentManager().findFragmentById(R.id.container);
        waitFor(() -> devices.recyclerView.findViewHolderForAdapterPosition(0) != null);
        devices.recyclerView.findViewHolderForAdapterPosition(0).itemView.performClick();
        sheet.dismiss();
        remote.findViewById(R.id.play).performClick();
        assertEquals("客厅电视", ((TextView) remote.findViewById(R.id.device_name)).getText().toString());
        waitFor(() -> tv.actions.contains("Play"));
        assertEquals("https://v.example.com/c.mp4", tv.uri);
        assertTrue(tv.metadata.contains("<dc:title>Clip</dc:title>"));
    }

    @Test
    public void castsTheAudioPickedFromTheList() throws Exception {
        File song = media("song.mp3", "sine=duration=1");
        File other = media("voice.wav", "sine=duration=1");
        Audio.rows = new String[][]{
                {"7", song.getPath(), "Song", String.valueOf(song.length()), "1000"},
                {"8", other.getPath(), "Voice", String.valueOf(other.length()), "1000"}};
        Robolectric.setupContentProvider(Audio.class, "media");
        openDlna();
        dlna.get().findViewById(R.id.audio).performClick();
        ShadowActivity.IntentForResult ask = shadow().getNextStartedActivityForResult();
        assertEquals("音频", ask.intent.getStringExtra("title"));

        AudioListActivity audio = Robolectric.buildActivity(AudioListActivity.class, new Intent(ask.intent)).setup().get();
        waitFor(() -> audio.recyclerView.getChildCount() == 2);
        RecyclerView.ViewHolder row = audio.recyclerView.findViewHolderForAdapterPosition(0);
        assertEquals("song.mp3", ((TextView) row.itemView.findViewById(android.R.id.text1)).getText().toString());
        row.itemView.performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(audio).getResultCode());
        assertEquals(Uri.fromFile(song), shadowOf(audio).getResultIntent().getData());
        assertEquals("7", AudioListActivity.selectItem.getId());

        shadow().receiveResult(ask.intent, Activity.RESULT_OK, shadowOf(audio).getResultIntent());
        String sum = md5(song);
        remote();
        waitFor(() -> sum.equals(tv.playedMd5));
        assertTrue(tv.metadata.contains("<upnp:class>object.item.audioItem</upnp:class>"));
        assertTrue(tv.metadata.contains("duration=\"0:00:01\""));
    }

    @Test
    public void theAudioListKeepsOnlyTheAskedFormat() throws Exception {
        Audio.rows = new String[][]{{"1", "/sdcard/Music/a.mp3", "a", "10", "1000"},
                {"2", "/sdcard/Music/b.mp3x", "b", "10", "1000"}, {"3", "/sdcard/Music/c.wav", "c", "10", "1000"}};
        Robolectric.setupContentProvider(Audio.class, "media");
        Intent intent = new Intent(ctx, AudioListActivity.class).putExtra("format", "mp3");
        AudioListActivity audio = Robolectric.buildActivity(AudioListActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, audio.adapter.getData().size());
        assertEquals("/sdcard/Music/a.mp3", audio.adapter.getData().get(0).optString("path"));
    }

    @Test
    public void nothingIsCastBeforeATvIsChosen() throws Exception {
        tv.stop();
        dlna = Robolectric.buildActivity(DLNAActivity.class, new Intent(ctx, DLNAActivity.class)).setup();
        for (int tile : new int[]{R.id.audio, R.id.image, R.id.video, R.id.link}) {
            ShadowToast.reset();
            dlna.get().findViewById(tile).performClick();
            assertEquals("请先选择投屏设备", ShadowToast.getTextOfLatestToast());
            assertNull(shadow().getNextStartedActivity());
        }
    }

    @Test
    public void aSearchWithoutAnswerSpinsForTwentySeconds() throws Exception {
        tv.stop();
        TestScheduler clock = new TestScheduler();
        RxJavaPlugins.setComputationSchedulerHandler(s -> clock);
        try {
            dlna = Robolectric.buildActivity(DLNAActivity.class, new Intent(ctx, DLNAActivity.class)).setup();
            DeviceFragment devices = (DeviceFragment) dlna.get().getSupportFragmentManager().findFragmentById(R.id.fragment);
            waitFor(() -> devices.disposable != null);
            clock.advanceTimeBy(19, TimeUnit.SECONDS);
            EventBus.getDefault().post(new DeviceChangedEvent()); // still no TV: the timer keeps running
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(devices.refreshLayout.isRefreshing());
            clock.advanceTimeBy(1, TimeUnit.SECONDS);
            waitFor(() -> !devices.refreshLayout.isRefreshing());
        } finally {
            RxJavaPlugins.reset();
        }
    }

    @Test
    public void aMalformedLinkIsRefusedAndASilentTvIsReported() throws Exception {
        openDlna();
        type("media.example.com/film.mp4");
        assertEquals("链接不合法", ShadowToast.getTextOfLatestToast());
        assertNull(shadow().getNextStartedActivity());

        tv.stop();
        remoteFor("https://media.example.com/film.mp4");
        waitFor(() -> "投屏失败，电视没有响应".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(tv.actions.isEmpty());
    }

    private void type(String link) {
        dlna.get().findViewById(R.id.link).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.editText)).setText(link);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void remoteFor(String link) {
        type(link);
        remote();
    }

    @Test
    public void noRowIsCurrentWithoutACurrentDevice() throws Exception {
        DeviceFragment devices = openDlna();
        DeviceManager.getInstance().setCurrentDevice(null);
        assertFalse(devices.deviceAdapter.isCurrentDevice(devices.devices.get(0)));
    }
}
