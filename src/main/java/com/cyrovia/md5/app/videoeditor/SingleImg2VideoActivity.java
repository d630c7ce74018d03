/*
 * Turns one still image into a video of a chosen length, reusing the watermark screen's layout,
 * image picker and result screen. The inherited video picker button is hidden. Once
 * onActivityResult has a path in srcImg, it repurposes the first number field as a duration in
 * seconds and enables the process button. handleAction then checks the duration. On a background
 * task it shrinks oversized images into a cache file, asks the editor to encode, and hands the
 * result bundle to showResult.
 */
package com.cyrovia.md5.app.videoeditor;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.approval.file_choose.FileChooserActivity;
import com.android.approval.file_choose.FileChooserResult;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.FutureTarget;
import com.cyrovia.md5.APP;
import com.cyrovia.md5.R;
import com.cyrovia.md5.util.FileUtils;
import com.cyrovia.md5.util.ProgressDialogUtil;
import com.pellarex.baselib.util.ToastUtils;
import com.cyrovia.md5.util.Utils;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class SingleImg2VideoActivity extends Watermarkctivity {
    private EditText durationEt;
    /**
     * Separate from the parent's private field of the same name. handleAction may replace it with
     * the downscaled cache file's path.
     */
    private String srcImg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        findViewById(R.id.selectBtn).setVisibility(View.GONE);
    }

    @Override
    public void handleAction() {
        // durationEt is only assigned after an image path is set, so this check also keeps the
        // read of durationEt below from hitting null.
        if (TextUtils.isEmpty(srcImg)) {
            ToastUtils.show(APP.context, "请选择图片");
            return;
        }

        final String durationS = durationEt.getText().toString().trim();
        final float duration;
        try {
            // Non-numeric text, including an empty field, throws and lands in the catch. "0" or
            // "-2" parse but are rejected below, while "1.5" gives a 1.5-second video.
            duration = Float.valueOf(durationS);
            if (duration <= 0) {
                ToastUtils.show("时长不可为0");
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.show("数值不对");
            return;
        }


        new EditorAsyncTask(this) {
            private RequestBuilder<Bitmap> load;

            @Override
            protected Bundle doInBackground(Void... params) {
                Bundle bundle = new Bundle();
                // Stored before any downscaling, so the result screen receives the picked path
                // rather than the cache copy.
                bundle.putString("srcVideo", srcImg);
                int[] imgSize = Utils.getImgSize(srcImg);
                // Scale down images larger than 720x1280 before encoding
                if (imgSize[0] > 720 || imgSize[1] > 1280) {
                    FileOutputStream os = null;
                    FutureTarget<Bitmap> future = null;
                    try {
                        load = Glide.with(getApplicationContext()).asBitmap().load(srcImg);
                        // Skips both Glide caches, so the image is decoded from the file rather
                        // than served from an earlier load.
                        load.skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE);
                        // centerCrop fills the 720 by 1280 target and cuts off the overflow. The
                        // blocking get below is allowed because this runs on the task's background
                        // thread.
                        future = load.centerCrop().submit(720, 1280);

                        Bitmap bitmap = future.get();
                        // The name is fixed, so each run overwrites the previous temporary image.
                        File file = new File(getExternalCacheDir(), "tmp.jpg");
                        os = new FileOutputStream(file);

                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
                        // Reached only after compress. If any earlier step throws, srcImg keeps
                        // the original path and the full-size image is encoded.
                        srcImg = file.getPath();
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        if (future != null) {
                            Glide.with(getApplicationContext()).clear(future);
                        }
                        if (os != null) {
                            try {
                                os.close();
                            } catch (IOException e) {
                            }
                        }
                    }
                }
                String rsPath = mEditor.executePicture2Video(srcImg, duration);
                bundle.putString("rsVideo", rsPath);
                return bundle;
            }

            @Override
            protected void onPostExecute(Bundle bundle) {
                super.onPostExecute(bundle);
                ProgressDialogUtil.dismiss();
                // A null bundle and a missing result path both count as failure.
                if (bundle == null || bundle.getString("rsVideo") == null) {
                    ToastUtils.show(getApplicationContext(), "处理失败");
                } else {
                    showResult(bundle);
                }
            }
        }.execute();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 101 is the parent's gallery pick; super has already processed the same result for
        // the parent's own fields.
        if (requestCode == 101 && resultCode == Activity.RESULT_OK) {
            Uri uri = data.getData();
            try {
                srcImg = FileUtils.getFilePathByUri(this, uri);
            } catch (Exception e) {
                e.printStackTrace();
                srcImg = null;
            }
            if (TextUtils.isEmpty(srcImg)) {
                // When the gallery URI yields no path, this falls back to the file chooser under
                // code 167 and leaves the UI unchanged until that returns.
                FileUtils.selectImg(this, findViewById(R.id.selectImg), 167);
                return;
            }
        } else if (requestCode == 167 && resultCode == Activity.RESULT_OK) {
            FileChooserResult result = FileChooserActivity.obtainResult(data);
            srcImg = result.firstFilename;
        }

        if (!TextUtils.isEmpty(srcImg)) {
            imgPathTv.setVisibility(View.VISIBLE);
            imgPathTv.setText("图片路径:\n" + srcImg);
            findViewById(R.id.timeLl).setVisibility(View.VISIBLE);
            findViewById(R.id.ll2).setVisibility(View.GONE);

            ((TextView) findViewById(R.id.suffixTv1)).setText("(秒)");
            ((TextView) findViewById(R.id.beginTv)).setText("视频时长:");
            durationEt = (EditText) findViewById(R.id.xEt);
            // Default of 3 seconds, which the user can edit before pressing process.
            durationEt.setText("3");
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
