package com.cyrovia.md5;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cyrovia.md5.app.SplashActivity;
import com.cyrovia.md5.app.home.HomeActivity;
import com.cyrovia.standin.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.locks.LockSupport;

/**
 * The README's start command (mvn -B test -Dtest=StartHome): starts the program as the launcher
 * does (APP, then SplashActivity) with the stand-in server, follows it to the home screen, prints
 * the home screen's visible texts and writes its picture to target/home-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
public class StartHome {

    @Test
    public void start() throws Exception {
        StandInServer server = StandInServer.start(0);
        try {
            Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setClass(APP.context, SplashActivity.class);
            SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
            Intent next = null;
            for (int i = 0; i < 500 && next == null; i++) {
                idle();
                next = shadowOf(splash).getNextStartedActivity();
            }
            if (next == null) {
                throw new AssertionError("the splash screen opened nothing");
            }
            HomeActivity home = Robolectric.buildActivity(HomeActivity.class, next).setup().get();
            RecyclerView tiles = home.findViewById(R.id.recyclerView);
            // The config load ends with its ad tile at the end of the list.
            for (int i = 0; i < 500 && !tiles.getAdapter().toString().isEmpty()
                    && tiles.getAdapter().getItemViewType(tiles.getAdapter().getItemCount() - 1) != 1; i++) {
                idle();
            }
            View root = home.getWindow().getDecorView();
            root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1440, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 720, 1440);
            idle();
            System.out.println("== " + home.getClass().getName());
            printTexts(root);
            try {
                Bitmap picture = Bitmap.createBitmap(720, 1440, Bitmap.Config.ARGB_8888);
                root.draw(new Canvas(picture));
                File file = new File("target/home-screen.png");
                try (FileOutputStream out = new FileOutputStream(file)) {
                    picture.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
                System.out.println("== picture: " + file.getAbsolutePath());
            } catch (Throwable e) {
                System.out.println("== no picture here: " + e);
            }
        } finally {
            server.stop();
        }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
        LockSupport.parkNanos(20_000_000L);
    }

    private static void printTexts(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
