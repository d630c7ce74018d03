package com.cyrovia.md5.record;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.media.projection.IMediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.IInterface;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;

import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The device around the app: capture dialog, encoder (ffmpeg), window manager, frames. */
final class Device {

    /** The system's capture dialog can be found, as on a device that records its screen. */
    static void canCapture(Context context) {
        Intent dialog = context.getSystemService(MediaProjectionManager.class).createScreenCaptureIntent();
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(dialog.getComponent());
    }

    /** The dialog's answer when the user allows the capture: a projection token. */
    static Intent grant() {
        Binder token = new Binder() {
            final IInterface projection = (IInterface) Proxy.newProxyInstance(IMediaProjection.class.getClassLoader(),
                    new Class<?>[]{IMediaProjection.class}, (p, m, a) -> {
                        Class<?> r = m.getReturnType();
                        return m.getName().equals("asBinder") ? this : r == boolean.class ? (Object) false
                                : r == int.class ? (Object) 0 : r == long.class ? (Object) 0L : null;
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

    /** Answers the activity's capture request with the grant. */
    static void allow(Activity activity) {
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK, grant());
    }

    /** The window manager shows the activity's window (Robolectric leaves it hidden). */
    static void show(Activity activity) {
        frame();
        activity.getWindow().getDecorView().getViewRootImpl().dispatchAppVisibility(true);
        frame();
    }

    static void frame() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    static void idle(long ms) {
        for (long t = 0; t < ms; t += 20) frame();
    }

    static void clickDialog(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        frame();
    }

    /** A canvas noting how it is clipped to rectangles: "l t r b;". */
    static final class Clips extends Canvas {
        final StringBuilder rects = new StringBuilder();

        @Override
        public boolean clipRect(float l, float t, float r, float b) {
            rects.append((int) l).append(' ').append((int) t).append(' ').append((int) r).append(' ').append((int) b).append(';');
            return true;
        }
    }

    /** The encoder's work: a 1 s video in the recorder's file. */
    static File encode(File output) throws Exception {
        return ffmpeg(output, "testsrc=size=64x64:rate=10", "-t", "1", "-pix_fmt", "yuv420p");
    }

    static File ffmpeg(File out, String source, String... args) throws Exception {
        out.getParentFile().mkdirs();
        List<String> cmd = new ArrayList<>(Arrays.asList("ffmpeg", "-y", "-v", "error", "-f", "lavfi", "-i", source));
        cmd.addAll(Arrays.asList(args));
        cmd.add(out.getAbsolutePath());
        if (new ProcessBuilder(cmd).inheritIO().start().waitFor() != 0) throw new IllegalStateException("ffmpeg");
        return out;
    }
}
