package com.cyrovia.md5.record;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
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
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class RecordPicTest {

    @Before
    public void setUp() {
        ShadowChoreographer.setPaused(true);
        Device.canCapture(RuntimeEnvironment.getApplication());
    }

    /** The rectangles the layout clips its children to at this moment. */
    private static String clip(Activity activity, int layout) {
        Device.Clips canvas = new Device.Clips();
        ((EnterAnimLayout) activity.findViewById(layout)).draw(canvas);
        return canvas.rects.toString();
    }

    /** Picks a position in the effect picker opened by the set screen, checks its preview, confirms. */
    private static void pick(RecordPicSetActivity set, int position, String preview) {
        Intent picker = shadowOf(set).peekNextStartedActivity();
        SelectAnimActivity select = Robolectric.buildActivity(SelectAnimActivity.class, shadowOf(set).getNextStartedActivity()).setup().get();
        Device.frame();
        ((RecyclerView) select.findViewById(R.id.recyclerView)).getChildAt(position).performClick();
        Device.idle(200);
        assertTrue(clip(select, R.id.frame), clip(select, R.id.frame).matches(preview));
        shadowOf(select).clickMenuItem(R.id.action_done);
        shadowOf(set).receiveResult(picker, Activity.RESULT_OK, shadowOf(select).getResultIntent());
    }

    @Test
    public void picturesEnterWithTheirEffectsAndTheLastStaysForItsDisplayTime() throws Exception {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        File red = Device.ffmpeg(new File(dir, "red.png"), "color=red:s=64x48", "-frames:v", "1");
        File blue = Device.ffmpeg(new File(dir, "blue.png"), "color=blue:s=64x48", "-frames:v", "1");
        EnterRecordActivity menu = Robolectric.buildActivity(EnterRecordActivity.class).setup().get();
        Device.frame();
        ((RecyclerView) menu.findViewById(R.id.recyclerView)).getChildAt(2).performClick();
        RecordPicSetActivity set = Robolectric.buildActivity(RecordPicSetActivity.class,
                shadowOf(menu).getNextStartedActivity()).setup().get();

        set.findViewById(R.id.selectImgBtn).performClick();
        shadowOf(set).receiveResult(shadowOf(set).getNextStartedActivity(), Activity.RESULT_OK, new Intent()
                .putStringArrayListExtra("extra_result_selection_path", new ArrayList<>(Arrays.asList(red.getPath(), blue.getPath()))));
        ((EditText) set.findViewById(R.id.animDurationEt)).setText("500");
        ((EditText) set.findViewById(R.id.animDisplayEt)).setText("1500");
        assertEquals("总时长:2x(500+1500)÷1000=4.00秒", ((TextView) set.findViewById(R.id.totalTimeTv)).getText().toString());

        // Default effect: the box (position 7, after "random"), a centred rectangle.
        set.findViewById(R.id.selectAnimBtn).performClick();
        pick(set, 7, "[1-9]\\d* [1-9]\\d* \\d+ \\d+;");
        // Blue's own effect: the wipe (position 5 of the one-picture list), from the left edge.
        Device.frame();
        ((RecyclerView) set.findViewById(R.id.recyclerView)).getChildAt(1).performClick();
        pick(set, 5, "0 0 [1-9]\\d* 200;");

        set.findViewById(R.id.goBtn).performClick();
        Device.idle(600);
        RecordPicActivity show = Robolectric.buildActivity(RecordPicActivity.class, shadowOf(set).getNextStartedActivity()).setup().get();
        Device.show(show);
        Device.allow(show);
        File output = Device.encode(RecordHelper.getInstance().getOutputFile());
        int w = show.findViewById(R.id.anim_layout).getWidth();
        int h = show.findViewById(R.id.anim_layout).getHeight();

        Device.idle(450);   // red enters through the box
        String[] r = clip(show, R.id.anim_layout2).split("[ ;]");
        assertEquals(w, Integer.parseInt(r[0]) + Integer.parseInt(r[2]), 1);
        assertEquals(h, Integer.parseInt(r[1]) + Integer.parseInt(r[3]), 1);
        Device.idle(2000);  // shown 1.5 s, then blue wipes in from the left
        assertTrue(clip(show, R.id.anim_layout).matches("0 0 [1-9]\\d* " + h + ";"));
        Device.idle(1500);  // blue stays for its display time
        assertNotNull(RecordHelper.getInstance().getRecorder());
        Device.idle(800);
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(output.getPath()));
        assertEquals(output.getPath(), shadowOf(show).getResultIntent().getStringExtra("videoFile"));
    }

    @Test
    public void everyEffectDrawsOnThisSdk() {
        RecordPicActivity show = Robolectric.buildActivity(RecordPicActivity.class,
                new Intent().putExtra("pics", new ArrayList<>(Arrays.asList("a.png")))).setup().get();
        Device.frame();
        EnterAnimLayout layout = show.findViewById(R.id.anim_layout);
        // As the platform sets it for an app of this target SDK: clips may only intersect or cut out.
        ReflectionHelpers.callStaticMethod(Canvas.class, "setCompatibilityVersion",
                ReflectionHelpers.ClassParameter.from(int.class, show.getApplicationInfo().targetSdkVersion));
        Canvas canvas = new Canvas(Bitmap.createBitmap(layout.getWidth(), layout.getHeight(), Bitmap.Config.ARGB_8888));
        for (int i = -1; i <= 17; i++) {
            int saved = canvas.save();
            RecordPicActivity.getAnim(i, layout).handleCanvas(canvas, 0.5f);
            canvas.restoreToCount(saved);
        }
        RecordHelper.getInstance().stop();
    }
}
