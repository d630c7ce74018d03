package com.cyrovia.md5.app.videoeditor;

import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.arthenica.mobileffmpeg.FFmpeg;
import com.pellarex.baselib.rx.LifecycleUtils;
import com.toolkit.app.reward.DialogHelper;
import com.pellarex.baselib.util.DensityUtil;
import com.cyrovia.md5.util.ProgressDialogUtil;
import com.cyrovia.md5.util.FileDownloader;
import com.pellarex.baselib.util.ToastUtils;
import com.cyrovia.md5.util.CommandExecutor;
import com.cyrovia.md5.util.DownloadPathUtils;
import com.cyrovia.md5.util.FilterCommands;

import com.cyrovia.md5.APP;
import com.cyrovia.md5.R;
import com.trello.rxlifecycle3.android.ActivityEvent;

import io.reactivex.functions.Consumer;
import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;

import java.io.File;

/**
 * Enlarges a video's file size by a factor of 1 to 10 chosen on the seek bar, with a size estimate
 * shown before running.
 */
public class RestoreActivity extends CutVideoActivity {
    public SeekBar progressBar;
    public TextView sizeInfoView;

    @Override
    public void handleAction() {
        // Read once when the action starts, so moving the bar afterwards doesn't change this run.
        final int process = progressBar.getProgress();

        final Bundle data = new Bundle();

        Observable.create((ObservableOnSubscribe<Bundle>) e -> {
            String sourceFile = getFilePath();
            // srcVideo is set before progress reporting starts; rsVideo and exeRs are added to the
            // same Bundle for the final emission.
            data.putString("srcVideo", sourceFile);
            long totalDuration = FilterCommands.getDuration(sourceFile);
            CommandExecutor.watchProgress(e, data, totalDuration);
            String file = DownloadPathUtils.outputPath();
            // The bar value divided by 10 is the factor, e.g. 25 gives 2.5.
            String command = FilterCommands.buildRestoreCommand(sourceFile, file, process / 10F);
            int rs = FFmpeg.execute(command);
            data.putString("rsVideo", file);
            data.putInt("exeRs", rs);
            // 发送处理结果
            e.onNext(data);
            e.onComplete();
        }).compose(LifecycleUtils.bindUntilEvent(this, ActivityEvent.DESTROY))
                .doFinally(ProgressDialogUtil::dismiss)
                .doOnSubscribe(xx -> ProgressDialogUtil.showDialog(this))
                .subscribe((Consumer<Bundle>) CommandExecutor::handleResult);
    }

    public final void initSeekBar() {
        // The estimate and the button label below both assume the starting value of 20, i.e. a
        // factor of 2.
        updateSizeInfo(20);
        progressBar = (SeekBar) findViewById(R.id.seek_bar);
        progressBar.setVisibility(View.VISIBLE);
        progressBar.setProgress(20);
        progressBar.setMax(100);
        SeekBar.OnSeekBarChangeListener listener = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags are clamped to 10..100. The setProgress call below comes back
                // with fromUser false, so it doesn't recurse.
                if (fromUser) {
                    if (progress < 10) {
                        progress = 10;
                    } else if (progress >= 100) {
                        progress = 100;
                    }
                    seekBar.setProgress(progress);
                    updateSizeInfo(progress);
                    Button button = findViewById(R.id.tv_done);
                    // Integer division, so 25 shows "增大2倍" while the command uses 2.5.
                    button.setText("增大" + (progress / 10) + "倍");
                }

            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        };

        progressBar.setOnSeekBarChangeListener(listener);
        Button button = findViewById(R.id.tv_done);
        button.setText("增大2倍");
        button.setEnabled(true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.restore, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.help) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this)
                    .setTitle("说明")
                    .setMessage("增大比例说明：100%增大10倍")
                    .setPositiveButton("知道了", null);
            new DialogHelper().decorate(builder, this);
            builder.show();

        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRestart() {
        super.onRestart();
        ToastUtils.show("拖动进度条调整增大比例");
    }

    public final void updateSizeInfo(int progress) {
        String filePath = getFilePath();
        // The label is created once and added to layout_controls; later calls only change its
        // text.
        if (sizeInfoView == null) {
            LinearLayout ctrlLayout = findViewById(R.id.layout_controls);
            sizeInfoView = new TextView(this);
            sizeInfoView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            sizeInfoView.setTextColor(Color.GRAY);
            sizeInfoView.setGravity(Gravity.CENTER);
            sizeInfoView.setPadding(0, DensityUtil.dp2px(APP.context, 8), 0, 0);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            ctrlLayout.addView(sizeInfoView, params);
        }

        File file = new File(filePath);
        String size = FileDownloader.formatSize(file.length());
        // The estimate scales the source size by the factor, e.g. 10 MB at 25 gives about 25 MB. A
        // missing file has length 0, so both sizes show 0.
        float newSize = file.length() * 1F * progress / 10;
        String newSizeStr = FileDownloader.formatSize((long) newSize);
        sizeInfoView.setText("原文件大小：" + size + "  调整后大小约为：" + newSizeStr);
    }

    @Override
    public void onFilePathReady(int duration, String path) {
        // The seek bar and size estimate need the source path, so they are set up only once the
        // source is ready.
        initSeekBar();
        findViewById(R.id.tv_result).setVisibility(View.VISIBLE);
    }
}
