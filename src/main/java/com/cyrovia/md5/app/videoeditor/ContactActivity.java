/*
 * Joins two picked videos into one. Each select button opens a video picker. The returned URI is
 * resolved to a file path and stored in srcVideo or srcVideo2; if it does not resolve to an
 * existing file, the fallback chooser opens for the same slot. The join button requires both paths
 * and matching resolutions, then runs executeConcatDiffentMp4 on a worker thread. It then opens
 * EditorResultActivity with both sources and the output.
 */
package com.cyrovia.md5.app.videoeditor;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import androidx.appcompat.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.approval.file_choose.FileChooserActivity;
import com.android.approval.file_choose.FileChooserResult;
import com.lansosdk.videoeditor.MediaInfo;
import com.cyrovia.md5.APP;
import com.cyrovia.md5.R;
import com.cyrovia.md5.util.FileUtils;
import com.cyrovia.md5.util.ProgressDialogUtil;
import com.pellarex.baselib.util.ToastUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;

/**
 * 视频合成
 */
public class ContactActivity extends BaseActivity implements View.OnClickListener {


    private static final String TAG = "ContactActivity";
    /**
     * Read from the launching intent; onCreate uses its mHintId for the title, so the intent must
     * carry it.
     */
    private DemoInfo info;
    private View clickView;
    /**
     * First video, set from request 101 or its fallback 169.
     */
    private String srcVideo;
    /**
     * Second video, set from request 102 or its fallback 168.
     */
    private String srcVideo2;
    private TextView videoEt;
    private TextView audioEt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_editor);
        info = (DemoInfo) getIntent().getSerializableExtra("info");
        setTitle(info.mHintId);
        findViewById(R.id.selectVideo).setOnClickListener(this);
        Button audioButton=(Button) findViewById(R.id.selectAudio);
        // The layout is shared with another screen: the audio button here picks the second video,
        // and audioEt shows its path.
        audioButton.setText(getString(R.string.select_video)+"2");
        audioButton.setOnClickListener(this);
        // This button starts the join, not an audio replacement.
        findViewById(R.id.replaceAudioBtn).setOnClickListener(this);
        videoEt = (TextView) findViewById(R.id.videoEditText);
        audioEt = (TextView) findViewById(R.id.audioEditText);


    }

    @Override
    public void onClick(View v) {
        // Kept so handleResult can pass the tapped view to ToastUtils.startActivityWithTransition.
        clickView = v;
        switch (v.getId()) {
            case R.id.selectVideo:

                FileUtils.sltVideo(ContactActivity.this, 101);
                break;
            case R.id.selectAudio:

                FileUtils.sltVideo(ContactActivity.this, 102);
                break;

            case R.id.replaceAudioBtn:

                replaceAudio();
                break;

            default:
                break;
        }
    }

    private void replaceAudio() {
        // Both paths are set only after a picker returns a usable file, so an untouched slot stops
        // the join here.
        if (TextUtils.isEmpty(srcVideo) || TextUtils.isEmpty(srcVideo2)) {
            ToastUtils.show(APP.context, "请选择视频文件");
            return;
        }

        MediaInfo mediaInfo = new MediaInfo(srcVideo);
        MediaInfo mediaInfo2 = new MediaInfo(srcVideo2);
        // Mismatched sizes block the join, but only when both files prepare; if either fails to
        // prepare, the join is still attempted.
        if (mediaInfo.prepare() && mediaInfo2.prepare() && (mediaInfo.vWidth != mediaInfo2.vWidth || mediaInfo.vHeight != mediaInfo2.vHeight)) {
            showHintDialog(mediaInfo, mediaInfo2);
            return;
        }

        new EditorAsyncTask(ContactActivity.this) {
            @Override
            protected Bundle doInBackground(Void... params) {

                // srcVideo is added before srcVideo2.
                ArrayList<String> files = new ArrayList<>();
                files.add(srcVideo);
                files.add(srcVideo2);
                String s = mEditor.executeConcatDiffentMp4(files, false);

                Bundle extra = new Bundle();
                extra.putString("srcVideo", srcVideo);
                extra.putString("srcVideo2", srcVideo2);
                extra.putString("rsVideo", s);
                return extra;
            }

            @Override
            protected void onPostExecute(Bundle bundle) {
                super.onPostExecute(bundle);
                ProgressDialogUtil.dismiss();

                if (null == bundle || null == bundle.getString("rsVideo")) {
                    ToastUtils.show(getApplicationContext(), "处理失败，换个视频试试");
                } else {

                    // handleResult uses clickView, which is the join button unless another view
                    // was tapped since.
                    handleResult(bundle);
                }

            }
        }.execute();
    }

    private void showHintDialog(MediaInfo mediaInfo, MediaInfo mediaInfo2) {
        // The dialog lists both resolutions. Its button has a null listener, so it only closes the
        // dialog.
        new AlertDialog.Builder(ContactActivity.this)
                .setTitle("分辨率不一致")
                .setMessage("视频1:" + mediaInfo.vWidth + "x" + mediaInfo.vHeight + "\n" +
                        "视频2:" + mediaInfo2.vWidth + "x" + mediaInfo2.vHeight)
                .setPositiveButton("朕已阅", null)
                .show();
    }

    private void handleResult(Bundle extra) {
        Intent intent = new Intent(ContactActivity.this, EditorResultActivity.class);
        intent.putExtras(extra);
        ToastUtils.startActivityWithTransition(ContactActivity.this, clickView, intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 168 and 169 come from the fallback chooser opened below; obtainResult gives its first
        // picked file.
        if (requestCode == 169 && resultCode == Activity.RESULT_OK) {
            FileChooserResult result = FileChooserActivity.obtainResult(data);
            srcVideo = result.firstFilename;
            videoEt.setText("选择的视频:" + srcVideo);
        } else if (requestCode == 168 && resultCode == Activity.RESULT_OK) {
            FileChooserResult result = FileChooserActivity.obtainResult(data);
            srcVideo2 = result.firstFilename;
            audioEt.setText("选择的视频:" + srcVideo2);
        } else if ((requestCode == 101 || requestCode == 102) && resultCode == Activity.RESULT_OK) {
            Uri uri = data.getData();
            String filePathByUri = null;
            try {
                filePathByUri = FileUtils.getFilePathByUri(this, uri);
            } catch (Exception e) {
                // The error is only logged. filePathByUri stays null, and the fallback below runs.
                e.printStackTrace();
            }

            // A failed resolution, an empty path or a missing file opens the fallback chooser: 101
            // maps to 169 for the first slot and 102 to 168 for the second.
            if (!TextUtils.isEmpty(filePathByUri) && new File(filePathByUri).exists()) {
                if (requestCode == 101) {

                    srcVideo = filePathByUri;
                    videoEt.setText("选择的视频:" + srcVideo);
                } else {
                    srcVideo2 = filePathByUri;
                    audioEt.setText("选择的视频:" + srcVideo2);
                }
            } else {
                if (requestCode == 101) {
                    FileUtils.selectVideo(ContactActivity.this, 169);
                } else {
                    FileUtils.selectVideo(ContactActivity.this, 168);
                }

            }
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
