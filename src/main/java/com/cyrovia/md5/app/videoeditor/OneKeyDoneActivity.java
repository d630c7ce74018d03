package com.cyrovia.md5.app.videoeditor;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.arthenica.mobileffmpeg.FFmpeg;
import com.pellarex.baselib.net.BaseObserver;
import com.pellarex.baselib.rx.LifecycleUtils;
import com.cyrovia.md5.util.ChannelUtil;
import com.cyrovia.md5.util.ProgressDialogUtil;
import com.cyrovia.md5.util.FileDownloader;
import com.pellarex.baselib.util.ToastUtils;
import com.cyrovia.md5.app.vip.VipChecker;
import com.cyrovia.md5.util.DownloadPathUtils;
import com.cyrovia.md5.util.FilterCommands;

import com.arthenica.mobileffmpeg.Config;
import com.cyrovia.md5.APP;
import com.cyrovia.md5.R;
import com.cyrovia.md5.app.select.SelectMediaActivity;
import com.trello.rxlifecycle3.android.ActivityEvent;
import com.umeng.analytics.MobclickAgent;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Applies one trim, crop and bitrate recipe to each selected video in turn, then shows progress
 * and a final result screen.
 */
public class OneKeyDoneActivity extends BaseActivity {

    public TextView resultText, hintText, brightnessLabel;
    public EditText ratioEdit, brightnessEdit, bitrateEdit, volumeEdit;
    public CheckBox brightnessCheck, flipCheck, keepAudioCheck;
    /**
     * Both ratios are always set from the same field, so the same amount is cut from the start and
     * the end.
     */
    public float startRatio = 0.5f, endRatio = 0.5f, bitrateScale;
    /**
     * Subtracted from the source width and height to get the output size; both come from one
     * field, e.g. 1080x1920 with 16 gives 1064x1904.
     */
    public int cropWidthPad = 16, cropHeightPad = 16;
    public boolean keepAudio = false;
    public List<String> sourceVideos = new ArrayList<>();
    public boolean vipMode = false;

    /**
     * Sources whose command returned 0, each listed once; this gives the success count on the
     * result screen.
     */
    public List<String> finishedVideos = new ArrayList<>();


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The help dialog appears after the first successful pick of either kind. The flag lives
        // in this activity's private preferences, so it appears only once.
        if (resultCode == RESULT_OK
                && getPreferences(Context.MODE_PRIVATE).getBoolean("isFirst", true)) {
            showHelpDialog();
            getPreferences(Context.MODE_PRIVATE).edit().putBoolean("isFirst", false).commit();
        }

        // 102 is the single pick and appends to the list; 103 is the batch pick and replaces the
        // whole list.
        if (requestCode == 102 && resultCode == RESULT_OK) {
            String path = SelectMediaActivity.obtainRs(data);
            sourceVideos.add(path);
            showSelectedPath(path);
        } else if (requestCode == 103 && resultCode == RESULT_OK) {
            sourceVideos = SelectMediaActivity.obtainList(data);
            if (sourceVideos == null || sourceVideos.size() == 0) {
                finish();
                return;
            }
            resultText.setVisibility(View.VISIBLE);
            resultText.setText("选择了" + sourceVideos.size() + "个视频");
            findViewById(R.id.primary).setEnabled(true);
        }

        // Any result that leaves no videos, including a cancelled picker, closes the screen
        // because there is nothing to process.
        if (sourceVideos == null || sourceVideos.size() == 0) {
            finish();
        }

    }

    public final void showHint() {
        String hint = ChannelUtil.getValue("onekeyHint");
        if (!TextUtils.isEmpty(hint)) {
            hintText.setText("温馨提示:" + hint);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_del_logo);
        bindViews();
        initListener();
        showHint();
        showSelectDialog();
    }

    public final void bindViews() {
        setTitle("一键搬运");
        resultText = findViewById(R.id.tv_result);
        hintText = findViewById(R.id.hint);
        ratioEdit = findViewById(R.id.start_ratio);
        bitrateEdit = findViewById(R.id.bitrate_scale);
        volumeEdit = findViewById(R.id.volume_scale);
        keepAudioCheck = findViewById(R.id.keep_audio);
        brightnessLabel = findViewById(R.id.brightness_desc);
        brightnessCheck = findViewById(R.id.brightness_check);
        brightnessEdit = findViewById(R.id.brightness);
        flipCheck = findViewById(R.id.flip_check);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.editor_sound, menu);
        return true;
    }

    public final void showHelpDialog() {
        new AlertDialog.Builder(this).setTitle("说明").setMessage(
                "1.左右反转勾上\n2.比特率倍数可增大，值越大，处理后的文件越大" +
                        "\n3.裁剪高度越大越好，上下都裁" +
                        "\n4.若处理失败请换个视频"
                        + "，有用户反映剪映处理过的视频无法使用，若更换视频还是无法使用，请联系作者"
                        + "\n5.作者抖音号：100200300；快手号:demo100200300。有软件使用教程，逐渐更新"
                        + "\n6.对于部分视频调整亮度(默认值,范围-1到1)后，可过快手"


        ).setPositiveButton("知道了", null).show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.help) {
            showHelpDialog();
        }

        return super.onOptionsItemSelected(item);
    }

    public final void initListener() {
        findViewById(R.id.primary).setOnClickListener(this::onHandleClick);
        findViewById(R.id.vipCrop).setOnClickListener(this::onHandleClick);
        brightnessCheck.setOnCheckedChangeListener((buttonView, isChecked) -> {
            brightnessEdit.setEnabled(isChecked);
            brightnessLabel.setEnabled(isChecked);

        });

        findViewById(R.id.record_video).setOnClickListener(v -> startActivity(new Intent().setClassName(this, "com.cyrovia.md5.record.EnterRecordActivity")));
    }

    public void openResult(Bundle bundle) {
        Intent intent = new Intent(this, EditorResultActivity.class);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    public final void showSelectDialog() {
        new AlertDialog.Builder(this).setTitle("选择视频")
                .setItems(new String[]{"单个处理", "批量处理"}, (dialog, which) -> {
                    // These request codes must match the ones handled in onActivityResult.
                    if (which == 0) {
                        SelectMediaActivity.selectVideo(this, 102);
                    } else {
                        // The limit of 999 matches the number the toast tells the user.
                        SelectMediaActivity.selectMultiVideo(this, 103, 999);
                        ToastUtils.show("最多可以选择999个视频");
                    }
                }).show();
    }

    public void showSelectedPath(String path) {
        resultText.setVisibility(View.VISIBLE);
        resultText.setText("文件路径:\n" + FileDownloader.formatPath(path));
        findViewById(R.id.primary).setEnabled(true);
    }

    public final void onHandleClick(View v) {
        // Reset on every run so the batch count covers only this run.
        finishedVideos.clear();
        // Both buttons need VIP. The crop button only shows a toast when the user isn't VIP, while
        // the main button opens the upgrade dialog. vipMode selects the command without brightness
        // and flip.
        if (v.getId() == R.id.vipCrop) {
            boolean isVip = new VipChecker().isVip();
            if (!isVip) {
                ToastUtils.show("此功能需要会员");
                return;
            }
            vipMode = true;
        } else {
            boolean isVip = new VipChecker().isVip();
            if (!isVip) {
                new VipChecker().showVipDialog(this);
                return;
            }
            vipMode = false;
        }

        MobclickAgent.onEvent(APP.context, "onekey_handle");

        String ratioStr = ratioEdit.getText().toString();
        String bitrateStr = bitrateEdit.getText().toString();
        String volumeStr = volumeEdit.getText().toString();

        // All three fields are parsed below, so empty input stops here.
        if (TextUtils.isEmpty(ratioStr) || TextUtils.isEmpty(bitrateStr)
                || TextUtils.isEmpty(volumeStr)) {
            ToastUtils.show("内容不可为空");
            return;
        }

        if (brightnessCheck.isChecked()) {
            String brightnessStr = brightnessEdit.getText().toString();
            // Brightness is checked and used only when its box is ticked; a value outside -1..1
            // refuses the run.
            float brightnessValue;
            try {
                brightnessValue = Float.valueOf(brightnessStr);
            } catch (NumberFormatException ex) {
                ToastUtils.show("亮度取值范围为-1到1");
                return;
            }
            if (brightnessValue < -1 || brightnessValue > 1) {
                ToastUtils.show("亮度取值范围为-1到1");
                return;
            }
        }

        startRatio = Float.valueOf(ratioStr);
        endRatio = startRatio;
        bitrateScale = Float.valueOf(bitrateStr);
        cropWidthPad = Integer.valueOf(volumeStr);
        cropHeightPad = cropWidthPad;
        keepAudio = keepAudioCheck.isChecked();


        // Videos are processed one after another in a single emitter, which completes only after
        // the last one.
        Observable.create((ObservableOnSubscribe<Bundle>) e -> {
            for (String srcVideo : sourceVideos) {
                processVideo(e, srcVideo);
            }
            e.onComplete();
        }).compose(LifecycleUtils.bindUntilEvent(this, ActivityEvent.DESTROY))
                .doOnSubscribe(xx -> ProgressDialogUtil.showDialog(this, "正在处理..."))
                .doFinally(() -> {
                    ProgressDialogUtil.dismiss();
                    Config.enableStatisticsCallback(null);
                })
                .subscribe(new BaseObserver<Bundle>(null) {
                    @Override
                    public void onSuccess(Bundle bundle) {
                        // A bundle that carries "rsVideo" is a file's final result; a bundle
                        // without it is a progress update.
                        if (bundle != null) {
                            String srcVideo = bundle.getString("srcVideo");
                            String percent = bundle.getString("percent");
                            String path = bundle.getString("rsVideo");
                            int rs = bundle.getInt("exeRs", -1);

                            int index = -1;
                            if (!TextUtils.isEmpty(srcVideo)) {
                                index = sourceVideos.indexOf(srcVideo);
                            }
                            // exeRs 0 counts as success; contains() stops a repeated result from
                            // being counted twice.
                            if (rs == 0 && !finishedVideos.contains(srcVideo)) {
                                finishedVideos.add(srcVideo);
                            }

                            if (!TextUtils.isEmpty(path)) {
                                MediaScannerConnection.scanFile(getApplicationContext(), new String[]{path}, null, null);
                            }

                            // Only the last source's result opens the result screen; results for
                            // earlier files just update the dialog text.
                            if (path != null && index == sourceVideos.size() - 1) {
                                if (sourceVideos.size() > 1) {
                                    // For batches the bundle also carries the success count, e.g.
                                    // 3 of 4 gives "处理结果3/4".
                                    bundle.putString("batchInfo", String.format("处理结果%d/%d", finishedVideos.size(), sourceVideos.size()));
                                }

                                // With no file done, the run is told as a failure, not shown as a
                                // result.
                                if (finishedVideos.isEmpty()) {
                                    ToastUtils.show(getApplicationContext(), "处理失败,换个文件试试");
                                } else {
                                    if (rs != 0) {
                                        // The last file failed, so its path is no output to show.
                                        bundle.remove("rsVideo");
                                    }
                                    openResult(bundle);
                                }
                            } else {
                                ProgressDialog dialog = ProgressDialogUtil.getDialog();
                                if (dialog != null) {
                                    if (sourceVideos.size() > 1) {
                                        // index is zero-based, so the second of five files shows
                                        // 2/5.
                                        String current = String.format("正在处理（%d/%d）...%s", index + 1, sourceVideos.size(), percent);
                                        dialog.setMessage(current + "%");
                                    } else {
                                        dialog.setMessage("正在处理..." + percent + "%");
                                    }
                                }
                            }

                        } else {
                            ToastUtils.show(getApplicationContext(), "处理失败,换个文件试试");
                        }
                    }
                });

    }

    /**
     * Processes one video and emits into e: progress bundles while the command runs, then one
     * bundle with rsVideo and exeRs. An exception is logged and sent as a failed result with an
     * empty rsVideo, and the loop moves on to the next one.
     */
    public final void processVideo(ObservableEmitter<Bundle> e, String srcVideo) {
        try {

            // A fresh Bundle for each video, shared by that source's progress and result
            // emissions.
            final Bundle data = new Bundle();
            int[] size = FilterCommands.getVideoSize(srcVideo);
            int width = size[0];
            int height = size[1];

            long bitRate = FilterCommands.getBitrate(srcVideo);
            long duration = FilterCommands.getDuration(srcVideo);
            float time = duration / 1000f - endRatio - startRatio;
            // Truncated to int, e.g. 2,000,000 with a scale of 1.5 gives 3,000,000.
            int newBitRate = (int) (bitRate * bitrateScale);

            // 统计处理进度
            Config.resetStatistics();
            Config.enableStatisticsCallback(newStatistics -> {
                int timeInMilliseconds = newStatistics.getTime();
                // Progress is reported only while below the full duration, so it never reaches 100
                // here. 30,000 of 60,000 gives "50", and "0.##" keeps at most two decimals.
                if (timeInMilliseconds < duration) {
                    DecimalFormat df = new DecimalFormat("0.##");
                    String percent = df.format(timeInMilliseconds * 100F / duration);
                    data.putString("srcVideo", srcVideo);
                    data.putString("percent", percent);
                    e.onNext(new Bundle(data));
                }
            });


            String outFile = DownloadPathUtils.outputPath();
            int rs;
            if (vipMode) {
                String command = FilterCommands.buildCommand(srcVideo, width - cropWidthPad, height - cropHeightPad, newBitRate, startRatio, time, keepAudio, outFile);
                rs = FFmpeg.execute(command);
            } else {
                // When the box is not ticked, brightness is passed as "0".
                String brightness = "0";
                if (brightnessCheck.isChecked()) {
                    brightness = brightnessEdit.getText().toString();
                }
                boolean flip = flipCheck.isChecked();
                String command = FilterCommands.buildFullCommand(srcVideo, width - cropWidthPad, height - cropHeightPad, newBitRate, startRatio, time, keepAudio, brightness, outFile, flip);
                rs = FFmpeg.execute(command);
            }

            Config.enableStatisticsCallback(null);
            data.putString("srcVideo", srcVideo);
            data.putString("rsVideo", outFile);
            data.putInt("exeRs", rs);
            // 发送处理结果
            e.onNext(data);
        } catch (Exception ex) {
            ex.printStackTrace();
            Bundle failed = new Bundle();
            failed.putString("srcVideo", srcVideo);
            failed.putString("rsVideo", "");
            failed.putInt("exeRs", -1);
            e.onNext(failed);
        }
    }
}
