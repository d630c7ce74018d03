package com.cyrovia.md5.parse;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.cyrovia.md5.APP;
import com.cyrovia.md5.app.vip.VipChecker;
import com.cyrovia.standin.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.locks.LockSupport;
import java.util.function.Supplier;

import okhttp3.OkHttpClient;
import okhttp3.Request;

/** The stand-in server around each test, and waiting for work off the main thread. */
public abstract class ParseTestBase {
    protected StandInServer server;

    @Before
    public void startServer() throws Exception {
        server = StandInServer.start(0);
    }

    @After
    public void stopServer() {
        Glide.tearDown();
        server.stop();
    }

    /** Runs the main looper until the value is not null or false. */
    protected static <T> T await(Supplier<T> value) {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            T v = value.get();
            if (v != null && !Boolean.FALSE.equals(v)) return v;
            LockSupport.parkNanos(20_000_000L);
        }
        throw new AssertionError("timed out");
    }

    /** A media file as the stand-in server serves it. */
    protected byte[] served(String hostAndPath) throws Exception {
        return new OkHttpClient().newCall(new Request.Builder().url(server.url() + hostAndPath).build()).execute().body().bytes();
    }

    protected static void setVip() {
        APP.context.getSharedPreferences(VipChecker.PREFS, Context.MODE_PRIVATE).edit()
                .putLong(VipChecker.KEY_END_TIME, System.currentTimeMillis() + 86_400_000L).commit();
    }

    protected static Intent nextStarted(Activity activity) {
        return await(() -> shadowOf(activity).getNextStartedActivity());
    }

    /** The latest dialog (an androidx AlertDialog) once its message starts with the text. */
    protected static AlertDialog dialogSaying(String start) {
        return await(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            TextView message = d == null ? null : d.findViewById(android.R.id.message);
            return message != null && d.isShowing() && message.getText().toString().startsWith(start)
                    ? (AlertDialog) d : null;
        });
    }

    /** Clicks the view of the row's item, or with id 0 the row (laying the list out first). */
    protected static void clickInRow(RecyclerView list, int position, int id) {
        list.measure(MeasureSpec.makeMeasureSpec(1080, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(4000, MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, 4000);
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        assertTrue((id == 0 ? row : row.findViewById(id)).performClick());
    }
}
