package com.cyrovia.md5.app.m3u8;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.Group;

import com.cyrovia.md5.util.DownloadPathUtils;
import com.cyrovia.md5.util.FileDownloader;
import com.cyrovia.md5.util.LogUtil;
import com.cyrovia.md5.util.RetrofitSingleton;
import com.pellarex.baselib.util.ToastUtils;
import com.pellarex.baselib.mvp.FragmentPresenter;

import com.arialyy.aria.core.Aria;
import com.arialyy.aria.core.common.HttpOption;
import com.arialyy.aria.core.task.DownloadTask;
import com.pellarex.baselib.base.BaseMvpActivity;
import com.cyrovia.md5.R;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Downloads one HTTP file through Aria into the download directory. The task id is kept in this
 * activity's preferences so an unfinished task can be resumed on the next launch.
 */
public class HttpDownActivity extends BaseMvpActivity {
    public EditText urlEdit;
    public EditText titleEdit;
    /**
     * Aria id of the current task. 0 means none yet, and any value above 0 makes start resume
     * instead of creating a new task.
     */
    public long taskId;
    public TextView statusText;
    public Group progressGroup;
    public Button startButton;

    public String title;
    public String link;
    public TextView tipText;

    @Override
    public int getLayoutId() {
        return R.layout.activity_down_http;
    }

    @Override
    public FragmentPresenter createPresenter() {
        return null;
    }

    @Override
    public void handleIntent(Intent intent) {
        // Registering before any task is loaded lets Aria deliver task callbacks to this activity
        // through its listener proxy.
        Aria.download(this).register();
        // The title and link extras are only stored here. initView copies them into the edit
        // fields, so this must run first.
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            title = bundle.getString("title");
            link = bundle.getString("link");
        }
    }

    @Override
    public boolean isEventBusEnabled() {
        return false;
    }

    @Override
    public void initData() {
        initTitle("http下载");

        ClipboardManager cm = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        // Reading the clipboard may throw. Failures are only logged because the hint is optional.
        try {
            ClipData clipData = cm.getPrimaryClip();
            if (clipData.getItemCount() > 0) {
                ToastUtils.show("点击右上方粘贴按钮 智能粘贴");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        // "lastDownId" is -1 when there is nothing to resume. startDownload writes it, and
        // onTaskComplete or the delete button clear it.
        long lastDownId = getPreferences(Context.MODE_PRIVATE).getLong("lastDownId", -1);
        if (lastDownId > 0) {
            new AlertDialog.Builder(this)
                    .setTitle("提示")
                    .setMessage("检测到上次下载任务未完成，是否恢复上次任务？")
                    .setPositiveButton("恢复", (dialogInterface, i) -> {
                        // Adopting the stored id lets the stop and start buttons act on the
                        // resumed task.
                        taskId = lastDownId;

                        Aria.download(this)
                                .load(lastDownId)
                                .resume();          //启动下载

                        startButton.setEnabled(false);
                        tipText.setVisibility(View.GONE);
                        progressGroup.setVisibility(View.VISIBLE);
                    })
                    .setNegativeButton("忽略", null)
                    .setNeutralButton("删除文件", (dialogInterface, i) -> {
                        // Cancelling with true removes the partial file, and the id is then
                        // cleared so the prompt does not return. Choosing ignore keeps the id, so
                        // the prompt appears again next time.
                        Aria.download(this)
                                .load(lastDownId).cancel(true);     //true表示删除文件
                        getPreferences(Context.MODE_PRIVATE)
                                .edit().putLong("lastDownId", -1).commit();
                    })
                    .show();
        }
    }

    @Override
    public void initListener() {
        findViewById(R.id.btn_start).setOnClickListener(this::onStartClick);
        findViewById(R.id.btn_stop).setOnClickListener(this::onStopClick);
        findViewById(R.id.btn_paste).setOnClickListener(v -> pasteUrlFromClipboard());
    }

    @Override
    public void initView() {
        urlEdit = findViewById(R.id.edit_url);
        if (!TextUtils.isEmpty(link)) {
            urlEdit.setText(link);
        }
        titleEdit = findViewById(R.id.edit_title);
        if (!TextUtils.isEmpty(title)) {
            titleEdit.setText(title);
        }
        statusText = findViewById(R.id.text_status);
        startButton = findViewById(R.id.btn_start);
        progressGroup = findViewById(R.id.group_progress);
        Button stopButton = findViewById(R.id.btn_stop);
        tipText = findViewById(R.id.text_tip);
        // The progress views stay hidden until a download is started or resumed.
        progressGroup.setVisibility(View.GONE);
    }

    /**
     * 粘贴
     */
    public final void pasteUrlFromClipboard() {
        ClipboardManager cm = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        try {
            // Any failure here, such as a clip without text, is caught and reported with the error
            // toast.
            String clipText = cm.getPrimaryClip().getItemAt(0).getText().toString();
            //提取url
            String regex = "https?://[-a-zA-Z0-9+&@#/%?=~_|!:,.;]*[-a-zA-Z0-9+&@#/%=~_|]";
            Pattern p = Pattern.compile(regex);
            Matcher m = p.matcher(clipText);
            if (m.find()) {
                clipText = m.group();
            }
            urlEdit.setText(clipText);
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.show("无法粘贴");
        }
    }

    public final void onStartClick(View view) {
        // Disabling start first keeps a second tap from creating another task. onStopClick
        // enables it again, as does a task creation that gives no valid id.
        startButton.setEnabled(false);
        tipText.setVisibility(View.GONE);
        progressGroup.setVisibility(View.VISIBLE);
        // An existing task is resumed rather than created anew, which would give a second id for
        // the same download.
        if (taskId > 0) {
            Aria.download(this)
                    .load(taskId)
                    .resume();      //启动下载
            return;
        }

        startDownload(titleEdit.getText().toString(), urlEdit.getText().toString());
        if (taskId <= 0) {
            startButton.setEnabled(true);
        }
    }

    public final void onStopClick(View view) {
        // Without a task there is nothing to stop, and start stays disabled.
        if (taskId > 0) {
            startButton.setEnabled(true);

            //停止下载
            Aria.download(this)
                    .load(taskId)
                    .stop();
        }
    }

    public final void updateState(DownloadTask task) {
        if (task != null) {
            Log.d("HttpDownActivity", "updateState() called with: key = [" + task.getState() + "]");
        }
    }

    /**
     * Aria hands every registered screen the callbacks of every task: this screen acts on its own.
     */
    private boolean isOwnTask(DownloadTask task) {
        return task != null && task.getEntity().getId() == taskId;
    }

    /**
     * 下载
     */
    public final void startDownload(String title, String url) {
        url = RetrofitSingleton.redirect(url);
        // The file is named after the title field, so an empty title gives ".mp4".
        File targetName = new File(DownloadPathUtils.getDownloadDir(), title + ".mp4");
        HttpOption option = new HttpOption();
        option.addHeader("Accept", "*/*");

        taskId = Aria.download(this)
                .load(url)
                .setFilePath(targetName.getPath())
                .ignoreFilePathOccupy()
                .option(option)
                .create();

        // commit writes synchronously, so the id is stored even if the process dies right after
        // the task is created.
        getPreferences(Context.MODE_PRIVATE).edit().putLong("lastDownId", taskId).commit();
    }

    /**
     * 当任务准备执行时回调
     *
     * @param task 任务实体
     */
    public void onPre(DownloadTask task) {
        if (!isOwnTask(task)) return;
        // Called through the listener proxy's onPre.
        Log.d("HttpDownActivity", "onPre() called with: task = [" + task + "]");
        statusText.setText("已开始下载...");
    }

    /**
     * 任务开始的回调
     *
     * @param task 下载任务实体
     */
    public void onTaskStart(DownloadTask task) {
        if (!isOwnTask(task)) return;
        LogUtil.d("HttpDownActivity", "taskStart() called with: task = [" + task + "]");
        updateState(task);
        statusText.setText("已开始下载...");
    }

    /**
     * 任务等待的回调
     *
     * @param task 下载任务实体
     */
    public void onWait(DownloadTask task) {
        if (!isOwnTask(task)) return;
        // Called through the listener proxy's onWait.
        Log.d("HttpDownActivity", "onWait() called with: task = [" + task + "]");
        statusText.setText("等待中...");
    }

    /**
     * @param task 下载任务实体
     */
    public void onTaskRunning(DownloadTask task) {
        if (!isOwnTask(task)) return;
        LogUtil.d("HttpDownActivity", "running() called with: task = [" + task + "]");
        String convertFileSize = task.getConvertFileSize();

        // Speed is shown only while a converted speed is reported. Percent and size are always
        // shown.
        if (TextUtils.isEmpty(task.getConvertSpeed())) {
            statusText.setText("下载进度:" + task.getPercent() + "%," + "大小：" + convertFileSize);
        } else {
            String speed = FileDownloader.formatSize(task.getSpeed()) + "/秒";
            statusText.setText("下载进度:" + task.getPercent() + "% | 速度:" + speed + "," + "大小：" + convertFileSize);
        }

    }

    /**
     * 任务停止回调
     *
     * @param task 下载任务实体
     */
    public void onTaskStop(DownloadTask task) {
        if (!isOwnTask(task)) return;
        LogUtil.d("HttpDownActivity", "taskStop() called with: task = [" + task + "]");
        updateState(task);
        statusText.setText("任务停止");
    }

    /**
     * 任务取消回调
     *
     * @param task 下载任务实体
     */
    public void onTaskCancel(DownloadTask task) {
        if (!isOwnTask(task)) return;
        LogUtil.d("HttpDownActivity", "taskCancel() called with: task = [" + task + "]");
        statusText.setText("任务取消");
    }

    /**
     * The stored id is kept on failure, so the next launch offers to resume.
     */
    public void onTaskFail(DownloadTask task, Exception e) {
        if (!isOwnTask(task)) return;
        LogUtil.d("HttpDownActivity", "taskFail() called with: task = [" + task + "], e = [" + e + "]");
        statusText.setText("下载失败");
    }

    /**
     * 任务完成的回调
     *
     * @param task 下载任务实体
     */
    public void onTaskComplete(final DownloadTask task) {
        if (!isOwnTask(task)) return;
        LogUtil.d("HttpDownActivity", "taskComplete() called with: task = [" + task + "]");
        // Clearing the stored id stops the resume prompt for a finished download.
        getPreferences(Context.MODE_PRIVATE).edit().putLong("lastDownId", -1).commit();

        statusText.setText("下载完成,相册中查看");

        String imagePath = task.getFilePath();

        String[] paths = new String[]{imagePath};
        String[] mimeTypes = new String[]{"video/mp4"};

        // Scanning the finished file as video/mp4 makes it appear in the gallery, where the status
        // text points the user.
        MediaScannerConnection.scanFile(getApplicationContext(), paths, mimeTypes, null);

        new AlertDialog.Builder(this)
                .setTitle("提示")
                .setMessage("下载完成，相册中查看。文件位置:手机/Movies/md5")
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
