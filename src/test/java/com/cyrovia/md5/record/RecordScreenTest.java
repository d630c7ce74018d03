package com.cyrovia.md5.record;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;

import androidx.appcompat.app.AlertDialog;

import com.cyrovia.md5.R;
import com.cyrovia.md5.app.video.VideoActivity;
import com.cyrovia.md5.record.template.NiHongActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowMediaScannerConnection;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class RecordScreenTest {

    @Before
    public void setUp() {
        Device.canCapture(RuntimeEnvironment.getApplication());
    }

    @Test
    public void recordsTheWholeScreenUntilTheUserComesBack() throws Exception {
        ActivityController<RecordScreenActivity> controller = Robolectric.buildActivity(RecordScreenActivity.class).setup();
        RecordScreenActivity screen = controller.get();
        screen.findViewById(R.id.check_box).performClick();
        screen.findViewById(R.id.btn_record).performClick();
        Device.allow(screen);
        Device.idle(300);
        assertTrue(RecordHelper.getInstance().isRecording());
        assertTrue(shadowOf(screen).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        ShadowMediaRecorder recorder = shadowOf(RecordHelper.getInstance().getRecorder());
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, recorder.getState());
        assertEquals(MediaRecorder.AudioSource.MIC, recorder.getAudioSource());
        File output = Device.encode(RecordHelper.getInstance().getOutputFile());

        controller.pause().stop().restart().start().resume();
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(output.getPath()));
        Device.clickDialog(AlertDialog.BUTTON_POSITIVE);
        Intent play = shadowOf(screen).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(output.getAbsolutePath(), play.getStringExtra("url"));
    }

    private static void doubleTap(Activity activity) {
        long t = SystemClock.uptimeMillis();
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP};
        for (int i = 0; i < 4; i++) activity.onTouchEvent(MotionEvent.obtain(t + 60 * i, t + 60 * i, actions[i], 50, 50, 0));
    }

    @Test
    public void neonTemplateRecordsItsTextAnimationBetweenTwoDoubleTapsAndAddsItsMusic() throws Exception {
        Device.ffmpeg(new File(RuntimeEnvironment.getApplication().getExternalFilesDir(Environment.DIRECTORY_MUSIC), "bgm.m4a"),
                "sine=d=2", "-c:a", "aac");
        NiHongActivity neon = Robolectric.buildActivity(NiHongActivity.class).setup().get();
        doubleTap(neon);
        Device.allow(neon);
        assertTrue(RecordHelper.getInstance().isRecording());
        assertTrue(neon.textView.animating);
        File output = Device.encode(RecordHelper.getInstance().getOutputFile());
        Device.idle(2500);
        doubleTap(neon);
        for (int i = 0; i < 100 && ShadowMediaScannerConnection.getSavedPaths().isEmpty(); i++) {
            Thread.sleep(100);
            Device.frame();
        }
        // The recording with the music merged in replaces the raw one.
        String saved = ShadowMediaScannerConnection.getSavedPaths().iterator().next();
        assertTrue(new File(saved).length() > 0);
        assertFalse(output.exists());
        assertFalse(RecordHelper.getInstance().isRecording());
    }
}
