/*
 * Converts a user-picked AAC audio file to MP3 with FFmpeg, reusing the select-and-submit flow of
 * CutVideoActivity. selectFile opens an audio picker, onFilePathReady unlocks the submit button,
 * and handleAction runs the conversion inside an Observable while a progress dialog is shown. When
 * the conversion finishes, a Bundle with the source path, output path and exit code goes to
 * CommandExecutor.handleResult.
 */
package com.cyrovia.md5.app.videoeditor;

import android.os.Bundle;
import android.view.View;

import com.pellarex.baselib.rx.LifecycleUtils;
import com.cyrovia.md5.util.ProgressDialogUtil;
import com.pellarex.baselib.util.ToastUtils;
import com.cyrovia.md5.util.CommandExecutor;
import com.cyrovia.md5.util.DownloadPathUtils;
import com.cyrovia.md5.util.FilterCommands;
import com.arthenica.mobileffmpeg.FFmpeg;

import com.cyrovia.md5.R;
import com.cyrovia.md5.app.select.SelectMediaActivity;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;

public class AacToMp3Activity extends CutVideoActivity {
    @Override
    public void handleAction() {

        // The bundle is created outside the emitter lambda, so the same instance is filled and
        // then emitted. Each call of handleAction gets a new bundle.
        Bundle bundle = new Bundle();
        Observable.create((ObservableOnSubscribe<Bundle>) emitter -> {
            String srcPath = getFilePath();
            bundle.putString("srcAudio", srcPath);
            // Progress watching is set up before FFmpeg.execute, because run returns only with the
            // exit result.
            CommandExecutor.watchProgress(emitter, bundle, FilterCommands.getDuration(srcPath));
            String saveRs = DownloadPathUtils.outputPath("mp3");
            int rs = FFmpeg.execute(FilterCommands.aacToMp3Cmd(srcPath, saveRs));
            bundle.putString("rsAudio", saveRs);
            // FFmpeg.execute's return code travels under "exeRs", where handleResult can read it.
            bundle.putInt("exeRs", rs);
            emitter.onNext(bundle);
            emitter.onComplete();
        })
                .compose(LifecycleUtils.bind(this))
                .doFinally(() -> ProgressDialogUtil.dismiss())
                .doOnSubscribe(disposable -> ProgressDialogUtil.showDialog(AacToMp3Activity.this))
                .subscribe(rs -> {
                    CommandExecutor.handleResult(rs);
                });
    }

    @Override
    public void selectFile() {
        // The toast asks for an AAC-coded file (m4a or mp4). The picker answers with request code
        // 101 and filters on the "m4a" type.
        ToastUtils.showLong("选择aac编码文件(m4a或mp4)");
        SelectMediaActivity.selectAudio(this, 101, "m4a");
    }

    @Override
    public void onFilePathReady(int requestCode, String path) {
        findViewById(R.id.tv_info).setVisibility(View.VISIBLE);
        findViewById(R.id.btn_submit).setEnabled(true);
    }
}
