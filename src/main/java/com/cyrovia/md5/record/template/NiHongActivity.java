/*
 * A recording template: a text fades in over a background image while the screen is captured, and
 * the capture is then merged with a downloaded music track. initData loads the background and
 * fetches the music. Single taps route to text styling (request 123) or image replacement (167),
 * and double taps start or stop capture (11). onActivityResult applies each result, animateText
 * runs the effects once recording starts, and saveRecording merges audio and shows the result
 * dialog. bgImageUrl starts as a remote address and becomes a local file after conversion, which
 * onDestroy deletes.
 */
package com.cyrovia.md5.record.template;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;

import com.bumptech.glide.Glide;
import com.cyrovia.md5.record.RecordHelper;
import com.cyrovia.md5.record.anim.AnimBaiYeChuang;
import com.cyrovia.md5.adapter.AddTextAdapter;
import com.cyrovia.md5.util.FileDownloader;
import com.cyrovia.md5.util.HttpUtil;
import com.pellarex.baselib.util.ToastUtils;
import com.cyrovia.md5.util.FilterCommands;
import com.cyrovia.md5.util.DownloadPathUtils;
import com.cyrovia.player.VideoPlayer2;
import com.pellarex.baselib.net.BaseObserver;
import com.pellarex.baselib.mvp.FragmentPresenter;
import com.pellarex.baselib.rx.LifecycleUtils;

import com.pellarex.baselib.base.BaseMvpActivity;
import com.cyrovia.md5.R;
import com.cyrovia.md5.app.select.SelectMediaActivity;
import com.cyrovia.md5.record.FontSetActivity;
import com.cyrovia.md5.record.StyleEntity;
import com.cyrovia.md5.record.anim.EnterAnimLayout;
import com.cyrovia.md5.widget.fadeInTextview.FadeInTextView;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;

import java.io.File;

/**
 * 单击文字或图片更换内容，双击开始制作，再次双击停止。
 */
public class NiHongActivity extends BaseMvpActivity {

    public String bgImageUrl = "https://cdn.example/img/md/hei_saturation.jpg";
    public ImageView previewImage;
    public EnterAnimLayout animLayout;
    public RecordHelper recorder;
    public FadeInTextView textView;
    public StyleEntity style;
    public String bgmUrl = "https://cdn.example/media/audio/fengsha.m4a";
    public GestureDetector gestureDetector;
    /**
     * Per-character fade delay in milliseconds. It also scales the zoom, whose duration is
     * charDelayMs times the text length.
     */
    public int charDelayMs = 250;

    @Override
    public void initData() {
        loadBackground();
        downloadBgm();
    }

    public final void downloadBgm() {
        // Runs on a plain thread. The file path is the same one saveRecording reads back.
        new Thread(() -> {
            File file = new File(getExternalFilesDir(Environment.DIRECTORY_MUSIC), "bgm.m4a");
            // A missing file or one under 10 bytes is downloaded again. Otherwise the cached copy
            // is reused.
            if (!file.exists() || file.length() < 10) {
                HttpUtil.downFile(bgmUrl, file.getParentFile().getAbsolutePath(), file.getName());
            }
        }).start();
    }

    @Override
    public void initListener() {
        // Created here and used by onTouchEvent, so touch handling needs initListener to have run
        // first.
        gestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                Log.d("NiHongActivity", "onSingleTapUp() called with: e = [" + e + "]");
                return super.onSingleTapUp(e);
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                float x1 = e1.getX();
                float x2 = e2.getX();
                return super.onFling(e1, e2, velocityX, velocityY);
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                Log.d("NiHongActivity", "onSingleTapConfirmed() called with: e = [" + e + "]");
                if (isInsideView(textView, (int) e.getRawX(), (int) e.getRawY())) {
                    openFontSetPage();
                } else if (isInsideView(previewImage, (int) e.getRawX(), (int) e.getRawY())) {
                    SelectMediaActivity.selectImg(NiHongActivity.this, 167);
                    ToastUtils.show("选择图片");
                }
                return super.onSingleTapConfirmed(e);
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                Log.d("NiHongActivity", "onDoubleTap() called with: e = [" + e + "]");
                // recorder is assigned here before requestCapture, which is what lets the code-11
                // branch of onActivityResult use it.
                recorder = RecordHelper.getInstance();
                // Toggles recording: a running recording is stopped and saved, otherwise capture
                // permission is requested.
                if (recorder.isRecording()) {
                    recorder.stop();
                    saveRecording();
                } else {
                    recorder.requestCapture(NiHongActivity.this);
                }
                // Returning true consumes the double tap.
                return true;
            }
        });
    }

    @Override
    public void initView() {
        previewImage = findViewById(R.id.previewImage);
        animLayout = findViewById(R.id.anim_layout);
        textView = findViewById(R.id.textView);
        showUsageTip();
    }

    public final void showUsageTip() {
        new AlertDialog.Builder(this)
                .setTitle("使用说明")
                .setMessage("单击文字或图片更换内容，双击开始制作，再次双击停止。")
                .setPositiveButton("知道了", null)
                .show();
    }

    public final void openFontSetPage() {
        Intent intent = new Intent(this, FontSetActivity.class);
        // The style is built once from the text view's current text, white colour, current pixel
        // size and regular weight. It is then reused, so later edits start from the last result.
        if (style == null) {
            style = new StyleEntity(textView.getText().toString());
            style.setFontColor("#FFFFFF");
            style.setFontSize((int) textView.getTextSize());
            style.setBold(false);
        }
        intent.putExtra("entity", style);
        startActivityForResult(intent, 123);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 11) {
            if (resultCode == RESULT_OK) {
                recorder.onCaptureResult(resultCode, data);
                // prepare gets false, so no audio is recorded here. Music is added afterwards in
                // saveRecording.
                recorder.prepare(this, false, new Handler());
                // Start is immediate and animateText runs right after, so the recording covers the
                // whole effect.
                recorder.getRecorder().start();

                recorder.setRecording(true);
                animateText();
            }
        } else if (requestCode == 167 && resultCode == RESULT_OK) {
            // The picked path goes to convertMedia, which replaces the background only if
            // conversion succeeds.
            convertMedia(SelectMediaActivity.obtainRs(data));
        } else if (requestCode == 123 && resultCode == RESULT_OK) {
            // The returned style replaces the stored one and is applied to the text view.
            style = (StyleEntity) data.getSerializableExtra("entity");
            AddTextAdapter.setTvStyle(style, textView);
        }
    }

    public final void animateText() {
        // Duration and the animating flag are set before the text is assigned again, so that
        // assignment runs under the new settings.
        textView.setDuration(charDelayMs);
        textView.setAnimating(true);
        textView.setText(textView.getText());

        // The AnimBaiYeChuang animation on animLayout runs for a fixed 1500 ms, regardless of text
        // length.
        AnimBaiYeChuang animator = new AnimBaiYeChuang(animLayout);
        animator.startAnimation(1500L);

        ObjectAnimator animator1 = ObjectAnimator.ofFloat(previewImage, "scaleX", 1.0f, 1.4f);
        ObjectAnimator animator2 = ObjectAnimator.ofFloat(previewImage, "scaleY", 1.0f, 1.4f);
        AnimatorSet animatorSet = new AnimatorSet();    //组合动画
        // The zoom lasts as long as the text takes to appear: 10 characters at 250 ms give 2500
        // ms, scaling the image from 1.0 to 1.4 on both axes.
        animatorSet.setDuration(charDelayMs * textView.getText().length());
        animatorSet.playTogether(animator1, animator2);
        animatorSet.start();
    }

    public final void convertMedia(String path) {
        Observable.create((ObservableOnSubscribe<Object>) emitter -> {
            String output = DownloadPathUtils.outputPath("jpg");
            // matches requires the whole path to fit, so this is a case-insensitive ends-with
            // check. "a/B.MP4" gets an mp4 output, while "a/b.mp4.jpg" gets a jpg.
            if (path.matches("(?i).*\\.mp4")) {
                output = DownloadPathUtils.outputPath("mp4");
            }
            // FFmpeg applies saturation factor 3, and the code treats return code 0 as success.
            int i = com.arthenica.mobileffmpeg.FFmpeg.execute(FilterCommands.saturation(path, "3", output));
            // Both a zero return code and a non-empty output file are required. Otherwise the
            // error goes to BaseObserver and the background stays unchanged.
            if (new File(output).length() > 0 && i == 0) {
                emitter.onNext(output);
                emitter.onComplete();
            } else {
                emitter.onError(new Exception("出错了"));
            }
        }).compose(LifecycleUtils.bindLifecycle(this)).subscribe(new BaseObserver<String>(this) {
            @Override
            public void onSuccess(String s) {
                // bgImageUrl now holds a local path, which onDestroy later deletes.
                bgImageUrl = s;
                previewImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                loadBackground();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (recorder != null) {
            recorder.stop();
            recorder = null;
        }
        // Only a local path, one not starting with http, is deleted, so the initial remote address
        // is left alone.
        if (!bgImageUrl.startsWith("http") && new File(bgImageUrl).exists()) {
            new File(bgImageUrl).delete();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // All touches go through the detector, and its result decides whether the event is
        // consumed.
        return gestureDetector.onTouchEvent(event);
    }

    public final void saveRecording() {
        if (recorder != null) {
            File file = recorder.stop();
            // This uses the same 100-byte threshold as the screen-recording page. A null, missing
            // or smaller file shows the error dialog.
            if (file == null || !file.exists() || file.length() < 100) {
                showRecordError();
                return;
            }

            Observable.create((ObservableOnSubscribe<Object>) emitter -> {
                File bgmFile = new File(getExternalFilesDir(Environment.DIRECTORY_MUSIC), "bgm.m4a");
                // The raw recording is the result if no music is available or merging produces
                // nothing.
                String outputPath = file.getAbsolutePath();
                // Music is used only when the file fetched by downloadBgm exists and is over 10
                // bytes.
                if (bgmFile.exists() && bgmFile.length() > 10) {
                    String output = DownloadPathUtils.outputPath();
                    com.arthenica.mobileffmpeg.FFmpeg.execute(FilterCommands.mergeAudioCommand(file.getAbsolutePath(), bgmFile.getAbsolutePath(), output));
                    // Success is judged by the merged file having bytes. Only then is the raw
                    // recording deleted and the merged path returned.
                    if (!TextUtils.isEmpty(output) && new File(output).length() > 0) {
                        file.delete();
                        outputPath = output;
                    }
                }
                emitter.onNext(outputPath);
                emitter.onComplete();
            }).compose(LifecycleUtils.bindLifecycle(this)).subscribe(new BaseObserver<String>(this) {
                @Override
                public void onSuccess(String s) {
                    showSaveDialog(s);
                }
            });
        }
    }

    public final void loadBackground() {
        // Glide loads either the remote default or a local converted file, since bgImageUrl holds
        // one or the other.
        Glide.with(this).load(bgImageUrl).into(previewImage);
    }

    public final void showRecordError() {
        new AlertDialog.Builder(this)
                .setTitle("提示")
                .setMessage("录制屏幕出错了，返回到首页再次进入试试，尤其是OPPO手机")
                .setPositiveButton("知道了", (dialog, which) -> {
                    setResult(0);
                    finish();
                })
                .show();
    }

    public final void showSaveDialog(String path) {
        // The file is scanned first so the gallery lists it.
        MediaScannerConnection.scanFile(getApplicationContext(), new String[]{path}, null, null);
        new AlertDialog.Builder(this)
                .setTitle("提示")
                .setMessage("屏幕录制完毕，已合成默认音乐，视频保存位置：" + FileDownloader.formatPath(path))
                .setPositiveButton("播放", (dialog, which) -> {
                    VideoPlayer2.play(this, new File(path).getName(), path);
                    finish();
                })
                .setNegativeButton("取消", (dialog, which) -> {
                    finish();
                })
                .show();
    }

    @Override
    public void handleIntent(Intent intent) {

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_ni_hong;
    }

    @Override
    public FragmentPresenter createPresenter() {
        return null;
    }


    /**
     * Tests against the view's on-screen rectangle with inclusive edges. A view at (100, 200)
     * measuring 300 × 50 accepts x from 100 to 400 and y from 200 to 250. Measured size is used,
     * so a view not yet measured is 0 × 0 and matches only at its corner.
     */
    public boolean isInsideView(View view, int x, int y) {
        int[] location = new int[2];
        //获取控件在屏幕中的位置，返回的数组分别为控件左顶点的 x、y 的值
        view.getLocationOnScreen(location);
        int left = location[0];
        int top = location[1];
        int right = left + view.getMeasuredWidth();
        int bottom = top + view.getMeasuredHeight();
        return y >= top && y <= bottom && x >= left
                && x <= right;
    }
}
