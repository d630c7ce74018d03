/*
 * Plays a chosen video backwards, reusing the parent's video picking and result screen.
 * handleAction runs executeVideoReverse on the picked file in a worker task and shows either the
 * result or a failure toast. handleSelectRs enables the start button only for a file whose info
 * prepares and has a video duration above zero.
 */
package com.cyrovia.md5.app.videoeditor;

import android.os.Bundle;

import com.lansosdk.videoeditor.MediaInfo;
import com.cyrovia.md5.R;
import com.cyrovia.md5.util.ProgressDialogUtil;
import com.pellarex.baselib.util.ToastUtils;
import com.umeng.analytics.MobclickAgent;

/**
 * 视频倒播
 */
public class ReverseActivity extends CutVideoActivity {
    private static final String TAG = "ReverseActivity";

    @Override
    public void handleAction() {
        EditorAsyncTask task = new EditorAsyncTask(this) {
            @Override
            protected Bundle doInBackground(Void... voids) {
                Bundle bundle = new Bundle();
                String srcVideo = getFilePath();
                // A null result leaves rsVideo unset, which onPostExecute reports as a failure.
                String rsVideo = mEditor.executeVideoReverse(srcVideo);
                bundle.putString("srcVideo", srcVideo);
                bundle.putString("rsVideo", rsVideo);
                return bundle;
            }

            @Override
            protected void onPostExecute(Bundle rsBundle) {
                super.onPostExecute(rsBundle);
                ProgressDialogUtil.dismiss();

                if (null != rsBundle && rsBundle.getString("rsVideo") != null) {
                    showResult(rsBundle);
                } else {
                    ToastUtils.show(getApplicationContext(), "处理失败,换个视频试试");
                }
            }
        };

        task.execute();

    }

    @Override
    protected void handleSelectRs(int requestType, MediaInfo info) {
        if(info.prepare()){
            if (info.vDuration>0){
                findViewById(R.id.handleBtn).setEnabled(true);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with the analytics call in onPause.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
