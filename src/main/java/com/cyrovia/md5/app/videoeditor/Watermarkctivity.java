/*
 * Lets the user pick a video and an image, then overlays the image on the video at typed x and y
 * coordinates and opens a result screen. Picker results arrive in onActivityResult under four
 * request codes. Codes 201 and 101 come from the pickers, and 169 and 167 are file-chooser
 * fallbacks used when a URI cannot become a usable path. The process button is enabled only once
 * both srcVideo and srcImg are set. handleAction checks them again before running the overlay on
 * an EditorAsyncTask. Subclasses override handleAction and reuse showResult, selectImg and
 * imgPathTv.
 */
package com.cyrovia.md5.app.videoeditor;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.approval.file_choose.FileChooserActivity;
import com.android.approval.file_choose.FileChooserResult;
import com.cyrovia.md5.APP;
import com.cyrovia.md5.R;
import com.cyrovia.md5.util.FileUtils;
import com.cyrovia.md5.util.ProgressDialogUtil;
import com.pellarex.baselib.util.ToastUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

public class Watermarkctivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "Watermarkctivity";
    private String srcVideo;
    private String srcImg;
    private TextView filePathTv;
    protected TextView imgPathTv;
    private EditText beginEt;
    private EditText endEt;
    private View clickView;
    /**
     * Read from the launching intent. Without it, onCreate finishes the screen before any views
     * are wired.
     */
    private DemoInfo info;
    private View selectImgBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_watermark);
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
        imgPathTv = (TextView) findViewById(R.id.imgPathTv);
        beginEt = (EditText) findViewById(R.id.xEt);
        endEt = (EditText) findViewById(R.id.yEt);

        findViewById(R.id.handleBtn).setOnClickListener(this);
        findViewById(R.id.selectBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectFile();
            }
        });

        // Kept in a field so the image fallback in onActivityResult can pass it to
        // FileUtils.selectImg.
        selectImgBtn = findViewById(R.id.selectImg);
        selectImgBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectImg();
            }
        });
    }

    protected void selectImg() {
        Intent intent = new Intent(Intent.ACTION_PICK, null);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        // The chosen image comes back through onActivityResult under code 101.
        startActivityForResult(intent, 101);
    }

    @Override
    public void onClick(View v) {
        // Kept for showResult, which passes it on to the next screen. Only the process button registers
        // this listener.
        clickView = v;
        handleAction();
    }

    protected String getSrcVideo() {
        return srcVideo;
    }

    public void handleAction() {
        // Both paths must be non-empty even though the button is only enabled after both picks.
        if (TextUtils.isEmpty(srcImg) || TextUtils.isEmpty(srcVideo)) {
            ToastUtils.show(APP.context, "请选择文件");
            return;
        }

        String beginTxt = beginEt.getText().toString().trim();
        String endTxt = endEt.getText().toString().trim();

        final int x;
        final int y;
        try {
            // Integer.valueOf throws NumberFormatException for empty text, decimals such as "10.5"
            // and values outside int range. A bad value in either field shows one toast and stops.
            x = Integer.valueOf(beginTxt);
            y = Integer.valueOf(endTxt);
        } catch (NumberFormatException e) {
            ToastUtils.show(APP.context, "请输入正确的坐标");
            return;
        }
        new EditorAsyncTask(this) {
            @Override
            protected Bundle doInBackground(Void... params) {
                // Runs off the UI thread. A null result path marks failure, which onPostExecute
                // reports.
                String rsPath = mEditor.executeOverLayVideoFrame(srcVideo, srcImg, x, y);
                Bundle bundle = new Bundle();
                bundle.putString("srcVideo", srcVideo);
                bundle.putString("rsVideo", rsPath);
                Log.e(TAG, "onClick: rsPath:" + rsPath);
                return bundle;
            }

            @Override
            protected void onPostExecute(Bundle bundle) {
                super.onPostExecute(bundle);
                ProgressDialogUtil.dismiss();
                if (bundle == null || bundle.getString("rsVideo") == null) {
                    ToastUtils.show(getApplicationContext(), "处理失败,换个视频或图片试试");
                } else {
                    showResult(bundle);
                }
            }
        }.execute();
    }


    /**
     * Forwards every bundle entry to EditorResultActivity, animating from clickView. clickView is
     * only set in onClick, so it is null if nothing has gone through onClick.
     */
    protected void showResult(Bundle bundle) {
        Intent intent = new Intent(Watermarkctivity.this, EditorResultActivity.class);
        intent.putExtras(bundle);
        ToastUtils.startActivityWithTransition(this, clickView, intent);
    }

    private void selectFile() {
        FileUtils.sltVideo(this, 201);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Each branch touches only the fields for its own request code. A cancelled or unrelated
        // result leaves the state as it was and falls through to the enable check.
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 169 && resultCode == Activity.RESULT_OK) {
            FileChooserResult result = FileChooserActivity.obtainResult(data);
            srcVideo = result.firstFilename;
            filePathTv.setVisibility(View.VISIBLE);
            filePathTv.setText("视频路径:\n" + srcVideo);
        } else if (requestCode == 201 && resultCode == Activity.RESULT_OK) {

            Uri uri = data.getData();
            String path = null;
            try {
                path = FileUtils.getFilePathByUri(this, uri);
            } catch (Exception e) {
                e.printStackTrace();
            }

            //文件不存在或者文件不对
            if (TextUtils.isEmpty(path) || !new File(path).exists()) {
                FileUtils.selectVideo(this, 169);
                return;
            }

            srcVideo = path;
            filePathTv.setVisibility(View.VISIBLE);
            filePathTv.setText("视频路径:\n" + srcVideo);

        } else if (requestCode == 101 && resultCode == Activity.RESULT_OK) {
            Uri uri = data.getData();
            try {
                // If this throws, srcImg keeps its earlier value. The fallback below opens only
                // when that value is empty.
                srcImg = FileUtils.getFilePathByUri(this, uri);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (TextUtils.isEmpty(srcImg)) {
                FileUtils.selectImg(this, selectImgBtn, 167);
                return;
            }
            imgPathTv.setVisibility(View.VISIBLE);
            imgPathTv.setText("图片路径:\n" + srcImg);
        } else if (requestCode == 167 && resultCode == Activity.RESULT_OK) {
            FileChooserResult result = FileChooserActivity.obtainResult(data);
            srcImg = result.firstFilename;
            // The chooser may return no filename, in which case the label is left as it was.
            if (!TextUtils.isEmpty(srcImg)) {
                imgPathTv.setVisibility(View.VISIBLE);
                imgPathTv.setText("图片路径:\n" + srcImg);
            }
        }

        // Runs after every handled result, so picking in either order enables processing as soon
        // as the second path arrives.
        if (!TextUtils.isEmpty(srcImg) && !TextUtils.isEmpty(srcVideo)) {
            findViewById(R.id.timeLl).setVisibility(View.VISIBLE);
            findViewById(R.id.handleBtn).setEnabled(true);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
