/*
 * Compresses a picked video by a percentage chosen on a seek bar. After a file reports a positive
 * video duration, the seek bar is shown at 20 and the button is labelled to match. Dragging keeps
 * the value between 1 and 99 and relabels the button. handleAction runs executeVideoCompress on a
 * worker thread with the progress divided by 100 and hands the output to the parent's showResult.
 */
package com.cyrovia.md5.app.videoeditor;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;

import com.lansosdk.videoeditor.MediaInfo;
import com.cyrovia.md5.R;
import com.cyrovia.md5.util.ProgressDialogUtil;
import com.pellarex.baselib.util.ToastUtils;
import com.umeng.analytics.MobclickAgent;

/**
 * 视频压缩
 */
public class CompressActivity extends CutVideoActivity {

    private static final String TAG = "ReverseActivity";

    /**
     * Assigned in initSeekbar, which also enables the button, and read by handleAction's worker.
     */
    private SeekBar seekBar;

    @Override
    public void handleAction() {

        new EditorAsyncTask(CompressActivity.this) {


            @Override
            protected Bundle doInBackground(Void... params) {

                Bundle bundle = new Bundle();
                String srcVideo = getFilePath();
                // The seek bar is read on the worker thread at run time. Progress 20 is passed as
                // 0.2.
                String rsVideo = mEditor.executeVideoCompress(srcVideo, seekBar.getProgress() / 100f);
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
        seekBar.setProgress(20);
        seekBar.setMax(100);

        final Button handleBtn = (Button) findViewById(R.id.handleBtn);
        // Matches the starting progress of 20 before any drag.
        handleBtn.setText("压缩20%");
        handleBtn.setEnabled(true);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar s, int progress, boolean fromUser) {
                if (fromUser){
                    // Clamps to 1..99: a drag to 0 becomes 1 and a drag to 100 becomes 99, so the
                    // factor passed on lies between 0.01 and 0.99.
                    if (progress < 1){
                        progress = 1;
                    }else if (progress >= 100){
                        progress = 99;
                    }
                    // Runs for every user change, clamped or not. The callback it causes has
                    // fromUser false and is ignored.
                    s.setProgress(progress);
                    handleBtn.setText("压缩"+progress+"%");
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
