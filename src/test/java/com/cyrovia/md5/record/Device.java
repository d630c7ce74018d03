package com.cyrovia.md5.record;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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

    /** A short video made by ffmpeg: 64x64 test pattern, 1 s. */
    static File video(File dir, String name) throws Exception {
        File out = new File(dir, name);
        out.getParentFile().mkdirs();
        Process p = new ProcessBuilder("ffmpeg", "-y", "-v", "error", "-f", "lavfi", "-i",
                "testsrc=size=64x64:rate=10", "-t", "1", "-pix_fmt", "yuv420p", out.getAbsolutePath())
                .inheritIO().start();
        if (p.waitFor() != 0) throw new IllegalStateException("ffmpeg failed");
        return out;
    }

    /** The encoder's work: the recorded video lands in the file the recorder was given. */
    static void encode(File output, File video) throws Exception {
        Files.copy(video.toPath(), output.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
    }
}
