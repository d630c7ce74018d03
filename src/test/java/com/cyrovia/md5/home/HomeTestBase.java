package com.cyrovia.md5.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.cyrovia.md5.APP;
import com.cyrovia.md5.app.home.HomeActivity;
import com.cyrovia.md5.app.vip.VipChecker;
import com.cyrovia.standin.StandInServer;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.LockSupport;
import java.util.function.Supplier;

/** The stand-in server and the granted permissions around each test; screens; waiting. */
public abstract class HomeTestBase {
    protected StandInServer server;
    /** Screens built by the test: destroyed after it, so they leave the event bus. */
    private static final List<ActivityController<?>> built = new ArrayList<>();

    @Before
    public void startServer() throws Exception {
        server = StandInServer.start(0);
        shadowOf((Application) APP.context).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    @After
    public void stopServer() {
        for (ActivityController<?> screen : built) {
            try {
                screen.pause().stop().destroy();
            } catch (RuntimeException finished) {
            }
        }
        built.clear();
        EventBus.getDefault().removeAllStickyEvents();
        server.stop();
    }

    protected static void denyStorage() {
        shadowOf((Application) APP.context).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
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

    /** Only test code sets VIP: the membership's end, in days from now (negative: expired). */
    protected static void setVip(int days) {
        APP.context.getSharedPreferences(VipChecker.PREFS, Context.MODE_PRIVATE).edit()
                .putLong(VipChecker.KEY_END_TIME, System.currentTimeMillis() + days * 86_400_000L).commit();
    }

    protected static <A extends Activity> A build(Class<A> screen) {
        ActivityController<A> controller = Robolectric.buildActivity(screen, new Intent(APP.context, screen));
        built.add(controller);
        return controller.setup().get();
    }

    /** The home screen on the tab of that menu id. */
    protected static HomeActivity home(int tab) {
        HomeActivity home = build(HomeActivity.class);
        home.bottomNav.setSelectedItemId(tab);
        await(() -> true);
        return home;
    }

    protected static Intent nextStarted(Activity activity) {
        return await(() -> shadowOf(activity).getNextStartedActivity());
    }

    /** The next screen started: its class (after com.cyrovia.md5.) and string extras as pairs. */
    protected static Intent assertOpens(Activity from, String screen, String... extras) {
        Intent started = nextStarted(from);
        assertEquals("com.cyrovia.md5." + screen, started.getComponent().getClassName());
        for (int i = 0; i < extras.length; i += 2) {
            assertEquals(extras[i + 1], started.getStringExtra(extras[i]));
        }
        return started;
    }

    /** The shown AlertDialog whose message holds the text. */
    protected static AlertDialog dialogSaying(String message) {
        return await(() -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                TextView text = d.findViewById(android.R.id.message);
                if (d instanceof AlertDialog && d.isShowing() && text != null && text.getText().toString().contains(message)) {
                    return (AlertDialog) d;
                }
            }
            return null;
        });
    }

    /** Clicks the row at the position (laying the list out first). */
    protected static void clickRow(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, 6000);
        assertTrue(list.findViewHolderForAdapterPosition(position).itemView.performClick());
    }
}
