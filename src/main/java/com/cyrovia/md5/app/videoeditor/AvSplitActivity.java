/*
 * Splits a picked video into separate audio and video tracks. The button is enabled only for a
 * file with a positive video duration. handleAction then extracts both tracks on a worker thread
 * and passes their paths to the parent's showResult.
 */
package com.cyrovia.md5.app.videoeditor;

import android.os.Bundle;

import com.lansosdk.videoeditor.MediaInfo;
import com.cyrovia.md5.R;
import com.cyrovia.md5.util.ProgressDialogUtil;
import com.pellarex.baselib.util.ToastUtils;
import com.umeng.analytics.MobclickAgent;

/**
 * 音视频分离
 */
public class AvSplitActivity extends CutVideoActivity{

    private static final String TAG = "AvSplitActivity";


    @Override
    public void handleAction() {

        new EditorAsyncTask(AvSplitActivity.this) {


            @Override
            protected Bundle doInBackground(Void... params) {

                Bundle bundle = new Bundle();
                String srcVideo = getFilePath();
                // The two extractions run one after the other on the same worker thread, and each
                // returns its own output path.
                String rawAac = mEditor.executeGetAudioTrack(srcVideo);
                String rawVideo = mEditor.executeGetVideoTrack(srcVideo);

                bundle.putString("srcVideo", srcVideo);
                bundle.putString("rsVideo", rawVideo);
                bundle.putString("rsAudio", rawAac);

                return bundle;
            }

            @Override
            protected void onPostExecute(Bundle bundle) {
                super.onPostExecute(bundle);
                ProgressDialogUtil.dismiss();
                // Only the video path decides success, so the result screen may receive a null
                // rsAudio.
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
            findViewById(R.id.handleBtn).setEnabled(true);
        }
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
