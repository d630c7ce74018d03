package com.cyrovia.md5.app.videoeditor;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.cyrovia.md5.R;

import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Media made with Debian's ffmpeg, the editor's screens opened as its tool list opens them. */
@RunWith(RobolectricTestRunner.class)
public abstract class EditorTestBase {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Runs a tool (ffmpeg / ffprobe) and returns its standard output. */
    static byte[] exec(String... cmd) throws Exception {
        Process p = new ProcessBuilder(cmd).redirectError(ProcessBuilder.Redirect.INHERIT).start();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = p.getInputStream()) {
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        }
        if (p.waitFor() != 0) throw new AssertionError("failed: " + Arrays.toString(cmd));
        return out.toByteArray();
    }

    /** ffmpeg with lavfi inputs: "-f lavfi -i src" for each src, then args, into tmp/name. */
    File make(String name, String[] sources, String... args) throws Exception {
        File out = new File(tmp.getRoot(), name);
        List<String> cmd = new ArrayList<>(Arrays.asList("ffmpeg", "-y", "-v", "error"));
        for (String s : sources) cmd.addAll(Arrays.asList("-f", "lavfi", "-i", s));
        cmd.addAll(Arrays.asList(args));
        cmd.add(out.getPath());
        exec(cmd.toArray(new String[0]));
        return out;
    }

    /** A 160x120 10 fps H.264 video of the given seconds: left half of color1, right half of color2, 440 Hz AAC sound. */
    File video(String name, String color1, String color2, int seconds) throws Exception {
        String c = "color=%s:s=80x120:r=10:d=" + seconds;
        return make(name, new String[]{String.format(c, color1), String.format(c, color2), "sine=frequency=440:d=" + seconds},
                "-filter_complex", "[0:v][1:v]hstack,format=yuv420p", "-c:v", "libx264", "-c:a", "aac");
    }

    /** A single-colour picture. */
    File picture(String name, String color, String size) throws Exception {
        return make(name, new String[]{"color=" + color + ":s=" + size + ":d=1"}, "-frames:v", "1");
    }

    /** One ffprobe entry ("stream=width", "format=duration") of the first stream of the kind ("v:0", "a:0"). */
    static String probe(String path, String stream, String entry) throws Exception {
        return new String(exec("ffprobe", "-v", "error", "-select_streams", stream, "-show_entries", entry,
                "-of", "default=nw=1:nk=1", path)).trim();
    }

    static double duration(String path) throws Exception {
        return Double.parseDouble(probe(path, "v:0", "format=duration"));
    }

    /** The RGB of the pixel (x, y) of the frame at t seconds. */
    static int[] pixel(String path, double t, int x, int y) throws Exception {
        byte[] b = exec("ffmpeg", "-v", "error", "-ss", String.valueOf(t), "-i", path, "-frames:v", "1",
                "-vf", "format=rgb24,crop=1:1:" + x + ":" + y, "-f", "rawvideo", "-pix_fmt", "rgb24", "pipe:1");
        return new int[]{b[0] & 255, b[1] & 255, b[2] & 255};
    }

    static boolean isBlue(int[] rgb) {
        return rgb[2] > 200 && rgb[0] < 60 && rgb[1] < 60;
    }

    static boolean isRed(int[] rgb) {
        return rgb[0] > 200 && rgb[1] < 60 && rgb[2] < 60;
    }

    /** The intent the tool list sends when its row named hintId is tapped. */
    static Intent fromList(int hintId) {
        EditorEnterActivity list = Robolectric.buildActivity(EditorEnterActivity.class).setup().get();
        RecyclerView rv = list.findViewById(R.id.recyclerView);
        List<?> rows = ((BaseQuickAdapter<?, ?>) rv.getAdapter()).getData();
        int pos = 0;
        while (((DemoInfo) rows.get(pos)).mHintId != hintId) pos++;
        rv.scrollToPosition(pos);
        idle();
        rv.findViewHolderForAdapterPosition(pos).itemView.performClick();
        return shadowOf(list).getNextStartedActivity();
    }

    static <T extends Activity> T open(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Taps the button, then answers the picker it opened with the file. */
    static void pick(Activity a, int button, File file) {
        a.findViewById(button).performClick();
        idle();
        Intent picker = shadowOf(a).getNextStartedActivity();
        assertNotNull(picker);
        shadowOf(a).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the button and waits (up to a minute) for the next screen the work opens; null if none. */
    static Intent run(Activity a, int button) throws InterruptedException {
        a.findViewById(button).performClick();
        return awaitNext(a);
    }

    static Intent awaitNext(Activity a) throws InterruptedException {
        for (int i = 0; i < 1200; i++) {
            idle();
            Intent next = shadowOf(a).getNextStartedActivity();
            if (next != null) return next;
            android.app.ProgressDialog working = com.cyrovia.md5.util.ProgressDialogUtil.getDialog();
            if (working == null || !working.isShowing()) return null;
            Thread.sleep(50);
        }
        return null;
    }

    static Intent assertResult(Intent next) {
        assertNotNull("no result screen", next);
        org.junit.Assert.assertEquals(EditorResultActivity.class.getName(), next.getComponent().getClassName());
        return next;
    }
}
