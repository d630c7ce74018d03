package com.cyrovia.md5.record;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaRecorder;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;

import com.cyrovia.md5.R;
import com.cyrovia.md5.app.video.VideoActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowMediaScannerConnection;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class RecordScreenTest {

    @Before
    public void setUp() {
        Device.canCapture(RuntimeEnvironment.getApplication());
    }

    /** Starts a whole-screen recording the way the screen does: capture granted, the launcher shown. */
    private static RecordScreenActivity start(ActivityController<RecordScreenActivity> controller) {
        RecordScreenActivity screen = controller.get();
        screen.findViewById(R.id.btn_record).performClick();
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivity(), Activity.RESULT_OK, Device.grant());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertTrue(RecordHelper.getInstance().isRecording());
        assertTrue(shadowOf(screen).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        return screen;
    }

    @Test
    public void recordsTheWholeScreenUntilTheUserComesBack() throws Exception {
        ActivityController<RecordScreenActivity> controller = Robolectric.buildActivity(RecordScreenActivity.class).setup();
        controller.get().findViewById(R.id.check_box).performClick();
        RecordScreenActivity screen = start(controller);
        ShadowMediaRecorder recorder = shadowOf(RecordHelper.getInstance().getRecorder());
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, recorder.getState());
        assertEquals(MediaRecorder.AudioSource.MIC, recorder.getAudioSource());
        File output = RecordHelper.getInstance().getOutputFile();
        Device.encode(output, Device.video(screen.getCacheDir(), "screen.mp4"));

        controller.pause().stop().restart().start().resume();
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(output.getPath()));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent play = shadowOf(screen).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(output.getAbsolutePath(), play.getStringExtra("url"));
    }

    @Test
    public void leftRunningItKeepsRecordingAndStopsOnceGivingItsFileTwice() {
        ActivityController<RecordScreenActivity> controller = Robolectric.buildActivity(RecordScreenActivity.class).setup();
        controller.get().findViewById(R.id.check_box2).performClick();
        RecordScreenActivity screen = start(controller);
        assertTrue(screen.isFinishing());

        RecordHelper recorder = RecordHelper.getInstance();
        File first = recorder.stop();
        assertFalse(recorder.isRecording());
        assertEquals(first, recorder.stop());
        assertNotSame(recorder, RecordHelper.getInstance());
        assertFalse(RecordHelper.getInstance().isRecording());
    }
}
