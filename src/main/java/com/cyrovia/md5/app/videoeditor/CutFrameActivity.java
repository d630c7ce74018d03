/*
 * Crops a user-picked video to a rectangle with FFmpeg. onCreate opens the video picker at once.
 * Its result stores filePath, reads the video size and opens SelectCutRectActivity, whose returned
 * x, y, width and height fill the input fields and reveal the rectangle panel. handleAction checks
 * those fields against the stored size, then runs the crop command in an Observable under a
 * progress dialog and passes the result bundle to CommandExecutor.handleResult. If no file path is
 * set after a result returns, the activity closes.
 */
package com.cyrovia.md5.app.videoeditor;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.pellarex.baselib.net.BaseObserver;
import com.pellarex.baselib.rx.LifecycleUtils;
import com.cyrovia.md5.util.ProgressDialogUtil;
import com.pellarex.baselib.util.ToastUtils;
import com.cyrovia.md5.util.CommandExecutor;
import com.cyrovia.md5.util.DownloadPathUtils;
import com.cyrovia.md5.util.FilterCommands;
import com.arthenica.mobileffmpeg.FFmpeg;

import com.cyrovia.md5.R;
import com.cyrovia.md5.app.select.SelectMediaActivity;
import com.trello.rxlifecycle3.android.ActivityEvent;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;

import java.math.BigDecimal;

public class CutFrameActivity extends BaseActivity {
    public TextView pathText;
    public EditText xInput, yInput;
    public EditText heightInput, widthInput;
    public View submitButton;
    public String filePath;
    /**
     * openCutRect sets these from FilterCommands.getVideoSize. handleAction uses them as the crop
     * bounds, so they must be set before a submit.
     */
    public int videoWidth;
    public int videoHeight;
    public String outputPath = "";

    @Override
    public void onCreate(Bundle rx) {
        super.onCreate(rx);
        setContentView(R.layout.activity_cut_frame);
        findViewById(R.id.ll_cut_rect).setVisibility(View.GONE);
        bindViews();
        initListener();
        // Starts the picker right away. initListener must run first, or the click would reach no
        // listener.
        findViewById(R.id.tv_select).performClick();
    }

    public final void bindViews() {
        pathText = findViewById(R.id.tv_info);
        xInput = findViewById(R.id.et_width);
        yInput = findViewById(R.id.et_height);
        heightInput = findViewById(R.id.et_output);
        widthInput = findViewById(R.id.et_duration);
        submitButton = findViewById(R.id.btn_submit);
    }

    public void handleAction(View view) {
        String x = xInput.getText().toString().trim();
        String y = yInput.getText().toString().trim();
        String height = heightInput.getText().toString().trim();
        String width = widthInput.getText().toString().trim();
        // An empty field stops the run with a toast before any number parsing.
        if (TextUtils.isEmpty(x) || TextUtils.isEmpty(y)) {
            ToastUtils.show("坐标不可为空");
            return;
        }
        if (TextUtils.isEmpty(height) || TextUtils.isEmpty(width)) {
            ToastUtils.show("目标宽高度不可为空");
            return;
        }
        int intX = Integer.valueOf(x);
        int intY = Integer.valueOf(y);
        int intWidth = Integer.valueOf(width);
        int intHeight = Integer.valueOf(height);
        // The rectangle must fit inside the frame, edge included. For a 1280-wide video, x 200
        // with width 1100 reaches 1300 and is refused, while width 1080 reaches exactly 1280 and
        // passes. Height is checked the same way against videoHeight.
        if (intX + intWidth > videoWidth) {
            ToastUtils.show("裁剪宽度超过视频宽度");
            return;
        }
        if (intY + intHeight > videoHeight) {
            ToastUtils.show("裁剪高度超过视频高度");
            return;
        }
        // The lambda captures the parsed values, so editing the fields after this point does not
        // change the running command.
        Observable.create((ObservableOnSubscribe<Bundle>) (emitter) -> {
            Bundle bundle = new Bundle();
            bundle.putString("srcVideo", filePath);
            // Set up before the blocking FFmpeg.execute so it is in place for the whole command.
            CommandExecutor.watchProgress(emitter, bundle, FilterCommands.getDuration(filePath));
            outputPath = DownloadPathUtils.outputPath();
            int rs = FFmpeg.execute(FilterCommands.cropCmd(filePath, outputPath, intWidth, intHeight, intX, intY));
            bundle.putString("srcVideo", filePath);
            bundle.putString("rsVideo", outputPath);
            bundle.putInt("exeRs", rs);
            emitter.onNext(bundle);
            emitter.onComplete();
        })
                .compose(LifecycleUtils.bind(this, ActivityEvent.DESTROY))
                .doOnSubscribe(disposable -> ProgressDialogUtil.showDialog(CutFrameActivity.this, "正在处理..."))
                .doFinally(() -> ProgressDialogUtil.dismiss())
                .subscribe(new BaseObserver<Bundle>(null) {
                    @Override
                    public void onSuccess(Bundle rs) {
                        CommandExecutor.handleResult(rs);
                    }
                });
    }

    public final void initListener() {
        findViewById(R.id.tv_select).setOnClickListener(v -> SelectMediaActivity.selectVideo(CutFrameActivity.this, 102));
        submitButton.setOnClickListener(this::handleAction);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 102 is the video picker's request code. On success the chosen path is kept and the
        // crop-area screen is opened.
        if (requestCode == 102 && resultCode == RESULT_OK) {
            filePath = SelectMediaActivity.obtainRs(data);
            onFileSelected(requestCode);
        } else if (requestCode == 131) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    findViewById(R.id.ll_cut_rect).setVisibility(View.VISIBLE);
                    findViewById(R.id.btn_submit).setEnabled(true);

                    int x = data.getIntExtra("x", 0);
                    xInput.setText(x + "");
                    int y = data.getIntExtra("y", 0);
                    yInput.setText(y + "");
                    int width = data.getIntExtra("width", 0);
                    widthInput.setText(width + "");
                    int height = data.getIntExtra("height", 0);
                    heightInput.setText(height + "");
                }

            } else {
                // A cancelled area choice hides the rectangle panel but keeps filePath, so the
                // activity stays open.
                findViewById(R.id.ll_cut_rect).setVisibility(View.GONE);
            }

        }
        // This runs after either branch. Cancelling the first video pick leaves filePath null and
        // closes the screen, while a later cancelled pick keeps the earlier path.
        if (TextUtils.isEmpty(filePath)) {
            finish();
        }
    }

    public void onFileSelected(int reqCode) {
        pathText.setVisibility(View.VISIBLE);
        pathText.setText("文件路径:\n" + filePath);
        openCutRect(reqCode, filePath);
    }

    public void openCutRect(int requestCode, String filePath) {
        Intent intent = new Intent(CutFrameActivity.this, SelectCutRectActivity.class);
        intent.putExtra("title", "选择裁剪区域");
        intent.putExtra("filePath", filePath);
        // The size is read here, before the area screen returns, so the bounds checks in
        // handleAction have values to use.
        int[] videoSize = FilterCommands.getVideoSize(filePath);
        videoWidth = videoSize[0];
        videoHeight = videoSize[1];
        intent.putExtra("vHeight", videoHeight);
        intent.putExtra("vWidth", videoWidth);
        // startActivityForResult returns at once, so the lines below run while the area screen is
        // opening.
        startActivityForResult(intent, 131);
        // duration in seconds, one decimal, rounded down
        float time = FilterCommands.getDuration(filePath) / 1000f;
        // For example, 12345 ms gives 12.345, which is set as "12.3". A duration of zero or less
        // leaves the field untouched.
        if (time > 0) {
            BigDecimal decimal = new BigDecimal(time);
            yInput.setText(decimal.setScale(1, BigDecimal.ROUND_DOWN) + "");
        }
    }
}
