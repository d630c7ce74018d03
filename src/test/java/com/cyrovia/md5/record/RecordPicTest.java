package com.cyrovia.md5.record;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cyrovia.md5.R;
import com.cyrovia.md5.record.anim.EnterAnimLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class RecordPicTest {
    private Application app;

    @Before
    public void setUp() {
        ShadowChoreographer.setPaused(true);
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
        Device.canCapture(app);
    }

    private static void idle(long ms) {
        for (long t = 0; t < ms; t += 20) Device.frame();
    }

    /** How the layout clips its children at this moment. */
    private static String clip(EnterAnimLayout layout) {
        Device.Clips canvas = new Device.Clips();
        layout.draw(canvas);
        return String.join(";", canvas.ops);
    }

    /** Picks a list position in the effect picker (as its caller opens it) and confirms it. */
    private static Intent pick(Intent picker, int position, String preview) {
        SelectAnimActivity select = Robolectric.buildActivity(SelectAnimActivity.class, picker).setup().get();
        Device.frame();
        ((RecyclerView) select.findViewById(R.id.recyclerView)).getChildAt(position).performClick();
        idle(200);
        assertTrue(clip(select.findViewById(R.id.frame)), clip(select.findViewById(R.id.frame)).matches(preview));
        shadowOf(select).clickMenuItem(R.id.action_done);
        return shadowOf(select).getResultIntent();
    }

    @Test
    public void picturesEnterWithTheirEffectsAndTheLastStaysForItsDisplayTime() throws Exception {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        File red = Device.picture(dir, "red.png", "red");
        File blue = Device.picture(dir, "blue.png", "blue");
        EnterRecordActivity menu = Robolectric.buildActivity(EnterRecordActivity.class).setup().get();
        Device.frame();
        ((RecyclerView) menu.findViewById(R.id.recyclerView)).getChildAt(2).performClick();
        RecordPicSetActivity set = Robolectric.buildActivity(RecordPicSetActivity.class,
                shadowOf(menu).getNextStartedActivity()).setup().get();
        Device.frame();

        set.findViewById(R.id.selectImgBtn).performClick();
        shadowOf(set).receiveResult(shadowOf(set).getNextStartedActivity(), Activity.RESULT_OK, new Intent()
                .putStringArrayListExtra("extra_result_selection_path", new ArrayList<>(Arrays.asList(red.getPath(), blue.getPath()))));
        ((EditText) set.findViewById(R.id.animDurationEt)).setText("500");
        ((EditText) set.findViewById(R.id.animDisplayEt)).setText("1500");
        assertEquals("总时长:2x(500+1500)÷1000=4.00秒", ((TextView) set.findViewById(R.id.totalTimeTv)).getText().toString());

        // Default effect: the box (list position 7, after "random"), previewed as a centred rectangle.
        set.findViewById(R.id.selectAnimBtn).performClick();
        Intent picker = shadowOf(set).getNextStartedActivity();
        shadowOf(set).receiveResult(picker, Activity.RESULT_OK, pick(picker, 7, "rect [1-9]\\d* [1-9]\\d* \\d+ \\d+;.*"));
        // The blue picture's own effect: the wipe (position 5 in the one-picture list), from the left edge.
        Device.frame();
        ((RecyclerView) set.findViewById(R.id.recyclerView)).getChildAt(1).performClick();
        picker = shadowOf(set).getNextStartedActivity();
        assertEquals(blue.getPath(), picker.getStringExtra("file"));
        shadowOf(set).receiveResult(picker, Activity.RESULT_OK, pick(picker, 5, "rect 0 0 [1-9]\\d* 200;.*"));

        set.findViewById(R.id.goBtn).performClick();
        idle(600);
        Intent go = shadowOf(set).getNextStartedActivity();
        RecordPicActivity show = Robolectric.buildActivity(RecordPicActivity.class, go).setup().get();
        Device.show(show);
        shadowOf(show).receiveResult(shadowOf(show).getNextStartedActivity(), Activity.RESULT_OK, Device.grant());
        File output = RecordHelper.getInstance().getOutputFile();
        Device.encode(output, Device.video(app.getCacheDir(), "screen.mp4"));
        int w = show.findViewById(R.id.anim_layout).getWidth();
        int h = show.findViewById(R.id.anim_layout).getHeight();

        idle(450);   // red enters through the box
        String box = clip(show.findViewById(R.id.anim_layout2));
        assertTrue(box, box.matches("rect \\d+ \\d+ \\d+ \\d+;.*"));
        String[] r = box.split("[ ;]");
        assertEquals(w, Integer.parseInt(r[1]) + Integer.parseInt(r[3]), 1);
        assertEquals(h, Integer.parseInt(r[2]) + Integer.parseInt(r[4]), 1);
        idle(2000);  // shown 1.5 s, then blue wipes in from the left
        assertTrue(clip(show.findViewById(R.id.anim_layout)).matches("rect 0 0 [1-9]\\d* " + h + ";.*"));
        idle(1500);  // blue stays for its display time
        assertNotNull(RecordHelper.getInstance().getRecorder());
        idle(800);
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(output.getPath()));
        assertEquals(output.getPath(), shadowOf(show).getResultIntent().getStringExtra("videoFile"));
    }

    @Test
    public void noPictureNoRecording() {
        RecordPicSetActivity set = Robolectric.buildActivity(RecordPicSetActivity.class).setup().get();
        set.findViewById(R.id.goBtn).performClick();
        assertEquals("请先选择图片", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(set).getNextStartedActivity());
    }

    @Test
    public void everyEffectDrawsOnThisSdk() {
        RecordPicActivity show = Robolectric.buildActivity(RecordPicActivity.class, new Intent()
                .putExtra("pics", new ArrayList<>(Arrays.asList("a.png")))).setup().get();
        Device.frame();
        EnterAnimLayout layout = show.findViewById(R.id.anim_layout);
        // As the platform sets it for an app of this target SDK: only INTERSECT and DIFFERENCE clips are allowed.
        ReflectionHelpers.callStaticMethod(Canvas.class, "setCompatibilityVersion",
                ReflectionHelpers.ClassParameter.from(int.class, app.getApplicationInfo().targetSdkVersion));
        Canvas canvas = new Canvas(Bitmap.createBitmap(layout.getWidth(), layout.getHeight(), Bitmap.Config.ARGB_8888));
        for (int i = -1; i <= 17; i++) {
            int saved = canvas.save();
            RecordPicActivity.getAnim(i, layout).handleCanvas(canvas, 0.5f);
            canvas.restoreToCount(saved);
        }
        RecordHelper.getInstance().stop();
    }
}
