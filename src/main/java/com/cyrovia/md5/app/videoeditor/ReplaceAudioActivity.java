/*
 * Replaces a video's audio track with a chosen audio file. The two select buttons open system
 * pickers, and onActivityResult turns the returned URI into a file path. When no existing file
 * path comes back, it falls back to a file chooser that uses its own request codes. Once both
 * paths are set, the replace button runs VideoEditor.mergeAVDirectly in a worker task and opens
 * the result screen with the source and result paths.
 */
package com.cyrovia.md5.app.videoeditor;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.android.approval.file_choose.FileChooserActivity;
import com.android.approval.file_choose.FileChooserResult;
import com.lansosdk.videoeditor.VideoEditor;
import com.cyrovia.md5.APP;
import com.cyrovia.md5.R;
import com.cyrovia.md5.util.FileUtils;
import com.cyrovia.md5.util.ProgressDialogUtil;
import com.pellarex.baselib.util.ToastUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

public class ReplaceAudioActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "ReplaceAudioActivity";
    private TextView audioEt, videoEt;
    /**
     * Filled by onActivityResult; both must be non-empty before the replace job runs.
     */
    private String srcAudio, srcVideo;
    /**
     * Set on every button click; when the job finishes it holds the replace button, which the
     * result transition starts from.
     */
    private View clickView;
    /**
     * Read from the launching intent's info extra; its hint id becomes the screen title.
     */
    private DemoInfo info;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_video_editor);

        info = (DemoInfo) getIntent().getSerializableExtra("info");
        setTitle(info.mHintId);

        findViewById(R.id.selectVideo).setOnClickListener(this);
        findViewById(R.id.selectAudio).setOnClickListener(this);
        findViewById(R.id.replaceAudioBtn).setOnClickListener(this);

        videoEt = findViewById(R.id.videoEditText);
        audioEt = findViewById(R.id.audioEditText);
    }

    @Override
    public void onClick(View view) {
        clickView = view;
        switch (view.getId()) {
            case R.id.selectVideo:
                // Request codes 102 (video) and 101 (audio) are matched in onActivityResult.
                FileUtils.sltVideo(this, 102);
                break;
            case R.id.selectAudio:
                FileUtils.sltAudio(this, 101);
                break;
            case R.id.replaceAudioBtn:
                replaceAudio();
                break;
            default:
                break;
        }
    }

    private void replaceAudio() {
        if (TextUtils.isEmpty(srcVideo) || TextUtils.isEmpty(srcAudio)) {
            ToastUtils.show(APP.context, "请选择音视频文件");
            return;
        }
        EditorAsyncTask task = new EditorAsyncTask(this) {
            @Override
            protected Bundle doInBackground(Void... voids) {
                Bundle bundle = new Bundle();
                bundle.putString("srcVideo", srcVideo);
                bundle.putString("srcAudio", srcAudio);
                // Runs on the worker thread; a null result leaves rsVideo unset, and onPostExecute
                // then shows the failure toast.
                String rsVideo = VideoEditor.mergeAVDirectly(srcAudio, srcVideo, false);
                bundle.putString("rsVideo", rsVideo);
                return bundle;
            }

            @Override
            protected void onPostExecute(Bundle rsBundle) {
                super.onPostExecute(rsBundle);
                ProgressDialogUtil.dismiss();

                if (null != rsBundle && rsBundle.getString("rsVideo") != null) {
                    handleResult(rsBundle);
                } else {
                    ToastUtils.show(getApplicationContext(), "处理失败，换个视频试试");
                }
            }
        };
        task.execute();
    }

    private void handleResult(Bundle rsBundle) {
        Intent result = new Intent(this, EditorResultActivity.class);
        result.putExtras(rsBundle);
        ToastUtils.startActivityWithTransition(ReplaceAudioActivity.this, clickView, result);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 169 and 168 are the fallback file-chooser requests started below, for video and audio;
        // only the first chosen filename is used.
        if (requestCode == 169 && resultCode == RESULT_OK) {
            FileChooserResult rs = FileChooserActivity.obtainResult(data);
            srcVideo = rs.firstFilename;
            videoEt.setText("选择的视频:" + srcVideo);
        } else if (requestCode == 168 && resultCode == RESULT_OK) {
            FileChooserResult rs = FileChooserActivity.obtainResult(data);
            srcAudio = rs.firstFilename;
            audioEt.setText("选择的音频:" + srcAudio);
        } else if ((requestCode == 101
                || requestCode == 102)
                && resultCode == RESULT_OK) {

            Uri uri = data.getData();
            String path = null;
            try {
                // Resolving the URI can throw; the path then stays null and the fallback below is
                // used.
                path = FileUtils.getFilePathByUri(this, uri);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // A path is accepted only if it names an existing file; otherwise the user picks the
            // same kind of file again from the file chooser.
            if (!TextUtils.isEmpty(path) && new File(path).exists()) {

                if (requestCode == 101) {
                    srcAudio = path;
                    audioEt.setText("选择的音频:" + srcAudio);

                } else {
                    srcVideo = path;
                    videoEt.setText("选择的视频:" + srcVideo);
                }
            } else {
                // 无法解析路径时改用文件选择器
                if (requestCode == 101) {
                    FileUtils.selectAudio(this, 168);
                } else {
                    FileUtils.selectVideo(this, 169);
                }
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
