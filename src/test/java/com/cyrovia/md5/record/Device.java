package com.cyrovia.md5.record;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.media.projection.IMediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.IInterface;
import android.os.Looper;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * What the device does around the app during a recording: its capture dialog grants a projection
 * token, its encoder writes the video into the recorder's file, and ffmpeg makes test media.
 */
final class Device {

    /** Lets the system's capture dialog be found, as on a device that can record its screen. */
    static void canCapture(Context context) {
        Intent dialog = context.getSystemService(MediaProjectionManager.class).createScreenCaptureIntent();
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(dialog.getComponent());
    }

    /** The dialog's answer when the user allows the capture: a projection token. */
    static Intent grant() {
        Binder token = new Binder() {
            final IInterface projection = (IInterface) Proxy.newProxyInstance(IMediaProjection.class.getClassLoader(),
                    new Class<?>[]{IMediaProjection.class}, (p, m, a) -> {
                        if (m.getName().equals("asBinder")) return this;
                        Class<?> r = m.getReturnType();
                        if (r == boolean.class) return false;
                        if (r == int.class) return 0;
                        return r == long.class ? (Object) 0L : null;
                    });

            @Override
            public IInterface queryLocalInterface(String descriptor) {
                return projection;
            }
        };
        Bundle extras = new Bundle();
        extras.putBinder("android.media.projection.extra.EXTRA_MEDIA_PROJECTION", token);
        return new Intent().putExtras(extras);
    }

    /** The window manager shows the activity's window (Robolectric leaves the app's windows hidden). */
    static void show(Activity activity) {
        frame();
        activity.getWindow().getDecorView().getViewRootImpl().dispatchAppVisibility(true);
        frame();
    }

    /** Lets a frame pass (layout and drawing run on frames). */
    static void frame() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    /** A canvas that notes how a layout clips or moves it: "rect l t r b", "path l t r b", "move dx dy". */
    static final class Clips extends Canvas {
        final List<String> ops = new ArrayList<>();

        @Override
        public boolean clipRect(float l, float t, float r, float b) {
            ops.add("rect " + (int) l + " " + (int) t + " " + (int) r + " " + (int) b);
            return true;
        }

        @Override
        public boolean clipPath(Path path) {
            RectF b = new RectF();
            path.computeBounds(b, true);
            ops.add("path " + (int) b.left + " " + (int) b.top + " " + (int) b.right + " " + (int) b.bottom);
            return true;
        }

        @Override
        public void translate(float dx, float dy) {
            ops.add("move " + (int) dx + " " + (int) dy);
        }
    }

    /** A picture made by ffmpeg: one colour, 64x48. */
    static File picture(File dir, String name, String color) throws Exception {
        return make(new File(dir, name), "color=" + color + ":s=64x48:d=1", "-frames:v", "1");
    }

    /** A short video made by ffmpeg: 64x64 test pattern, 1 s. */
    static File video(File dir, String name) throws Exception {
        return make(new File(dir, name), "testsrc=size=64x64:rate=10", "-t", "1", "-pix_fmt", "yuv420p");
    }

    private static File make(File out, String source, String... args) throws Exception {
        out.getParentFile().mkdirs();
        List<String> cmd = new ArrayList<>(Arrays.asList("ffmpeg", "-y", "-v", "error", "-f", "lavfi", "-i", source));
        cmd.addAll(Arrays.asList(args));
        cmd.add(out.getAbsolutePath());
        if (new ProcessBuilder(cmd).inheritIO().start().waitFor() != 0) throw new IllegalStateException("ffmpeg failed");
        return out;
    }

    /** The encoder's work: the recorded video lands in the file the recorder was given. */
    static void encode(File output, File video) throws Exception {
        Files.copy(video.toPath(), output.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
    }
}
