/*
 * Shows finished downloads as a list of local video files and lets the user play or delete them.
 * loadFiles asks the download engine for all complete tasks, keeps those whose file exists with
 * nonzero length, cancels the rest along with their files, and hands the survivors to the adapter
 * built in initListener. The list reloads on initData, whenever the fragment becomes visible, and
 * on each DownloadCompleteEvent that DownM3u8Service posts after a task finishes. A long-press
 * delete removes the file and the row, then cancelMissingTasks clears the engine record that now
 * points at a missing file.
 */
package com.cyrovia.md5.app.m3u8;

import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pellarex.baselib.mvp.FragmentPresenter;
import com.pellarex.baselib.rx.LifecycleUtils;
import com.cyrovia.md5.app.m3u8.event.DownloadCompleteEvent;
import com.cyrovia.player.VideoPlayer2;

import com.arialyy.aria.core.Aria;
import com.arialyy.aria.core.download.DownloadEntity;
import com.pellarex.baselib.base.BaseFragment;
import com.cyrovia.md5.APP;
import com.cyrovia.md5.R;
import com.cyrovia.md5.adapter.VideoAdapter;
import com.umeng.analytics.MobclickAgent;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DownEndFragment extends BaseFragment {

    public RecyclerView recyclerView;
    public VideoAdapter adapter;
    /**
     * Backing list handed to VideoAdapter in initListener; later refreshes replace its content
     * through adapter.setNewData instead of editing this list directly.
     */
    public List<File> files = new ArrayList<>();

    /**
     * Stores the section number under the section_number key, the same key onCreate reads back.
     */
    public static DownEndFragment newInstance(int sectionNumber) {
        DownEndFragment fragment = new DownEndFragment();
        Bundle args = new Bundle();
        args.putInt("section_number", sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Runs on the main thread because loadFiles ends by updating the adapter on the calling
     * thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void downEnd(DownloadCompleteEvent event) {
        loadFiles();
    }

    @Override
    public boolean isEventBusEnabled() {
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            int index = getArguments().getInt("section_number");
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            loadFiles();//可视的时候刷新
        }
    }

    @Override
    public void initData() {
        loadFiles();
    }

    @Override
    public void initView() {
        // Tapping a row logs an analytics event and plays that file, with the file name as title
        // and its absolute path as source.
        adapter.setOnItemClickListener((adapter, view, position) -> {
            MobclickAgent.onEvent(APP.context, "m3u8_play");
            VideoPlayer2.play(getActivity(), this.adapter.getItem(position).getName(), this.adapter.getItem(position).getAbsolutePath());
        });
        adapter.setOnItemLongClickListener((adapter, view, position) -> {
            // The menu has one entry, so which is 0 for it.
            final String[] items = {"删除文件"};
            File file = this.adapter.getItem(position);

            AlertDialog.Builder alertBuilder = new AlertDialog.Builder(getActivity());
            alertBuilder.setItems(items, (dialog, which) -> {
                switch (which) {
                    case 0:
                        if (file.exists()) {
                            // The file is deleted before cancelMissingTasks runs, so that scan
                            // finds it missing and cancels its engine task.
                            file.delete();
                        }
                        this.adapter.remove(position);
                        cancelMissingTasks();
                        break;
                    default:
                        break;
                }
            });

            alertBuilder.show();
            // Returning true marks the long press as handled.
            return true;
        });
    }

    @Override
    public FragmentPresenter createPresenter() {
        return null;
    }

    @Override
    public int getLayoutId() {
        return R.layout.base_list_fragment;
    }

    @Override
    public void initListener() {
        //init recyclerview
        recyclerView = rootView.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        DividerItemDecoration divider = new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL);
        divider.setDrawable(getResources().getDrawable(R.drawable.recyclerview_default_divider, null));
        recyclerView.addItemDecoration(divider);
        // The adapter wraps the same files list instance declared above.
        adapter = new VideoAdapter(R.layout.item_download_video, files, "下载");
        recyclerView.setAdapter(adapter);
    }


    /**
     * Runs on a new thread and applies the same exists and nonzero-length rule as loadFiles; after
     * a delete, the deleted file's complete task fails that check and is cancelled.
     */
    public final void cancelMissingTasks() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<DownloadEntity> downloadEntities = Aria.download(this).getAllCompleteTask();
                for (DownloadEntity downloadEntity : downloadEntities) {
                    String filePath = downloadEntity.getFilePath();
                    File file = new File(filePath);
                    // A zero-length file counts as missing.
                    if (file.exists() && file.length() > 0) {
                        continue;
                    }
                    Aria.download(this)
                            .load(downloadEntity.getId())
                            .cancel(true);                    //删除文件
                }
            }
        }).start();
    }

    public final void loadFiles() {
        Observable.just("").map(s -> {
            // No scheduler is applied, so the engine query and file checks run on the calling
            // thread, which is the main thread when called from the event handler.
            List<DownloadEntity> allCompleteTask = Aria.download(DownEndFragment.this).getAllCompleteTask();
            // A null result becomes an empty list so the reverse and the loop below still work.
            if (allCompleteTask == null) {
                allCompleteTask = new ArrayList<>();
            }
            // Reversed in place, so rows show in the opposite order from the engine's list: tasks
            // A, B, C appear as C, B, A.
            Collections.reverse(allCompleteTask);
            return allCompleteTask;
        }).map(downloadEntities -> {
            List<File> files = new LinkedList<>();
            for (DownloadEntity downloadEntity : downloadEntities) {
                String filePath = downloadEntity.getFilePath();
                File file = new File(filePath);
                if (file.exists() && file.length() > 0) {
                    files.add(file);
                } else {
                    Aria.download(this)
                            .load(downloadEntity.getId())
                            .cancel(true);                    //删除文件
                }
            }
            return files;
        }).compose(LifecycleUtils.bindToLifecycle(DownEndFragment.this)).subscribe((Consumer<List>) list -> {
            // adapter is null until initListener runs; setUserVisibleHint can fire before that,
            // and the loaded list is then dropped.
            if (adapter != null) adapter.setNewData(list);
        });
    }

}
