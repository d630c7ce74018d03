/*
 * Screen-recording entry page. The button asks RecordHelper for capture permission, the result
 * branch prepares and starts recording and sends the user to the home screen, and coming back to
 * the page stops recording and reports the saved file. recorder is the shared RecordHelper
 * instance fetched in initData, and handler delays the start. The two checkboxes decide whether
 * audio is recorded and whether this page and EnterRecordActivity close once recording begins.
 */
package com.cyrovia.md5.record;

import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.os.Handler;
import android.widget.CheckBox;

import androidx.appcompat.app.AlertDialog;

import com.pellarex.baselib.util.ActivityStack;
import com.pellarex.baselib.mvp.FragmentPresenter;
import com.cyrovia.md5.record.RecordHelper;
import com.cyrovia.player.VideoPlayer2;

import com.pellarex.baselib.base.BaseMvpActivity;
import com.cyrovia.md5.R;

import java.io.File;

public class RecordScreenActivity extends BaseMvpActivity {


    public RecordHelper recorder;
    public Handler handler;
    public CheckBox audioCheckBox;
    public CheckBox backToEnterCheckBox;

    @Override
    public void handleIntent(Intent intent) {

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_record_screen;
    }

    @Override
    public FragmentPresenter createPresenter() {
        return null;
    }

    @Override
    public void initData() {
        recorder = RecordHelper.getInstance();
        handler = new Handler();
    }

    @Override
    public void initListener() {
        findViewById(R.id.btn_record).setOnClickListener(v -> recorder.requestCapture(RecordScreenActivity.this));
    }

    @Override
    public void initView() {
        initTitle("录制屏幕");
        audioCheckBox = findViewById(R.id.check_box);
        backToEnterCheckBox = findViewById(R.id.check_box2);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 11 is handled, and only on RESULT_OK. A refused capture leaves the
        // page as it is.
        if (requestCode == 11) {
            if (resultCode == RESULT_OK) {
                recorder.onCaptureResult(resultCode, data);
                // A fresh Handler is passed to prepare, separate from the field used for the
                // delayed start.
                recorder.prepare(this, audioCheckBox.isChecked(), new Handler());
                // Start waits 200 ms after prepare, and the recording flag is set only after start
                // has been called.
                handler.postDelayed(() -> { recorder.getRecorder().start(); recorder.setRecording(true); }, 200);
                // With the second box ticked, both this page and EnterRecordActivity are finished.
                // Otherwise this page stays open, and returning to it runs onRestart.
                if (backToEnterCheckBox.isChecked()) {
                    ActivityStack.getInstance().finishActivity(EnterRecordActivity.class);
                    finish();
                }
                // The home intent is sent in both cases, moving the user out of this app while
                // recording runs.
                Intent home = new Intent();
                home.setAction(Intent.ACTION_MAIN);
                home.addCategory(Intent.CATEGORY_HOME);
                startActivity(home);
            }
        }
    }

    @Override
    public void onRestart() {
        super.onRestart();
        // With the box unticked, the shared recorder is stopped here. showRecordResult then calls
        // stop() again and uses the file it returns.
        if (!backToEnterCheckBox.isChecked()) {
            RecordHelper.getInstance().stop();
        }
        showRecordResult();
    }

    public final void showRecordResult() {
        File file = recorder.stop();
        // A null or missing file, or one under 100 bytes such as a 50-byte stub, counts as a
        // failed recording.
        if (file == null || !file.exists() || file.length() < 100) {
            showRecordError();
            return;
        }
        final File finalFile = file;
        // Scanning registers the file with the media store so the gallery lists it.
        MediaScannerConnection.scanFile(getApplicationContext(), new String[]{file.toString()}, null, null);
        new AlertDialog.Builder(this)
                .setTitle("提示")
                .setMessage("屏幕录制完毕，视频保存位置：" + file.getAbsolutePath() + "\n可在图库查看")
                .setPositiveButton("播放", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Plays the saved file with its file name as the title, then closes this
                        // page.
                        VideoPlayer2.play(RecordScreenActivity.this, finalFile.getName(), finalFile.getAbsolutePath());
                        finish();
                    }
                })
                .setNegativeButton("取消", (dialog, which) -> {
                    finish();
                })
                .show();
    }

    public final void showRecordError() {
        new AlertDialog.Builder(this)
                .setTitle("提示")
                .setMessage("录制屏幕出错了，返回到首页再次进入即可，尤其是OPPO手机")
                .setPositiveButton("知道了", (dialog, which) -> {
                    // Result code 0 equals RESULT_CANCELED for the caller.
                    setResult(0);
                    finish();
                })
                .show();
    }
}
