/*
 * Converts a picked MP4 into a .ts file with FFmpeg, reusing CutVideoActivity for file picking and
 * overriding only the action and the ready state.
 */
package com.cyrovia.md5.app.videoeditor;

import android.os.Bundle;
import android.view.View;

import com.pellarex.baselib.rx.LifecycleUtils;
import com.cyrovia.md5.util.CommandExecutor;
import com.cyrovia.md5.util.DownloadPathUtils;
import com.cyrovia.md5.util.FilterCommands;
import com.cyrovia.md5.util.ProgressDialogUtil;
import com.cyrovia.md5.R;

import com.trello.rxlifecycle3.android.ActivityEvent;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;

/**
 * mp4转ts
 */
public class Mp4ToTsActivity extends CutVideoActivity {

    @Override
    public void handleAction() {
        Observable.create((ObservableOnSubscribe<Bundle>) e -> {
            // A fresh bundle per run carries the source path, FFmpeg return code and output path
            // to CommandExecutor.handleResult. watchProgress takes the full source duration as its
            // total.
            Bundle bundle = new Bundle();
            String src = getFilePath();
            bundle.putString("srcVideo", src);
            long duration = FilterCommands.getDuration(src);
            CommandExecutor.watchProgress(e, bundle, duration);
            String out = DownloadPathUtils.outputPath("ts");
            String cmd = FilterCommands.mp4ToTs(src, out);
            int code = com.arthenica.mobileffmpeg.FFmpeg.execute(cmd);
            bundle.putInt("exeRs", code);
            bundle.putString("rsVideo", out);
            e.onNext(bundle);
            e.onComplete();
        }).compose(LifecycleUtils.bindUntilEvent(this, ActivityEvent.DESTROY))
                .doFinally(() -> ProgressDialogUtil.dismiss())
                .doOnSubscribe(disposable -> ProgressDialogUtil.showDialog(this))
                .subscribe(b -> CommandExecutor.handleResult(b));
    }

    /**
     * Once a file is chosen, shows the save layout and enables the save button.
     */
    @Override
    public void onFilePathReady(int state, String content) {
        findViewById(R.id.btnSaveLayout).setVisibility(View.VISIBLE);
        findViewById(R.id.btnSave).setEnabled(true);
    }

}
