package com.cyrovia.md5.m3u8;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.arialyy.aria.core.Aria;
import com.arialyy.aria.core.AriaManager;
import com.arialyy.aria.core.download.DownloadReceiver;
import com.cyrovia.md5.APP;
import com.cyrovia.md5.app.m3u8.DownM3u8Service;
import com.cyrovia.md5.app.m3u8.M3U8Activity;
import com.cyrovia.md5.util.DownloadPathUtils;
import com.cyrovia.standin.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** The stand-in server's media (media.example.com), the download screens as the app opens them, Aria running for real. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DownloadTestBase.AndroidHeaderCase.class)
public abstract class DownloadTestBase {
    static final String MEDIA = "http://media.example.com/";
    StandInServer server;
    private final List<ActivityController<?>> opened = new ArrayList<>();

    /** Android's header map ignores case, the JVM's does not (the stand-in writes "Content-length"). */
    @Implements(className = "com.arialyy.aria.http.download.HttpDFileInfoTask$FileLenAdapter", isInAndroidSdk = false)
    public static class AndroidHeaderCase {
        @Implementation
        public long handleFileLen(Map<String, List<String>> headers) {
            for (Map.Entry<String, List<String>> e : headers.entrySet()) {
                if ("Content-Length".equalsIgnoreCase(e.getKey())) {
                    return Long.parseLong(e.getValue().get(0));
                }
            }
            return -1;
        }
    }

    @Before
    public void startServer() throws Exception {
        server = StandInServer.start(0);
        shadowOf((Application) APP.context).grantPermissions(Manifest.permission.INTERNET,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Shared storage is there (Aria writes its error log under the app's external files).
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Free space in the download folder, which Aria checks before a download (Robolectric reports none).
        ShadowStatFs.registerStats(DownloadPathUtils.getDownloadDir(), 1 << 20, 1 << 19, 1 << 19);
    }

    @After
    public void stopServer() throws InterruptedException {
        // Aria's tasks end against this server: a request cut off by its stop would hang one for good.
        Aria.download(APP.context).stopAllTask();
        waitFor("Aria's tasks to end", () -> Aria.download(APP.context).getDRunningTask() == null
                || Aria.download(APP.context).getDRunningTask().isEmpty());
        // What Aria does when a screen goes (its hooks sit on the first test's Application here): this
        // test's screens and services hear of no more tasks.
        for (Object receiver : new ArrayList<>(AriaManager.getInstance().getReceiver().values())) {
            if (receiver instanceof DownloadReceiver) {
                ((DownloadReceiver) receiver).unRegister();
            }
        }
        for (ActivityController<?> c : opened) {
            c.pause().stop().destroy();
        }
        server.stop();
    }

    <T extends Activity> T open(Class<T> screen, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(screen, intent).setup();
        opened.add(c);
        idle();
        return c.get();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /** Lets the main thread run until the condition holds (Aria and ffmpeg work on their own threads). */
    static void waitFor(String what, BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1200 && !done.getAsBoolean(); i++) {
            idle();
            Thread.sleep(50);
        }
        assertTrue("timed out: " + what, done.getAsBoolean());
    }

    /** The row view at an adapter position, after laying the list out. */
    static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** The page's fragment of the given type, once the pager shows it. */
    static <F extends Fragment> F page(M3U8Activity screen, int index, Class<F> type) {
        screen.viewPager.setCurrentItem(index);
        idle();
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
        }
        throw new AssertionError("no page " + type);
    }

    /** Starts the m3u8 download service as the task tab does. */
    static void queue(String url, String title) {
        Intent intent = new Intent(APP.context, DownM3u8Service.class).putExtra("m3u8Url", url).putExtra("title", title);
        Robolectric.buildService(DownM3u8Service.class, intent).create().startCommand(0, 1);
    }

    static File downloaded(String name) {
        return new File(DownloadPathUtils.getDownloadDir(), name);
    }

    byte[] fetch(String url) throws Exception {
        try (InputStream in = new URL(server.url() + url.substring("http://".length())).openStream()) {
            return in.readAllBytes();
        }
    }

    /** The MD5 of a file's decoded picture, by Debian's ffmpeg (equal for the same frames in mp4 or ts). */
    static String pictureMd5(File file) throws Exception {
        Process p = new ProcessBuilder("ffmpeg", "-v", "error", "-i", file.getPath(), "-map", "0:v", "-f", "md5", "-").start();
        String md5 = new String(p.getInputStream().readAllBytes()).trim();
        assertTrue("ffmpeg cannot read " + file, p.waitFor() == 0 && md5.startsWith("MD5="));
        return md5;
    }

    /** The source video's picture MD5 (files/clip.mp4, which the playlists are cut from). */
    String clipMd5() throws Exception {
        File clip = File.createTempFile("clip", ".mp4");
        java.nio.file.Files.write(clip.toPath(), fetch(MEDIA + "files/clip.mp4"));
        return pictureMd5(clip);
    }
}
