/*
 * Rotates or mirrors a chosen video, reusing the parent's video picking and result screen. The
 * launching intent's action extra selects one of four editor operations. The worker task runs that
 * operation on the picked file and puts rsVideo in the bundle only when the output looks valid.
 * The start button is enabled once a file with a video duration above zero is chosen.
 */
package com.cyrovia.md5.app.videoeditor;

import android.os.Bundle;

import com.lansosdk.videoeditor.MediaInfo;
import com.cyrovia.md5.R;
import com.cyrovia.md5.util.ProgressDialogUtil;
import com.pellarex.baselib.util.ToastUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

/**
 * 视频旋转
 */
public class RotateActivity extends CutVideoActivity {
    private static final String TAG = "ReverseActivity";

    @Override
    public void handleAction() {
        EditorAsyncTask task = new EditorAsyncTask(this) {
            @Override
            protected Bundle doInBackground(Void... voids) {
                Bundle bundle = new Bundle();
                String srcVideo = getFilePath();
                String rstVideo = null;
                // A non-null action that matches none of the cases leaves rstVideo null, so the
                // job ends as a failure.
                String action = getIntent().getStringExtra("action");
                switch (action) {
                    case "videorotateh":
                        rstVideo = mEditor.executeVideoRotateHorizontally(srcVideo);
                        break;
                    case "videorotatev":
                        rstVideo = mEditor.executeVideoRotateVertically(srcVideo);
                        break;
                    case "videomirrorh":
                        rstVideo = mEditor.executeVideoMirrorH(srcVideo);
                        break;
                    case "videomirrorv":
                        rstVideo = mEditor.executeVideoMirrorV(srcVideo);
                        break;
                }
                bundle.putString("srcVideo", srcVideo);
                // A null result drops the whole bundle; onPostExecute then shows the failure
                // toast.
                if (rstVideo == null) {
                    bundle = null;
                } else {
                    File file = new File(rstVideo);
                    // A missing output file, or one of 10 bytes or less, counts as failed: rsVideo
                    // is left out and the failure toast is shown.
                    if (file.exists() && file.length() > 10) {
                        bundle.putString("rsVideo", rstVideo);
                    }
                }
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
        // Only a file that prepares and has a video duration above zero enables the button; the
        // parent's handling is not called.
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
