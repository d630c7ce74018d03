/*
 * Records a live m3u8 stream with Aria and turns the fetched segments into one mp4. Start
 * downloads a URL containing ".m3u8" directly and otherwise opens ParseM3u8Fragment; an M3u8Event
 * also starts a download with its URL. startDownload keeps the created task's id in taskId. Once
 * handleIntent registers the screen, Aria callbacks arrive through the generated listener proxy
 * and check taskId before updating the status text. Stop, cancel and failure each stop the
 * chronometer and merge the .ts segments saved so far into the target file.
 */
package com.cyrovia.md5.app.m3u8.live;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.EditText;
import android.widget.TextView;

import androidx.constraintlayout.widget.Group;

import com.pellarex.baselib.mvp.FragmentPresenter;
import com.pellarex.baselib.rx.LifecycleUtils;
import com.pellarex.baselib.net.BaseObserver;
import com.cyrovia.md5.util.AppConstants;
import com.cyrovia.md5.util.LogUtil;
import com.pellarex.baselib.util.ToastUtils;
import com.cyrovia.md5.app.m3u8.M3u8LiveOptionParser;
import com.cyrovia.md5.util.RetrofitSingleton;
import app.core.main.ui.live.event.M3u8Event;
import com.cyrovia.md5.util.DownloadPathUtils;

import com.arialyy.aria.core.Aria;
import com.arialyy.aria.core.common.HttpOption;
import com.arialyy.aria.core.download.DTaskWrapper;
import com.arialyy.aria.core.download.M3U8Entity;
import com.arialyy.aria.core.download.m3u8.M3U8LiveOption;
import com.arialyy.aria.core.processor.ITsMergeHandler;
import com.arialyy.aria.core.task.DownloadTask;
import com.arialyy.aria.m3u8.M3U8TaskOption;
import com.pellarex.baselib.base.BaseMvpActivity;
import com.cyrovia.md5.R;
import com.cyrovia.md5.WebviewActivity;
import com.cyrovia.md5.fragment.ParseM3u8Fragment;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LiveDownActivity extends BaseMvpActivity {
    public EditText urlEdit;
    public EditText titleEdit;
    public TextView stateText, speedText;
    public Group optionGroup;
    public Chronometer timer;
    public Button downloadButton;
    /**
     * Built by M3u8LiveOptionParser from the URL of the latest download.
     */
    public M3U8LiveOption liveOption;
    /**
     * Id of the task from the last startDownload. It stays 0 before any download, and stopClick
     * then does nothing.
     */
    public long taskId;

    @Override
    public FragmentPresenter createPresenter() {
        return null;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_live_down;
    }

    @Override
    public boolean isEventBusEnabled() {
        return true;
    }

    @Override
    public void handleIntent(Intent intent) {
        // Registering makes Aria deliver task callbacks to this activity; without it there are no
        // status updates and no merge.
        Aria.download(this).register();
    }

    /**
     * Re-enables Start, which onStartClick disabled. The stop callback that follows, taskStop,
     * merges what was downloaded.
     */
    public final void stopClick(View view) {
        if (taskId > 0) {
            downloadButton.setEnabled(true);
            Aria.download(this)
                    .load(taskId)
                    .stop();
        }
    }

    public void taskRunning(DownloadTask task) {
        if (!isOwnTask(task)) return;
        LogUtil.d("LiveDownActivity", "running() called with: task = [" + task + "]");
        logTaskState(task);
        stateText.setText("下载中...");
    }

    public void taskCancel(DownloadTask task) {
        if (!isOwnTask(task)) return;
        LogUtil.d("LiveDownActivity", "taskCancel() called with: task = [" + task + "]");
        stateText.setText("任务取消");
        mergeSegments(task);
    }

    /**
     * Completion only updates the text. Unlike stop, cancel and failure, it does not merge the
     * segments.
     */
    public void taskComplete(DownloadTask task) {
        if (!isOwnTask(task)) return;
        LogUtil.d("LiveDownActivity", "taskComplete() called with: task = [" + task + "]");
        stateText.setText("下载完成了？？？？");
    }

    public void taskStart(DownloadTask task) {
        if (!isOwnTask(task)) return;
        LogUtil.d("LiveDownActivity", "taskStart() called with: task = [" + task + "]");
        logTaskState(task);
        stateText.setText("已开始下载...");
    }

    @Override
    public void initData() {
        // Shows the hint about the paste button only when the clipboard holds something; a null
        // clip throws, and the exception is swallowed.
        ClipboardManager clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        try {
            ClipData clipData = clipboardManager.getPrimaryClip();
            if (clipData.getItemCount() > 0) {
                ToastUtils.show("点击右上方粘贴按钮 智能粘贴");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void logTaskState(DownloadTask task) {
        if (task != null) {
            Log.d("LiveDownActivity", "updateState() called with: key = [" + task.getState() + "]");
        }
    }

    @Override
    public void initListener() {
        findViewById(R.id.btn_start).setOnClickListener(this::onStartClick);
        findViewById(R.id.btn_stop).setOnClickListener(this::stopClick);
        findViewById(R.id.btn_paste).setOnClickListener(view -> pasteFromClipboard());
    }

    @Override
    public void initView() {
        setTitle("直播下载");
        urlEdit = findViewById(R.id.et_url);
        titleEdit = findViewById(R.id.title_edit);
        stateText = findViewById(R.id.state_text);
        timer = findViewById(R.id.chronometer);
        downloadButton = findViewById(R.id.btn_start);
        optionGroup = findViewById(R.id.option_group);
        Button stopButton = findViewById(R.id.btn_stop);
        speedText = findViewById(R.id.rate_text);
        // The option group stays hidden until Start is pressed.
        optionGroup.setVisibility(View.GONE);
    }


    public final void pasteFromClipboard() {
        ClipboardManager clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        try {
            ClipData clipData = clipboardManager.getPrimaryClip();
            String url = clipData.getItemAt(0).getText().toString();
            // Same link extraction as the m3u8 task screen: the first http or https link in the
            // clipboard text without trailing punctuation, or the raw text when there is no link.
            // An empty clipboard shows the failure toast.
            Pattern p = Pattern.compile("https?://[-a-zA-Z0-9+&@#/%?=~_|!:,.;]*[-a-zA-Z0-9+&@#/%=~_|]");
            Matcher m = p.matcher(url);
            if (m.find()) {
                urlEdit.setText(m.group());
            } else {
                urlEdit.setText(url);
            }
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.show("无法粘贴");
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_help, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.helpMenu) {
            Intent intent = new Intent(this, WebviewActivity.class);
            intent.putExtra("title", "使用说明");
            intent.putExtra("url", AppConstants.helpUrl);
            startActivity(intent);
            return true;
        } else if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void open(M3u8Event m3u8Event) {
        // Uses the title currently typed in the field together with the event's URL.
        startDownload(titleEdit.getText().toString(), m3u8Event.url);
    }


    public final void onStartClick(View view) {
        // Start stays disabled until stopClick re-enables it, even when the parse dialog opens
        // instead of a download.
        downloadButton.setEnabled(false);
        speedText.setVisibility(View.GONE);
        optionGroup.setVisibility(View.VISIBLE);
        String title = titleEdit.getText().toString();
        String url = urlEdit.getText().toString();
        if (url.matches("(?i).+\\.m3u8.*")) {
            startDownload(title, url);
        } else {
            ParseM3u8Fragment fragment = ParseM3u8Fragment.newInstance(url);
            fragment.show(getSupportFragmentManager(), "m3u8");
        }
    }

    public void onWait(DownloadTask task) {
        if (!isOwnTask(task)) return;
        Log.d("LiveDownActivity", "onWait() called with: task = [" + task + "]");
        logTaskState(task);
        stateText.setText("等待中...");
    }


    /**
     * Sets the same text as taskStart, so a task shows as started from its pre stage on.
     */
    public void onPre(DownloadTask task) {
        if (!isOwnTask(task)) return;
        Log.d("LiveDownActivity", "onPre() called with: task = [" + task + "]");
        logTaskState(task);
        stateText.setText("已开始下载...");
    }

    public void taskStop(DownloadTask task) {
        if (!isOwnTask(task)) return;
        LogUtil.d("LiveDownActivity", "taskStop() called with: task = [" + task + "]");
        logTaskState(task);
        stateText.setText("任务停止");
        mergeSegments(task);
    }


    /**
     * Aria hands every registered screen the callbacks of every task: this screen acts on its own.
     */
    private boolean isOwnTask(DownloadTask task) {
        return task != null && task.getEntity().getId() == taskId;
    }

    public final void startDownload(String title, String url) {
        // The address returned by RetrofitSingleton.redirect is what Aria loads and what the live
        // option is parsed from.
        url = RetrofitSingleton.redirect(url);
        String path = DownloadPathUtils.getDownloadDir();
        // Saved as the title plus ".mp4" in the download directory; an empty title gives a file
        // named ".mp4".
        File file = new File(path, title + ".mp4");//保存名称
        HttpOption option = new HttpOption();
        option.addHeader("Accept", "*/*");
        M3u8LiveOptionParser parser = new M3u8LiveOptionParser();
        liveOption = parser.parse(url);
        // The returned id replaces any earlier taskId, so callbacks from a previous task are
        // ignored from here on.
        taskId = Aria.download(this)
                .load(url)
                .setFilePath(file.getPath())
                .ignoreFilePathOccupy()
                .option(option)
                .m3u8LiveOption(liveOption)
                .create();
        // Setting the base to the current time makes the chronometer count from zero for this
        // task.
        timer.setBase(SystemClock.elapsedRealtime());
        timer.start();
    }

    public void taskFail(DownloadTask task, Exception e) {
        if (!isOwnTask(task)) return;
        LogUtil.d("LiveDownActivity", "taskFail() called with: task = [" + task + "], e = [" + e + "]");
        // Shows the exception message when there is one. Then, like stop and cancel, it merges the
        // segments fetched so far.
        if (e != null) {
            ToastUtils.show("下载失败：" + e.getMessage());
        }
        logTaskState(task);
        stateText.setText("任务停止，相册中查看已下载视频");
        mergeSegments(task);
    }

    /**
     * 合并片段为mp4格式视频
     */
    public final void mergeSegments(DownloadTask task) {
        // The chronometer stops first, which freezes the elapsed time even when there turns out to
        // be nothing to merge.
        timer.stop();
        DTaskWrapper dTaskWrapper = task.getTaskWrapper();
        M3U8TaskOption m3u8Option = (M3U8TaskOption) dTaskWrapper.getM3u8Option();
        File desFile = new File(dTaskWrapper.getEntity().getFilePath());
        ITsMergeHandler mergeHandler = m3u8Option.getMergeHandler();
        M3U8Entity m3U8Entity = dTaskWrapper.getEntity().getM3U8Entity();
        // Segments are read from a hidden sibling directory named after the target file, e.g.
        // /d/show.mp4 uses /d/.show.mp4_0.
        File dir = new File(desFile.getParentFile(), "." + desFile.getName() + "_0");
        String dirPath = dir.getPath();
        List<String> paths = new ArrayList<>();
        String[] fs = new File(dirPath).list((dir1, name) -> name.endsWith(".ts"));
        // list returns null when the directory is missing or cannot be read. A directory that
        // exists but is empty still goes on to merge an empty list.
        if (fs == null) {
            ToastUtils.show("无下载片段");
            return;
        }
        for (String p : fs) {
            paths.add(dirPath + "/" + p);
        }
        Observable.create((ObservableOnSubscribe<Boolean>) emitter -> {
            try {
                // Sorts by number, so 10.ts comes after 9.ts rather than after 1.ts. A pair with a
                // non-numeric name compares equal and keeps its listed order, since
                // Collections.sort is stable.
                Collections.sort(paths, (o1, o2) -> {
                    String name1 = new File(o1).getName().replace(".ts", "");
                    String name2 = new File(o2).getName().replace(".ts", "");
                    if (name1.matches("\\d+") && name2.matches("\\d+")) {
                        return Integer.valueOf(name1) - Integer.valueOf(name2);
                    }
                    return 0;
                });
                // The segment directory is deleted after the merge whether it returns true or
                // false, but not when merge throws.
                final boolean result = mergeHandler.merge(m3U8Entity, paths);
                DownloadPathUtils.deleteDir(new File(dirPath));
                emitter.onNext(result);
            } catch (Exception e) {
                e.printStackTrace();
                emitter.onError(e);
            }
            emitter.onComplete();
        })
                .compose(LifecycleUtils.bindLifecycle(this))
                .subscribe(new BaseObserver<Boolean>(this) {
                    @Override
                    public void onSuccess(Boolean result) {
                        // A true result shows the success toast; false shows the hint to check
                        // storage space.
                        if (result) {
                            ToastUtils.show("处理成功，相册中查看");
                        } else {
                            ToastUtils.show("处理失败，检查存储空间");
                        }
                    }
                });
    }
}
