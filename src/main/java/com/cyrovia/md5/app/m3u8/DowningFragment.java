/*
 * Lists unfinished downloads and lets the user stop, resume or delete each one. onCreate registers
 * this fragment with the download engine, and DowningFragment$$DownloadListenerProxy feeds task
 * events to the handler methods below. Most events update a single row through refreshItem by
 * matching download keys, while completion reloads the list from getAllNotCompleteTask, which
 * drops the finished task. A tap also makes sure DownM3u8Service is running so its notification
 * and completion handling stay active.
 */
package com.cyrovia.md5.app.m3u8;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pellarex.baselib.mvp.FragmentPresenter;
import com.pellarex.baselib.rx.LifecycleUtils;
import com.pellarex.baselib.util.ServiceUtils;
import com.pellarex.baselib.util.ToastUtils;
import com.cyrovia.md5.app.m3u8.M3u8LiveOptionParser;

import com.arialyy.aria.core.Aria;
import com.arialyy.aria.core.download.DownloadEntity;
import com.arialyy.aria.core.task.DownloadTask;
import com.pellarex.baselib.base.BaseFragment;
import com.cyrovia.md5.APP;
import com.cyrovia.md5.R;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

public class DowningFragment extends BaseFragment {

    public RecyclerView recyclerView;
    public M3u8DownAdapter adapter;
    /**
     * Shared with M3u8DownAdapter from initListener; loads replace its content through setNewData.
     */
    public List<DownloadEntity> downloadEntities = new ArrayList<>();


    @Override
    public FragmentPresenter createPresenter() {
        return null;
    }


    public static DowningFragment newInstance(int sectionNumber) {
        DowningFragment fragment = new DowningFragment();
        Bundle args = new Bundle();
        args.putInt("section_number", sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public boolean isEventBusEnabled() {
        // There are no EventBus subscribers here; live updates arrive through the engine callbacks
        // instead.
        return false;
    }

    @Override
    public int getLayoutId() {
        return R.layout.base_list_fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering lets the engine route this fragment's task callbacks through the listener
        // proxy.
        Aria.download(this).register();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        Log.d("DowningFragment", "setUserVisibleHint() called with: isVisibleToUser = [" + isVisibleToUser + "]");
        if (isVisibleToUser) {
            loadUnfinishedTasks();//可视的时候刷新
        }
    }

    @Override
    public void initData() {
        loadUnfinishedTasks();
    }

    @Override
    public void initView() {
        // A tap toggles the task: a running one is stopped, and any other state is resumed with
        // VOD options rebuilt from the entity key, the same value later sent as m3u8Url.
        adapter.setOnItemClickListener((adapter, view, position) -> {
            DownloadEntity item = this.adapter.getItem(position);
            String key = item.getKey();
            // state 4: the task is currently running
            if (item.getState() == 4) {
                Aria.download(this)
                        .load(item.getId())
                        .stop();
                ToastUtils.show("已停止");

            } else {
                Aria.download(this)
                        .load(item.getId())
                        .m3u8VodOption(new M3u8LiveOptionParser().buildVodOption(key))
                        .resume();
                ToastUtils.show("开始下载");

            }

            // The service is started only when not already running. The intent carries m3u8Url but
            // no title, so onStartCommand creates no new task; starting the service brings up the
            // foreground notification and its engine registration.
            if (!ServiceUtils.isServiceRunning(APP.context, DownM3u8Service.class.getName())) {
                Intent intent = new Intent(getActivity(), DownM3u8Service.class);
                intent.putExtra("m3u8Url", key);
                // Android O and later need startForegroundService here; the service answers by
                // calling startForeground in its onCreate.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    getActivity().startForegroundService(intent);
                } else {
                    getActivity().startService(intent);
                }
            }
        });
        adapter.setOnItemLongClickListener((adapter, view, position) -> {
            final DownloadEntity item = this.adapter.getItem(position);
            AlertDialog.Builder alertBuilder = new AlertDialog.Builder(getActivity());
            alertBuilder.setMessage("删除任务吗？")
                    .setPositiveButton("确定", (dialog, which) -> {
                        // The count is read before removal: a value of 1 means this row is the
                        // last task, so the service is stopped as well.
                        int itemCount = this.adapter.getItemCount();
                        Aria.download(this)
                                .load(item.getId())    //任务的id
                                .cancel(true);         //将已经下载的文件删除
                        if (itemCount == 1) {//任务全部删完
                            ServiceUtils.stopService(getActivity(), DownM3u8Service.class);
                        }
                        // The row is removed locally instead of reloading the list.
                        this.adapter.remove(position);
                    })
                    .setNegativeButton("取消", null)
                    .show();
            return true;
        });
    }

    @Override
    public void initListener() {
        //init recyclerview
        recyclerView = rootView.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));

        DividerItemDecoration divider = new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL);
        divider.setDrawable(getResources().getDrawable(R.drawable.recyclerview_default_divider, null));
        recyclerView.addItemDecoration(divider);
        adapter = new M3u8DownAdapter(downloadEntities);
        recyclerView.setAdapter(adapter);

    }

    public final void loadUnfinishedTasks() {
        // No scheduler is applied, so the engine query runs on the calling thread; a null result
        // becomes an empty list, which clears the adapter.
        Observable.create(emitter -> {
            List<DownloadEntity> allNotCompleteTask = Aria.download(this).getAllNotCompleteTask();
            if (allNotCompleteTask == null) {
                allNotCompleteTask = new ArrayList<>();
            }
            emitter.onNext(allNotCompleteTask);
            emitter.onComplete();
        }).compose(LifecycleUtils.bindToLifecycle(DowningFragment.this)).subscribe((Consumer<List>) list -> {
            // adapter is null until initListener runs; visibility changes can arrive earlier, and
            // their result is then discarded.
            if (adapter != null) adapter.setNewData(list);
        });
    }

    /**
     * onPre, taskStart, onRunning, taskResume, taskStop and onWait differ only in their log line,
     * and each hands the task to refreshItem.
     */
    public void onPre(DownloadTask task) {
        Log.d("DowningFragment", "onPre() called with: task = [" + task + "]");
        refreshItem(task);
    }

    public void taskStart(DownloadTask task) {
        Log.d("DowningFragment", "isComplete = " + task.isComplete() + ", state = " + task.getState());
        refreshItem(task);
    }

    public void onRunning(DownloadTask task) {
        Log.d("DowningFragment", "running() called with: task = [" + task + "]");
        refreshItem(task);
    }

    public void taskResume(DownloadTask task) {
        Log.d("DowningFragment", "taskResume() called with: task = [" + task + "]");
        refreshItem(task);
    }

    public void taskStop(DownloadTask task) {
        Log.d("DowningFragment", "taskStop() called with: task = [" + task + "]");
        refreshItem(task);
    }

    public void onWait(DownloadTask task) {
        Log.d("DowningFragment", "onWait() called with: task = [" + task + "]");
        refreshItem(task);
    }

    /**
     * Shows the exception message when one is present, then refreshes the row with the task's
     * current entity.
     */
    public void onFail(DownloadTask task, Exception e) {
        Log.d("DowningFragment", "taskFail() called with: task = [" + task + "], e = [" + e + "]");
        if (e != null) {
            ToastUtils.show("下载失败：" + e.getMessage());
        }
        refreshItem(task);
    }

    /**
     * Reloads instead of refreshing, so the completed task, no longer returned by
     * getAllNotCompleteTask, disappears from the list.
     */
    public void onComplete(DownloadTask task) {
        Log.d("DowningFragment", "taskComplete() called with: task = [" + task + "]");
        loadUnfinishedTasks();
    }

    /**
     * Replaces every row whose key equals the task's key with the task's current entity; a null
     * task or a key with no matching row changes nothing.
     */
    public final void refreshItem(DownloadTask task) {
        if (task != null) {
            String downloadKey = task.getKey();
            for (int i = 0; i < adapter.getItemCount(); i++) {
                if (downloadKey.equals(adapter.getItem(i).getKey())) {
                    adapter.setData(i, task.getEntity());

                }
            }
        }
    }
}
