/*
 * Turns a picked video into a GIF with FFmpeg, starting at a whole-second offset typed by the
 * user. initData opens the video picker at once. A successful pick stores videoPath and reveals
 * the path label, tip and enabled convert button, while any other result closes the screen.
 * Convert runs handleAction, which builds the command, runs it behind a progress dialog and passes
 * the result bundle to CommandExecutor.handleResult.
 */
package com.cyrovia.md5.app.videoeditor;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.pellarex.baselib.rx.LifecycleUtils;
import com.cyrovia.md5.util.CommandExecutor;
import com.cyrovia.md5.util.DownloadPathUtils;
import com.cyrovia.md5.util.FilterCommands;
import com.cyrovia.md5.util.ProgressDialogUtil;
import com.pellarex.baselib.util.ToastUtils;
import com.pellarex.baselib.base.BaseActivity;
import com.cyrovia.md5.R;

import com.cyrovia.md5.app.select.SelectMediaActivity;
import com.trello.rxlifecycle3.android.ActivityEvent;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;

public class Mp4ToGifActivity extends BaseActivity {
    public EditText inputTime;
    public TextView pathLabel;
    public View convertButton;

    /**
     * Set only from a successful pick with request code 102.
     */
    public String videoPath;

    @Override
    public int getLayoutId() {
        return R.layout.activity_mp4_to_gif;
    }

    @Override
    public void handleIntent(Intent data) {
    }

    @Override
    public void initData() {
        ToastUtils.show("选择视频文件");
        SelectMediaActivity.selectVideo(this, 102);
    }

    public void handleAction() {
        String time = this.inputTime.getText().toString();
        int startTime = 0;
        // Only plain digits count, so empty text, decimals such as 1.5 or a sign fall back to 0.
        // The value is then multiplied by 1000: "5" gives 5000.
        if (!TextUtils.isEmpty(time) && TextUtils.isDigitsOnly(time)) {
            startTime = Integer.valueOf(time);
        }
        final int start = startTime * 1000;
        final Bundle bundle = new Bundle();
        Observable.create((ObservableOnSubscribe<Bundle>) e -> {
            String src = videoPath;
            String out = DownloadPathUtils.outputPath("gif");
            bundle.putString("srcVideo", src);
            long duration = FilterCommands.getDuration(src);
            // Remaining length after the start offset: a duration of 20000 with start 5000 leaves
            // 15000.
            long length = duration - start;
            CommandExecutor.watchProgress(e, bundle, length);
            // The same length drives the progress binding and the length passed to videoToGif,
            // starting from the entered start time.
            String cmd = FilterCommands.videoToGif(src, start, (int) length, out);
            int ret = com.arthenica.mobileffmpeg.FFmpeg.execute(cmd);
            bundle.putInt("exeRs", ret);
            bundle.putString("rsVideo", out);
            e.onNext(bundle);
            e.onComplete();
        }).compose(LifecycleUtils.bindUntilEvent(this, ActivityEvent.DESTROY))
                .doFinally(() -> ProgressDialogUtil.dismiss())
                .doOnSubscribe(disposable -> ProgressDialogUtil.showDialog(this))
                .subscribe(b -> CommandExecutor.handleResult(b));
    }

    @Override
    public void initListener() {
        convertButton.setOnClickListener(v -> Mp4ToGifActivity.this.handleAction());
    }

    @Override
    public void initView() {
        this.inputTime = findViewById(R.id.inputTime);
        this.pathLabel = findViewById(R.id.btnSaveLayout);
        this.convertButton = findViewById(R.id.btnSave);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 102 && resultCode == Activity.RESULT_OK) {
            videoPath = SelectMediaActivity.obtainRs(data);
            pathLabel.setVisibility(View.VISIBLE);
            pathLabel.setText("文件路径:\n" + videoPath);
            findViewById(R.id.btnSaveLayout).setVisibility(View.VISIBLE);
            findViewById(R.id.tipLay).setVisibility(View.VISIBLE);
            findViewById(R.id.btnSave).setEnabled(true);
        } else {
            finish();
        }
    }

}
