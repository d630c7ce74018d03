package com.cyrovia.md5.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.cyrovia.photoview.PhotoView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** The zoomable picture view as the picture list's SingleImgeFragment uses it: a 100x50 picture in a 200x200 view. */
@RunWith(RobolectricTestRunner.class)
public class PhotoViewTest {
    private PhotoView view;
    private float[] photoTap;
    private float[] viewTap;

    @Before
    public void showPicture() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        view = new PhotoView(activity);
        root.addView(view, new FrameLayout.LayoutParams(200, 200));
        activity.setContentView(root);
        view.setImageBitmap(Bitmap.createBitmap(100, 50, Bitmap.Config.ARGB_8888));
        view.setOnPhotoTapListener((v, x, y) -> photoTap = new float[]{x, y});
        view.setOnViewTapListener((v, x, y) -> viewTap = new float[]{x, y});
        idle(100);
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private void tap(float x, float y) {
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        idle(50);
        view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void aTapOnThePictureReachesThePhotoListenerBesideItTheViewListener() {
        tap(150, 125); // the picture is fitted to 200x100, from y 50 to 150
        idle(500);
        assertEquals(0.75f, photoTap[0], 0.01f);
        assertEquals(0.75f, photoTap[1], 0.01f);
        assertNull(viewTap);

        tap(100, 20);
        idle(500);
        assertEquals(100f, viewTap[0], 0.01f);
        assertEquals(20f, viewTap[1], 0.01f);
    }

    @Test
    public void aDoubleTapZoomsInAndANewPictureZoomsBackOut() {
        tap(100, 100);
        idle(100);
        tap(100, 100);
        idle(500);
        assertEquals(1.75f, view.attacher.getScale(), 0.01f);
        assertEquals(350f, view.attacher.getDisplayRect().width(), 0.5f);
        assertNull(photoTap);

        view.setImageBitmap(Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888));
        assertEquals(1f, view.attacher.getScale(), 0.01f);
        assertEquals(200f, view.attacher.getDisplayRect().height(), 0.5f);
    }
}
