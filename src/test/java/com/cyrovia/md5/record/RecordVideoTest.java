package com.cyrovia.md5.record;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Environment;
import android.widget.Spinner;
import android.widget.VideoView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.cyrovia.md5.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowMediaScannerConnection;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class RecordVideoTest {

    @Test
    public void recordsTheScreenWhileThePickedVideoPlays() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
        Device.canCapture(RuntimeEnvironment.getApplication());
        File video = Device.encode(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "clip.mp4"));

        EnterRecordActivity menu = Robolectric.buildActivity(EnterRecordActivity.class).setup().get();
        ((RecyclerView) menu.findViewById(R.id.recyclerView)).getChildAt(0).performClick();
        RecordVideoIntroActivity intro = Robolectric.buildActivity(RecordVideoIntroActivity.class,
                shadowOf(menu).getNextStartedActivity()).setup().get();
        ShadowDialog.getLatestDialog().dismiss();
        intro.findViewById(R.id.selectBtn).performClick();
        shadowOf(intro).receiveResult(shadowOf(intro).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(video)));
        ((Spinner) intro.findViewById(R.id.bitRateSpinner)).setSelection(5, false);
        ((Spinner) intro.findViewById(R.id.frameRateSpinner)).setSelection(4, false);
        intro.findViewById(R.id.isRecordAudioCb).performClick();
        Device.frame();
        intro.findViewById(R.id.goBtn).performClick();
        Device.allow(intro);
        Device.idle(1000);
        Intent play = shadowOf(intro).getNextStartedActivity();
        assertEquals(video.getPath(), play.getStringExtra("path"));

        RecordVideoActivity player = Robolectric.buildActivity(RecordVideoActivity.class, play).setup().get();
        ShadowMediaRecorder recorder = shadowOf(RecordHelper.getInstance().getRecorder());
        File output = RecordHelper.getInstance().getOutputFile();
        assertEquals(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), output.getParentFile());
        assertTrue(output.getName().matches("\\d{4}-\\d\\d-\\d\\d_\\d\\d-\\d\\d-\\d\\d\\.mp4"));
        assertEquals(3000 * 1024, recorder.getVideoEncodingBitRate());
        assertEquals(24, recorder.getVideoFrameRate());
        assertEquals(MediaRecorder.AudioSource.MIC, recorder.getAudioSource());

        Device.idle(1000);
        VideoView view = player.findViewById(R.id.video);
        assertEquals(video.getPath(), shadowOf(view).getVideoPath());
        shadowOf(view).getOnPreparedListener().onPrepared(null);
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, recorder.getState());
        Device.encode(output);
        shadowOf(view).getOnCompletionListener().onCompletion(null);

        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(output.getPath()));
        assertEquals(output.getPath(), shadowOf(player).getResultIntent().getStringExtra("videoFile"));
        Device.clickDialog(AlertDialog.BUTTON_POSITIVE);
        Intent open = shadowOf(player).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals(Uri.fromFile(output), open.getData());
    }
}
