/*
 * Changes a video's playback speed with a seek bar whose progress is ten times the speed factor.
 * The seek bar and button appear only after a picked file reports a positive video duration.
 * Dragging updates the button label. handleAction passes progress / 10 to executeAdjustVideoSpeed
 * on a worker thread, and the parent's showResult displays the output.
 */
package com.cyrovia.md5.app.videoeditor;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;

import com.lansosdk.videoeditor.MediaInfo;
import com.cyrovia.md5.APP;
import com.cyrovia.md5.R;
import com.cyrovia.md5.util.ProgressDialogUtil;
import com.pellarex.baselib.util.ToastUtils;
import com.umeng.analytics.MobclickAgent;

/**
 * 调整视频播放速度
 */
public class AdjustSpeedActivity extends CutVideoActivity {

    private static final String TAG = "ReverseActivity";

    /**
     * Assigned in initSeekbar, which also enables the button; handleAction reads it, so a file
     * must have been set up first.
     */
    private SeekBar seekBar;

    @Override
    public void handleAction() {

        final int progress = seekBar.getProgress();
        // Progress 10 is speed 1.0, the unchanged video, so no task is started.
        if (progress == 10) {
            ToastUtils.show(APP.context, "请拖动进度条以改变视频播放速度");
            return;
        }
        new EditorAsyncTask(AdjustSpeedActivity.this) {
            @Override
            protected Bundle doInBackground(Void... params) {

                Bundle bundle = new Bundle();
                String srcVideo = getFilePath();
                // Progress 15 becomes 1.5 and progress 5 becomes 0.5.
                String rsVideo = mEditor.executeAdjustVideoSpeed(srcVideo, progress / 10f);
                bundle.putString("srcVideo", srcVideo);
                bundle.putString("rsVideo", rsVideo);

                return bundle;
            }

            @Override
            protected void onPostExecute(Bundle bundle) {
                super.onPostExecute(bundle);
                ProgressDialogUtil.dismiss();
                if (null == bundle || null == bundle.getString("rsVideo")) {
                    ToastUtils.show(getApplicationContext(), "处理失败,换个视频试试");
                } else {
                    showResult(bundle);
                }
            }
        }.execute();

    }


    @Override
    protected void handleSelectRs(int requestCode, MediaInfo mediaInfo) {

        if (mediaInfo.prepare() && mediaInfo.vDuration > 0) {
            initSeekbar();
            findViewById(R.id.filePathTv).setVisibility(View.VISIBLE);
        }

    }

    private void initSeekbar() {

        seekBar = (SeekBar) findViewById(R.id.seekBar);
        seekBar.setVisibility(View.VISIBLE);
        // Starts at 10, the neutral speed that handleAction refuses.
        seekBar.setProgress(10);

        final Button handleBtn = (Button) findViewById(R.id.handleBtn);
        handleBtn.setEnabled(true);
        // The label is captured once, so each change replaces the speed suffix instead of
        // appending another.
        final String text = handleBtn.getText().toString();
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only drags by the user are handled. The setProgress below reports back with
                // fromUser false, so it does not recurse.
                if (fromUser){
                    // Progress under 5 is pushed back to 5, keeping the speed at 0.5 or more; a
                    // drag to 3 shows 0.5.
                    if (progress < 5){
                        progress = 5;
                        seekBar.setProgress(progress);
                    }
                    float p = (float)progress/10;
                    handleBtn.setText(text + "(" + p + ")");
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {


            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

    }


    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

}
