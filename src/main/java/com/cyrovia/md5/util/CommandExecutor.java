package com.cyrovia.md5.util;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;

import com.arthenica.mobileffmpeg.Config;
import com.arthenica.mobileffmpeg.FFmpeg;
import com.cyrovia.md5.APP;
import com.cyrovia.md5.app.videoeditor.EditorResultActivity;
import com.pellarex.baselib.util.ToastUtils;

import java.text.DecimalFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import io.reactivex.ObservableEmitter;

/**
 * Runs an editor job's FFmpeg commands with progress, and shows what the job emits. The job runs
 * in an Observable on an io thread (the callers' LifecycleUtils), its emissions reach handleResult
 * on the main thread.
 */
public class CommandExecutor {

    private static final Pattern DURATION = Pattern.compile("Duration: (\\d+):(\\d+):(\\d+(?:\\.\\d+)?)");

    /**
     * From now until the next watch, each statistics report of the runner goes to the emitter as a
     * progress bundle: srcVideo and percent (time against duration in ms, "0.##", below 100).
     * Each report is a bundle of its own, so the job's result bundle never doubles as progress.
     */
    public static void watchProgress(ObservableEmitter<Bundle> emitter, Bundle bundle, long duration) {
        final String srcVideo = bundle.getString("srcVideo");
        Config.resetStatistics();
        Config.enableStatisticsCallback(statistics -> {
            int time = statistics.getTime();
            if (duration > 0 && time < duration && !emitter.isDisposed()) {
                Bundle progress = new Bundle();
                progress.putString("srcVideo", srcVideo);
                progress.putString("percent", new DecimalFormat("0.##").format(time * 100F / duration));
                emitter.onNext(progress);
            }
        });
    }

    /**
     * Runs command (e.g. FilterCommands.probeCommand) through the runner and puts its exit code in
     * bundle as exeRs; then watches progress for the job's next commands against the input's
     * duration as ffmpeg reported it.
     */
    public static void execute(ObservableEmitter<Bundle> emitter, Bundle bundle, String command) {
        int rs = FFmpeg.execute(command);
        bundle.putInt("exeRs", rs);
        long duration = 0;
        Matcher m = DURATION.matcher(Config.getLastCommandOutput());
        if (rs == 0 && m.find()) {
            duration = (long) ((Long.parseLong(m.group(1)) * 3600 + Long.parseLong(m.group(2)) * 60
                    + Double.parseDouble(m.group(3))) * 1000);
        }
        watchProgress(emitter, bundle, duration);
    }

    /**
     * One emission of an editor job. A bundle with rsVideo or rsAudio is the result: exeRs 0 opens
     * EditorResultActivity with the bundle as extras, any other code tells the user it failed. A
     * bundle without them is progress, and its percent goes into the progress dialog.
     */
    public static void handleResult(Bundle bundle) {
        if (bundle == null) {
            ToastUtils.show("处理失败,换个文件试试");
            return;
        }
        if (bundle.containsKey("rsVideo") || bundle.containsKey("rsAudio")) {
            if (bundle.getInt("exeRs", -1) == 0) {
                Intent intent = new Intent(APP.context, EditorResultActivity.class);
                intent.putExtras(bundle);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                APP.context.startActivity(intent);
            } else {
                ToastUtils.show("处理失败,换个文件试试");
            }
            return;
        }
        String percent = bundle.getString("percent");
        ProgressDialog dialog = ProgressDialogUtil.getDialog();
        if (dialog != null && percent != null) {
            dialog.setMessage("正在处理..." + percent + "%");
        }
    }
}
