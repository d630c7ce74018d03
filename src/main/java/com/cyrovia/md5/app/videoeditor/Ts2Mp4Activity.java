/*
 * Converts a chosen video file, expected to be a .ts stream, into an .mp4 in the download
 * directory using mobile-ffmpeg. The source path comes either from the launching intent, in which
 * case initData starts the conversion at once, or from a file chooser opened with request code
 * 166, after which the action button starts it. handleAction builds the output name and runs the
 * convert command. It then passes a Bundle of source path, exit code and result path to
 * CommandExecutor.handleResult while a progress dialog covers the run.
 */
package com.cyrovia.md5.app.videoeditor;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.pellarex.baselib.rx.LifecycleUtils;
import com.arthenica.mobileffmpeg.FFmpeg;
import com.cyrovia.md5.util.FileDownloader;
import com.cyrovia.md5.util.ProgressDialogUtil;
import com.pellarex.baselib.util.ToastUtils;
import com.cyrovia.md5.util.FilterCommands;
import com.cyrovia.md5.util.DownloadPathUtils;
import com.cyrovia.md5.util.CommandExecutor;

import com.android.approval.file_choose.FileChooserActivity;
import com.pellarex.baselib.base.BaseActivity;
import com.cyrovia.md5.R;
import com.trello.rxlifecycle3.android.ActivityEvent;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.disposables.Disposable;

import java.io.File;

public class Ts2Mp4Activity extends BaseActivity {


    public String filePath;
    public TextView pathText;
    public View actionButton;

    @Override
    public void initListener() {
        actionButton.setOnClickListener(v -> {
            handleAction();
        });

    }

    @Override
    public void handleIntent(Intent intent) {
        // An empty or missing extra leaves filePath as it was, so initData falls back to the
        // picker.
        String filePath = intent.getStringExtra("filePath");
        if (!TextUtils.isEmpty(filePath)){
            this.filePath = filePath;
        }
    }

    @Override
    public void initView() {
        Button downLoad = findViewById(R.id.btn_download);
        pathText = findViewById(R.id.text_path);
        actionButton = findViewById(R.id.action_button);
    }

    @Override
    public void initData() {
        if (TextUtils.isEmpty(filePath)){
            ToastUtils.showLong("选择ts文件");
            FileDownloader.pickFile(this, 166);
        }else {
            pathText.setVisibility(View.VISIBLE);
            pathText.setText("文件路径:\n"+filePath);
            findViewById(R.id.action_button).setEnabled(true);
            handleAction();
        }
    }

    public void handleAction() {
        // The conversion runs inside this lambda when subscribed. The chain is disposed on
        // DESTROY, and doFinally dismisses the dialog on completion, error or disposal.
        Observable.create((ObservableEmitter<Bundle> emitter) -> {

            String inFilePath = this.filePath;
            Bundle bundle = new Bundle();
            bundle.putString("srcVideo", inFilePath);

            // Progress watching is set up on the same bundle with the input's duration before
            // FFmpeg.execute starts.
            CommandExecutor.watchProgress(emitter, bundle, FilterCommands.getDuration(inFilePath));

            String parentDir = DownloadPathUtils.getDownloadDir();
            File file1 = new File(inFilePath);
            String fileName = file1.getName();
            // Swaps a .ts suffix in any letter case for .mp4 (clip.TS becomes clip.mp4) and
            // appends .mp4 to any other name (clip.mkv becomes clip.mkv.mp4).
            if (fileName.toLowerCase().endsWith(".ts")){
                fileName = fileName.substring(0,fileName.length()-3)+".mp4";
            }else {
                fileName = fileName+".mp4";
            }
            File file = new File(parentDir,fileName);
            String outFilePath = file
                    .getAbsolutePath();
            int exeRs = FFmpeg.execute(FilterCommands.buildConvertCommand(new String[]{inFilePath}, outFilePath));
            bundle.putInt("exeRs", exeRs);
            bundle.putString("rsVideo", outFilePath);

            emitter.onNext(bundle);
            emitter.onComplete();
        }).compose(LifecycleUtils.bindUntilEvent(this, ActivityEvent.DESTROY)).doFinally(() -> {
            ProgressDialogUtil.dismiss();
        }).doOnSubscribe((Disposable disposable) -> {
            ProgressDialogUtil.showDialog(this);
        }).subscribe((Bundle bundle) -> {
            CommandExecutor.handleResult(bundle);
        }, (Throwable throwable) -> {
            ToastUtils.showLong("转换失败");
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful pick for request 166 is kept; a cancel or any other result closes the
        // activity. A picked file waits for the button instead of converting at once.
        if (requestCode == 166 && resultCode == RESULT_OK){
            filePath = FileChooserActivity.obtainResult(data).path;
            pathText.setVisibility(View.VISIBLE);
            pathText.setText("文件路径:\n"+filePath);
            findViewById(R.id.action_button).setEnabled(true);

        }else {
            finish();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_ts2mp4;
    }
}
