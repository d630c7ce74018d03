/*
 * Converts a picked MP3 to AAC in a temporary .m4a file with FFmpeg, reusing the screen flow of
 * CutVideoActivity but replacing its picker, result handling and action. selectFile opens an
 * mp3-only audio picker, onActivityResult stores filePath, onFilePathReady reveals the save
 * button, and handleAction runs the conversion.
 */
package com.cyrovia.md5.app.videoeditor;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.pellarex.baselib.rx.LifecycleUtils;
import com.cyrovia.md5.util.CommandExecutor;
import com.cyrovia.md5.util.FilterCommands;
import com.cyrovia.md5.util.TempFileUtils;
import com.cyrovia.md5.util.ProgressDialogUtil;
import com.pellarex.baselib.util.ToastUtils;
import com.cyrovia.md5.R;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;

import java.io.File;

/**
 * mp3转aac格式
 */
public class Mp3ToAacActivity extends CutVideoActivity {

    @Override
    public void handleAction() {
        final Bundle bundle = new Bundle();
        // The bundle carries the source path, output path and FFmpeg return code to
        // CommandExecutor.handleResult. watchProgress gets the source duration before the blocking
        // execute call, and the progress dialog is shown on subscribe and dismissed in doFinally
        // either way.
        Observable.create((ObservableOnSubscribe<Bundle>) e -> {
            String src = getFilePath();
            bundle.putString("srcAudio", src);
            long total = FilterCommands.getDuration(src);
            CommandExecutor.watchProgress(e, bundle, total);
            File out = TempFileUtils.createFile("m4a");
            String rs = out.getAbsolutePath();
            int code = com.arthenica.mobileffmpeg.FFmpeg.execute(FilterCommands.mp3ToAac(src, rs));
            bundle.putString("rsAudio", rs);
            bundle.putInt("exeRs", code);
            e.onNext(bundle);
            e.onComplete();
        }).compose(LifecycleUtils.bindToLifecycle(this))
                .doFinally(() -> ProgressDialogUtil.dismiss())
                .doOnSubscribe(disposable -> ProgressDialogUtil.showDialog(this))
                .subscribe(b -> CommandExecutor.handleResult(b));
    }

    @SuppressLint("MissingSuperCall")
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 401 && resultCode == Activity.RESULT_OK) {
            filePath = com.cyrovia.md5.app.select.SelectMediaActivity.obtainRs(data);
            handleSelectRs(requestCode);
        }
        // Runs for every result, cancelled or not: without an existing selected file the screen
        // closes. super is deliberately not called.
        if (filePath == null || !new File(filePath).exists()) {
            finish();
        }
    }

    @Override
    public void selectFile() {
        ToastUtils.show("选择音频文件");
        com.cyrovia.md5.app.select.SelectMediaActivity.selectAudio(this, 401, "mp3");
    }

    @Override
    public void onFilePathReady(int state, String content) {
        findViewById(R.id.btnSaveLayout).setVisibility(View.VISIBLE);
        findViewById(R.id.btnSave).setEnabled(true);
    }

}
