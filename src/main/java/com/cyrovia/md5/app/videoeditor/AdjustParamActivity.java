/*
 * Reuses the cut screen to re-encode a video at a chosen frame rate and bit rate. Once a file is
 * picked, its current frame rate and bit rate are read with MediaInfo. They are shown in the two
 * inputs the parent uses for begin and end times, and those inputs' labels are renamed.
 * handleAction parses both inputs on the UI thread and gives them to an EditorAsyncTask. Its
 * worker calls executeAdjustFrameRate, and the output path goes to the parent's showResult.
 */
package com.cyrovia.md5.app.videoeditor;

import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.TextView;

import com.lansosdk.videoeditor.MediaInfo;
import com.cyrovia.md5.R;
import com.cyrovia.md5.util.ProgressDialogUtil;
import com.pellarex.baselib.util.ToastUtils;
import com.umeng.analytics.MobclickAgent;

/**
 * 调整帧率和码率
 */
public class AdjustParamActivity extends CutVideoActivity {


    @Override
    protected void handleSelectRs(int requestCode) {
        filePathTv.setVisibility(View.VISIBLE);

        MediaInfo mediaInfo = new MediaInfo(getFilePath());
        if (mediaInfo.prepare()) {
            filePathTv.setText("文件路径:\n" + getFilePath());
            beginEt.setText(mediaInfo.vFrameRate + "");
            endEt.setText(mediaInfo.vBitRate + "");
            // The bit rate is parsed as an int, so this input is limited to digits.
            endEt.setInputType(InputType.TYPE_CLASS_NUMBER);
            ((TextView) findViewById(R.id.beginTv)).setText("帧率:");
            ((TextView) findViewById(R.id.endTv)).setText("码率:");
            ((TextView) findViewById(R.id.unit1Tv)).setText("");
            ((TextView) findViewById(R.id.unit2Tv)).setText("");
            findViewById(R.id.timeLl).setVisibility(View.VISIBLE);
            findViewById(R.id.handleBtn).setEnabled(true);
        }
    }

    @Override
    public void handleAction() {

        final  String begin = beginEt.getText().toString().trim();
        final  String end = endEt.getText().toString().trim();
        // parseFloat and valueOf throw NumberFormatException on empty or non-numeric text, which is
        // reported to the user before the task is created.
        final  float frameRate;
        final int bitRate;
        try {
            frameRate = Float.parseFloat(begin);
            // Integer.valueOf gives a boxed value that is unboxed into bitRate. Text beyond the
            // int range also throws NumberFormatException and takes the toast path.
            bitRate = Integer.valueOf(end);
        } catch (NumberFormatException e) {
            ToastUtils.show(getApplicationContext(), "请输入有效的帧率和码率");
            return;
        }

        new EditorAsyncTask(AdjustParamActivity.this) {


            @Override
            protected Bundle doInBackground(Void... params) {

                Bundle bundle = new Bundle();
                // Runs on the worker thread with the two values parsed above; filePath is the same
                // field getFilePath returns.
                String rs = mEditor.executeAdjustFrameRate(filePath, frameRate, bitRate);
                bundle.putString("srcVideo", filePath);
                bundle.putString("rsVideo", rs);
                return bundle;
            }

            @Override
            protected void onPostExecute(Bundle bundle) {
                super.onPostExecute(bundle);
                ProgressDialogUtil.dismiss();
                // This task never puts rsAudio in the bundle, so success depends only on whether
                // executeAdjustFrameRate returned a path.
                if (null == bundle || (null == bundle.getString("rsVideo") && null == bundle.getString("rsAudio"))) {
                    ToastUtils.show(getApplicationContext(), "处理失败,换个文件试试");
                } else {
                    showResult(bundle);
                }
            }
        }.execute();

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
