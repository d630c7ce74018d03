package com.cyrovia.md5.vip;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.cyrovia.md5.APP;
import com.cyrovia.md5.util.Cons;
import com.cyrovia.md5.util.HttpUtil;
import com.cyrovia.standin.StandInServer;

import org.jsoup.Jsoup;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The stand-in server, screens opened with the intent their callers send, and waiting for work off the main thread. */
public abstract class VipTestSupport {
    protected StandInServer server;
    private final List<ActivityController<?>> opened = new ArrayList<>();

    @Before
    public void startServer() throws IOException {
        server = StandInServer.start(0);
    }

    @After
    public void stopServer() {
        for (ActivityController<?> c : opened) {
            c.pause().stop().destroy();
        }
        server.stop();
    }

    protected <T extends Activity> T open(Class<T> screen, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(screen, intent.setClass(APP.context, screen)).setup();
        opened.add(c);
        return c.get();
    }

    /** Runs the main looper until the condition holds (work on io threads posts back to it). */
    protected static void await(BooleanSupplier condition) {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("timed out");
    }

    protected static void awaitToast(String text) {
        await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    protected static Dialog latestDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog != null && dialog.isShowing());
        return dialog;
    }

    /** The showing dialog's message, "" without one. */
    protected static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView message = dialog == null || !dialog.isShowing() ? null : dialog.findViewById(android.R.id.message);
        return message == null ? "" : message.getText().toString();
    }

    protected static ClipboardManager clipboard() {
        return (ClipboardManager) APP.context.getSystemService(Context.CLIPBOARD_SERVICE);
    }

    protected static String clipText() {
        return clipboard().getPrimaryClip().getItemAt(0).getText().toString();
    }

    /** The config in the stand-in's config page. */
    protected static String configPage() {
        return Jsoup.parse(HttpUtil.get(Cons.config_url, false)).getElementsByTag("textarea").get(0).text();
    }

    /** The config the start screen stores from the config page. */
    protected static void storeConfig(String json) {
        APP.context.getSharedPreferences("setting", Context.MODE_PRIVATE).edit().putString("config", json).commit();
    }
}
