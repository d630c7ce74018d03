/*
 * Base screen for single-file edits. On its own it cuts a time range out of a video, or out of an
 * audio file for the cut-audio demo. selectFile opens a picker, and onActivityResult turns the
 * returned URI or chooser result into filePath and calls handleSelectRs. handleSelectRs reads
 * MediaInfo, fills the end time with the truncated duration, shows the inputs, enables the button
 * and then calls onFilePathReady. A click runs handleAction, whose EditorAsyncTask cuts on a
 * worker thread and passes the output to showResult. Subclasses change the flow by overriding
 * handleAction and either handleSelectRs overload.
 */
package com.cyrovia.md5.app.videoeditor;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.approval.file_choose.FileChooserActivity;
import com.android.approval.file_choose.FileChooserResult;
import com.lansosdk.videoeditor.MediaInfo;
import com.cyrovia.md5.R;
import com.cyrovia.md5.app.select.SelectMediaActivity;
import com.cyrovia.md5.util.FileUtils;
import com.cyrovia.md5.util.ProgressDialogUtil;
import com.pellarex.baselib.util.ToastUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.math.BigDecimal;

/**
 * 视频裁剪
 * 如果视频播放器支持播放，但是裁剪按钮一直处于不可点击状态，再试另一个视频
 */
public class CutVideoActivity extends BaseActivity implements View.OnClickListener {

    @Override
    public void onClick(View v) {
        handleAction();
    }

    private static final String TAG = "CutVideoActivity";

    /**
     * Set from the launching intent. Its mHintId picks the title, the picker and the cut mode, so
     * onCreate closes the screen when it is missing.
     */
    private DemoInfo info;

    /**
     * Null until onActivityResult gets a path that resolves to an existing file, or a file from
     * the fallback chooser.
     */
    protected String filePath;//处理的文件
    /** The converters' last output. */
    protected String outputPath;
    protected TextView filePathTv;//显示处理文件路径
    protected EditText beginEt;//裁剪开始时间
    protected EditText endEt;//裁剪结束时间
    /**
     * Also the anchor view for the transition into the result screen.
     */
    private View handleBtn;//执行裁剪的按钮

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_cut_video);

        info = (DemoInfo) getIntent().getSerializableExtra("info");
        if (info == null) {
            finish();
            return;
        }

        initView();

    }

    private void initView() {

        setTitle(info.mHintId);
        filePathTv = (TextView) findViewById(R.id.filePathTv);
        beginEt = (EditText) findViewById(R.id.beginEt);
        endEt = (EditText) findViewById(R.id.endEt);
        handleBtn = findViewById(R.id.handleBtn);
        handleBtn.setOnClickListener(this);
        // The converters built on this screen may start their work from btnSave too.
        findViewById(R.id.btnSave).setOnClickListener(this);
        findViewById(R.id.selectBtn).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selectFile();
                    }
                });


    }

    /**
     * Subclasses read the picked file through this method, often from their worker thread.
     */
    protected String getFilePath() {
        return filePath;
    }

    /**
     * 裁剪操作
     */
    public void handleAction() {

        final String path = getFilePath();
        final String begin = beginEt.getText().toString().trim();
        final String end = endEt.getText().toString().trim();
        final float beginTime;
        // A one-element array lets the worker clamp the end time while the captured reference
        // stays final.
        final float endTime[];
        try {
            beginTime = Float.parseFloat(begin);
            endTime = new float[]{Float.parseFloat(end)};
        } catch (NumberFormatException e) {
            ToastUtils.show(getApplicationContext(), "请输入正确的开始和结束时间");
            return;
        }
        new EditorAsyncTask(CutVideoActivity.this) {

            protected Bundle doInBackground(Void... params) {

                MediaInfo mediaInfo = new MediaInfo(path);
                Bundle bundle = new Bundle();
                // If the file does not prepare, an empty bundle is returned and onPostExecute
                // reports failure.
                if (mediaInfo.prepare()) {
                    String rsPath = null;
                    if (info.mHintId == R.string.demo_id_cutaudio) {
                        // An end past the audio's length is cut back to that length; begin 2, end
                        // 100 and aDuration 30.5 give a length of 28.5.
                        if (endTime[0] > mediaInfo.aDuration){
                            endTime[0] = mediaInfo.aDuration;
                        }
                        rsPath = mEditor.executeCutAudio(path, beginTime, endTime[0] - beginTime);
                        bundle.putString("srcAudio", path);
                        bundle.putString("rsAudio", rsPath);
                    } else {
                        if (endTime[0] > mediaInfo.vDuration){
                            endTime[0] = mediaInfo.vDuration;
                        }
                        // The third argument is a length, not an end time: begin 5 and end 12 cut
                        // 7 seconds starting at second 5.
                        rsPath = mEditor.executeCutVideo(path, beginTime, endTime[0] - beginTime);
                        bundle.putString("srcVideo", path);
                        bundle.putString("rsVideo", rsPath);
                    }

                    Log.e(TAG, "onClick: rsPath:" + rsPath);
                }


                return bundle;
            }

            @Override
            protected void onPostExecute(Bundle bundle) {
                super.onPostExecute(bundle);
                ProgressDialogUtil.dismiss();
                // Either key counts as success, because the audio branch fills only rsAudio and
                // the video branch only rsVideo.
                if (null == bundle || (null == bundle.getString("rsVideo") && null == bundle.getString("rsAudio"))) {
                    ToastUtils.show(getApplicationContext(), "处理失败,换个文件试试");
                } else {
                    showResult(bundle);
                }
            }
        }.execute();

    }

    /**
     * 显示结果
     *
     * @param bundle
     */
    protected void showResult(Bundle bundle) {
        Intent intent = new Intent(CutVideoActivity.this, EditorResultActivity.class);
        intent.putExtras(bundle);
        ToastUtils.startActivityWithTransition(CutVideoActivity.this, handleBtn, intent);
    }


    /**
     * 选择文件
     */
    public void selectFile() {

        // Audio picks use request 101 and video picks use 102; onActivityResult and handleSelectRs
        // branch on these codes.
        if (info.mHintId == R.string.demo_id_cutaudio) {
            FileUtils.sltAudio(CutVideoActivity.this, 101);
        } else {
            FileUtils.sltVideo(CutVideoActivity.this, 102);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 168 and 169 belong to the fallback file chooser, which is opened below when a picker's
        // result cannot be used.
        if (requestCode == 169 || requestCode == 168) {
            if (resultCode == Activity.RESULT_OK) {
                FileChooserResult result = FileChooserActivity.obtainResult(data);
                filePath = result.firstFilename;

                handleSelectRs(requestCode);
            }
        } else if (requestCode == 101 || requestCode == 102) {
            if (resultCode == Activity.RESULT_OK) {
                Uri uri = data.getData();
                String filePathByUri = null;
                try {
                    // With no URI, the path comes from SelectMediaActivity.obtainRs. Any exception
                    // leaves the path null.
                    filePathByUri = uri != null ? FileUtils.getFilePathByUri(this, uri) : SelectMediaActivity.obtainRs(data);
                } catch (Exception e) {
                    e.printStackTrace();
                }


                if (!TextUtils.isEmpty(filePathByUri) && new File(filePathByUri).exists()) {
                    filePath = filePathByUri;
                    handleSelectRs(requestCode);
                } else {
                    // Audio picks (101) fall back to 168 and video picks (102) to 169, so the code
                    // still tells audio from video in handleSelectRs.
                    if (requestCode == 101){
                        FileUtils.selectAudio(CutVideoActivity.this, 168);
                    }else {
                        FileUtils.selectVideo(CutVideoActivity.this, 169);
                    }


                }
            }

        }
    }

    /**
     * 处理选择的结果
     *
     * @param requestCode
     */
    protected void handleSelectRs(int requestCode) {

        filePathTv.setVisibility(View.VISIBLE);
        filePathTv.setText("文件路径:\n" + filePath);

        // 获取文件的信息，目前可在视频编辑期间用来判断。
        // 如：如果视频文件的信息中(MediaInfo里的vDuration值)，视频的长度为0，说明不是正常的视频文件
        //或视频文件损坏了。
        MediaInfo mediaInfo = new MediaInfo(filePath);
        // The MediaInfo is created here and prepared in the overload, which subclasses replace.
        handleSelectRs(requestCode, mediaInfo);
        // Runs after the overload, so a subclass sees the screen already set up. Subclasses that
        // override this one-argument method skip the call.
        onFilePathReady(requestCode, filePath);
    }

    /**
     * A file was picked (filePath) and its screen set up; the converters built on this screen
     * show and enable their own controls here.
     */
    public void onFilePathReady(int requestCode, String path) {
    }

    /**
     * 处理选择的结果
     *
     * @param requestCode
     */
    protected void handleSelectRs(int requestCode, MediaInfo mediaInfo) {
        if (mediaInfo.prepare()) {
            float duration = mediaInfo.vDuration;
            // Audio picks, 101 or the fallback 168, use the audio duration; video picks use the
            // video duration.
            if (requestCode == 168 || requestCode == 101) {
                duration = mediaInfo.aDuration;
            }
            // With a zero duration the inputs stay hidden and the button stays disabled.
            if (duration > 0) {
                BigDecimal bigDecimal = new BigDecimal(duration);
                // The duration is truncated to one decimal, so 8.96 shows as 8.9 and the prefilled
                // end never exceeds the real length.
                endEt.setText(bigDecimal.setScale(1, BigDecimal.ROUND_DOWN) + "");
                findViewById(R.id.timeLl).setVisibility(View.VISIBLE);
                findViewById(R.id.handleBtn).setEnabled(true);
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
