package com.cyrovia.md5.app.parse;

import android.app.Activity;

import com.cyrovia.md5.util.FileDownloader;

import io.reactivex.ObservableEmitter;

import java.io.File;
import java.util.TimerTask;

/**
 * Each tick reports how far the download into the file has come ("已下载 42%", or the bytes when
 * the length is unknown); it stops when the file is whole or nobody listens any more.
 */
public class DownloadProgressTask extends TimerTask {
    private final Activity activity;
    private final File file;
    private final long total;
    private final ObservableEmitter<String> emitter;

    public DownloadProgressTask(Activity activity, File file, long total, ObservableEmitter<String> emitter) {
        this.activity = activity;
        this.file = file;
        this.total = total;
        this.emitter = emitter;
    }

    @Override
    public void run() {
        if (emitter.isDisposed() || activity.isFinishing()) {
            cancel();
            return;
        }
        long done = file.length();
        emitter.onNext(total > 0 ? "已下载 " + done * 100 / total + "%" : "已下载 " + FileDownloader.formatSize(done));
        if (total > 0 && done >= total) {
            cancel();
        }
    }
}
