package com.cyrovia.md5.record;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.VideoView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;

import com.cyrovia.md5.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowMediaScannerConnection;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class RecordVideoTest {

    @Test
    public void recordsTheScreenWhileThePickedVideoPlays() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
        Device.canCapture(app);
        File video = Device.video(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "clip.mp4");

        // The recording menu opens the video recorder first.
        EnterRecordActivity menu = Robolectric.buildActivity(EnterRecordActivity.class).setup().get();
        RecyclerView list = menu.findViewById(R.id.recyclerView);
        list.getChildAt(0).performClick();
        Intent next = shadowOf(menu).getNextStartedActivity();
        assertEquals(RecordVideoIntroActivity.class.getName(), next.getComponent().getClassName());

        RecordVideoIntroActivity intro = Robolectric.buildActivity(RecordVideoIntroActivity.class, next).setup().get();
        ShadowDialog.getLatestDialog().dismiss();
        intro.findViewById(R.id.selectBtn).performClick();
        shadowOf(intro).receiveResult(shadowOf(intro).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(video)));
        ((Spinner) intro.findViewById(R.id.bitRateSpinner)).setSelection(5, false);
        ((Spinner) intro.findViewById(R.id.frameRateSpinner)).setSelection(4, false);
        ((CheckBox) intro.findViewById(R.id.isRecordAudioCb)).setChecked(true);
        shadowOf(Looper.getMainLooper()).idle();
        intro.findViewById(R.id.goBtn).performClick();
        shadowOf(intro).receiveResult(shadowOf(intro).getNextStartedActivity(), Activity.RESULT_OK, Device.grant());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent play = shadowOf(intro).getNextStartedActivity();
        assertEquals(video.getAbsolutePath(), play.getStringExtra("path"));
        assertEquals(3000, play.getIntExtra("curBitRate", 0));
        assertEquals(24, play.getIntExtra("curFrameRate", 0));

        RecordVideoActivity player = Robolectric.buildActivity(RecordVideoActivity.class, play).setup().get();
        ShadowMediaRecorder recorder = shadowOf(RecordHelper.getInstance().getRecorder());
        File output = RecordHelper.getInstance().getOutputFile();
        assertEquals(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), output.getParentFile());
        assertTrue(output.getName().matches("\\d{4}-\\d\\d-\\d\\d_\\d\\d-\\d\\d-\\d\\d\\.mp4"));
        assertEquals(3000 * 1024, recorder.getVideoEncodingBitRate());
        assertEquals(24, recorder.getVideoFrameRate());
        assertEquals(MediaRecorder.AudioSource.MIC, recorder.getAudioSource());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        VideoView view = player.findViewById(R.id.video);
        assertEquals(video.getAbsolutePath(), shadowOf(view).getVideoPath());
        shadowOf(view).getOnPreparedListener().onPrepared(null);
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, recorder.getState());
        Device.encode(output, video);
        shadowOf(view).getOnCompletionListener().onCompletion(null);

        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(output.getPath()));
        assertEquals(output.getPath(), shadowOf(player).getResultIntent().getStringExtra("videoFile"));
        AlertDialog done = (AlertDialog) ShadowDialog.getLatestDialog();
        done.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent view2 = shadowOf(player).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view2.getAction());
        assertEquals(output.getAbsolutePath(), view2.getData().toString());
    }
}
