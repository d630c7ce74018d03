/*
 * Records the device screen to an MP4 file in the public Movies folder by mirroring the display
 * through a MediaProjection into a MediaRecorder surface. One shared instance carries state across
 * calls that must come in order: requestCapture, then onCaptureResult with the permission result,
 * then prepare, then starting the recorder obtained from getRecorder, and finally stop.
 * setUpMediaRecorder picks the file name and sets width and height from the real screen size,
 * which prepare then reuses for the virtual display. stop releases the recorder, display and
 * projection, drops the shared instance and returns the recorded file.
 */
package com.cyrovia.md5.record;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaRecorder;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;
import android.widget.Toast;

import com.cyrovia.md5.APP;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 帮助类
 */
public class RecordHelper {
    private static final String TAG = "RecordHelper";
    /**
     * Lazily created and not thread-safe. stop sets it back to null, so the next getInstance
     * builds a fresh helper with no recorder, projection or file.
     */
    private static RecordHelper recordHelper;

    /**
     * Changed only through setRecording and reset to false by stop; nothing in this class sets it
     * to true.
     */
    private boolean isRecording = false;
    private MediaProjectionManager mMediaProjectionManager;
    private MediaRecorder mMediaRecorder;
    private VirtualDisplay virtualDisplay;
    private MediaProjection mediaProjection;
    private File file;
    /**
     * Real screen size written by setRecordSize; prepare uses the same values so the recorder
     * frames and the virtual display match.
     */
    private int width;
    private int height;

    public File getOutputFile() {
        return file;
    }

    public MediaRecorder getRecorder() {
        return mMediaRecorder;
    }

    public boolean isRecording() {
        return isRecording;
    }

    public void setRecording(boolean recording) {
        isRecording = recording;
    }

    private RecordHelper() {
        // Looked up from the application context, so creating the helper needs no activity.
        mMediaProjectionManager = (MediaProjectionManager) APP.context.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
    }

    public static RecordHelper getInstance() {
        if (recordHelper == null) recordHelper = new RecordHelper();
        return recordHelper;
    }

    public File stop() {
        // The recorder is stopped before the display and projection that feed it are released.
        try {
            if (mMediaRecorder != null) {
                try {
                    // MediaRecorder.stop throws when the recorder was never started or received no
                    // frames; catching it here still lets reset and release run.
                    mMediaRecorder.stop();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                mMediaRecorder.reset();
                mMediaRecorder.release();
            }
            if (virtualDisplay != null) {
                virtualDisplay.release();
            }
            if (mediaProjection != null) {
                mediaProjection.stop();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Cleared even when a release call throws, so a later getInstance never sees
            // half-released objects.
            mMediaRecorder = null;
            mediaProjection = null;
            virtualDisplay = null;
            recordHelper = null;
            isRecording = false;
        }
        // file is not cleared, so the caller still gets the path of the recording just closed; it
        // is null only if setUpMediaRecorder never ran on this instance.
        return file;
    }

    /**
     * The caller must handle request code 11 and pass its result to onCaptureResult. Devices with no activity
     * for the capture intent get a toast instead.
     */
    public void requestCapture(Activity activity) {
        if (mMediaProjectionManager != null) {
            // Resolved first because startActivityForResult on an intent that no activity handles
            // would throw.
            Intent intent = mMediaProjectionManager.createScreenCaptureIntent();
            if (activity.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
                activity.startActivityForResult(intent, 11);
            } else {
                // The toast says screen recording is not supported.
                Toast.makeText(activity, "不支持录制屏幕", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * onCaptureResult must run first, or mediaProjection is null. setUpMediaRecorder must precede
     * createVirtualDisplay because it sets width and height and prepares the surface the display
     * mirrors into.
     */
    public void prepare(Activity activity, boolean isRecordAudio, Handler handler) {
        setUpMediaRecorder(activity, isRecordAudio);
        // setUpMediaRecorder calls stop on failure, which nulls the recorder and finishes the
        // activity, so nothing more is set up.
        if (mMediaRecorder == null) return;
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // From Android 14 on, a projection refuses to capture until a callback is registered.
        mediaProjection.registerCallback(new MediaProjection.Callback() {
        }, handler);
        // Density comes from the activity's display; with AUTO_MIRROR the virtual display shows
        // the screen contents and draws them into the recorder's input surface.
        virtualDisplay = mediaProjection.createVirtualDisplay("MainScreen", width,
                height,
                metrics.densityDpi, DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR,
                mMediaRecorder.getSurface(), null, handler);
    }

    public void onCaptureResult(int resultCode, Intent data) {
        // resultCode and data must be the ones delivered for request code 11; the projection is
        // kept for prepare.
        mediaProjection = mMediaProjectionManager.getMediaProjection(resultCode, data);
    }

    private void setUpMediaRecorder(Activity activity, boolean isRecordAudio) {
        // Names the file after the current local time to the second, in the pattern
        // yyyy-MM-dd_HH-mm-ss plus .mp4, so two setups within one second share a name.
        final SimpleDateFormat FOMATTER = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");
        String format = FOMATTER.format(new Date(System.currentTimeMillis()));
        String s = format + ".mp4";

        File toFile = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);
        if (!toFile.exists()) toFile.mkdirs();

        file = new File(toFile, s);
        // The empty file is created ahead of time; a failure here is only printed and the recorder
        // still tries to write to the path.
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }


        // A recorder left from an earlier setup is reset to its idle state instead of being
        // replaced.
        if (mMediaRecorder == null) {
            mMediaRecorder = new MediaRecorder();
        } else {
            mMediaRecorder.reset();
        }

        // MediaRecorder requires this order: sources first, then output format, then file, size
        // and encoders, and prepare last.
        try {
            if (isRecordAudio) mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
            mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);

            mMediaRecorder.setOutputFile(file.getAbsolutePath());
            setRecordSize(mMediaRecorder);
            mMediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            if (isRecordAudio)
                mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);

            // Both values are extras on the calling activity; bit rate is given in units of 1024
            // bits per second, so the default 5000 becomes 5,120,000, and the frame rate defaults
            // to 30.
            int curBitRate = activity.getIntent().getIntExtra("curBitRate", 5000);
            int curFrameRate = activity.getIntent().getIntExtra("curFrameRate", 30);
            Log.d(TAG, "setUpMediaRecorder: "+ curBitRate + ","+curFrameRate);
            mMediaRecorder.setVideoEncodingBitRate(curBitRate * 1024);
            mMediaRecorder.setVideoFrameRate(curFrameRate);
            mMediaRecorder.prepare();

        } catch (Exception e) {
            // Any setup failure tears everything down through stop and closes the calling
            // activity.
            e.printStackTrace();
            stop();
            if(activity!=null)activity.finish();
        }
    }

    /**
     * 按屏幕实际尺寸设置录制分辨率
     *
     * @param mediaRecorder
     */
    private void setRecordSize(MediaRecorder mediaRecorder) {
        WindowManager wm = (WindowManager) APP.context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point point = new Point();


        // getRealSize includes the status and navigation bars, giving the full panel size, while
        // getSize leaves them out.
        if (Build.VERSION.SDK_INT >= 19) {//获取full size
            display.getRealSize(point);
        } else {
            display.getSize(point);
        }

        width = (int) point.x;
        height = (int) point.y;

        Log.e(TAG, "setUpMediaRecorder: width,"+width+";"+height);
        // For example, a 1080 by 2400 panel gives a 1080 by 2400 video, the same size prepare
        // passes to createVirtualDisplay.
        mediaRecorder.setVideoSize(width, height);
    }
}
