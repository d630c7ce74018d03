/*
 * Runs an FFmpeg denoise filter over the video picked through CutVideoActivity's flow.
 * onFilePathReady only enables the submit button. handleAction then shows a progress dialog, with
 * the stream bound to the activity until DESTROY. It builds the command from getFilePath and
 * writes to a new output path. The source path, result path and exit code are then sent in a
 * Bundle to CommandExecutor.handleResult.
 */
package com.cyrovia.md5.app.videoeditor;

import android.os.Bundle;

import com.pellarex.baselib.net.BaseObserver;
import com.pellarex.baselib.rx.LifecycleUtils;
import com.cyrovia.md5.util.ProgressDialogUtil;
import com.cyrovia.md5.util.CommandExecutor;
import com.cyrovia.md5.util.DownloadPathUtils;
import com.cyrovia.md5.util.FilterCommands;
import com.arthenica.mobileffmpeg.FFmpeg;

import com.cyrovia.md5.R;
import com.trello.rxlifecycle3.android.ActivityEvent;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;

public class DenoiseActivity extends CutVideoActivity {
    @Override
    public void onFilePathReady(int requestCode, String filePath) {
        findViewById(R.id.btn_submit).setEnabled(true);
    }

    @Override
    public void handleAction() {
        Observable.create((ObservableOnSubscribe<Bundle>) (emitter) -> {
            String path = getFilePath();
            Bundle bundle = new Bundle();
            bundle.putString("srcVideo", path);
            // Set up before FFmpeg.execute, which blocks until it returns an exit value.
            CommandExecutor.watchProgress(emitter, bundle, FilterCommands.getDuration(path));
            // outputPath is inherited state and is replaced with a new file path on each run.
            outputPath = DownloadPathUtils.outputPath();
            int rs = FFmpeg.execute(FilterCommands.denoiseCmd(path, outputPath));
            bundle.putString("srcVideo", path);
            bundle.putString("rsVideo", outputPath);
            // The FFmpeg return code is passed as "exeRs" so handleResult can tell how the command
            // ended.
            bundle.putInt("exeRs", rs);
            emitter.onNext(bundle);
            emitter.onComplete();
        })
                .compose(LifecycleUtils.bind(this, ActivityEvent.DESTROY))
                .doOnSubscribe(disposable -> ProgressDialogUtil.showDialog(DenoiseActivity.this, "正在处理..."))
                .doFinally(() -> ProgressDialogUtil.dismiss())
                .subscribe(new BaseObserver<Bundle>(null) {
                    @Override
                    public void onSuccess(Bundle rs) {
                        CommandExecutor.handleResult(rs);
                    }
                });
    }


}
