/*
 * Lists the video files under one folder of /sdcard/, newest first, one fragment per tab.
 * onCreateView reads the "path" and "tabName" arguments, binds VideoAdapter to the shared
 * videoFiles list, sets an empty-state view chosen by tab name, and wires the item listeners.
 * onResume and pull-to-refresh call reloadVideos, which rebuilds the list. Items can be played,
 * handed to ScanVideoFragment.downloadVideo, deleted, or renamed on the "下载" tab. On some tabs an
 * empty-state button downloads an APK into the external cache dir, named by URL hash, and installs
 * it.
 */
package com.cyrovia.md5;

import android.app.ProgressDialog;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.cyrovia.md5.adapter.VideoAdapter;
import com.cyrovia.md5.fragment.ScanVideoFragment;
import com.cyrovia.md5.util.AppConstants;
import com.cyrovia.md5.util.ProgressDialogUtil;
import com.cyrovia.md5.util.FileDownloader;
import com.cyrovia.md5.util.VideoFileChecker;
import com.pellarex.baselib.util.ToastUtils;
import com.cyrovia.player.VideoPlayer2;
import com.umeng.analytics.MobclickAgent;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.GetBuilder;
import com.zhy.http.okhttp.callback.FileCallBack;

import com.cyrovia.md5.util.RetrofitSingleton;
import okhttp3.HttpUrl;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PlaceholderFragment extends Fragment {
    public SwipeRefreshLayout swipeRefresh;
    /**
     * This list is given to the adapter at construction. reloadVideos clears and refills this same
     * object rather than assigning a new one, then notifies the adapter.
     */
    public List<File> videoFiles = new ArrayList<>();
    public String path;
    public VideoAdapter adapter;

    public PlaceholderFragment() {
    }

    /**
     * Create instances through this method: onCreateView and setListeners call getArguments() and
     * read "path" and "tabName" without a null check.
     */
    public static PlaceholderFragment newInstance(String path, String tabName) {
        PlaceholderFragment fragment = new PlaceholderFragment();
        Bundle args = new Bundle();
        args.putString("path", path);
        args.putString("tabName", tabName);
        fragment.setArguments(args);
        return fragment;
    }

    public final void reloadVideos() {
        videoFiles.clear();
        // path is relative to /sdcard/ and is set in onCreateView before the first onResume call.
        collectVideos(new File("/sdcard/", path), videoFiles);
        // Sorts descending by modification time. Example: f1 at 2000 and f2 at 1000 returns -1, so
        // f1 comes first. Explicit comparisons are used rather than subtracting the two long
        // values.
        Collections.sort(videoFiles, (f1, f2) -> {
            if (f1.lastModified() < f2.lastModified()) {
                return 1;
            } else if (f1.lastModified() > f2.lastModified()) {
                return -1;
            } else
                return 0;
        });
        // The adapter is null only before onCreateView; the list is still refilled in that case.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
            swipeRefresh.setRefreshing(false);
        }
    }

    public final void setListeners() {
        // Item positions index videoFiles directly, so the adapter's positions must stay in step
        // with this list.
        adapter.setOnItemClickListener((BaseQuickAdapter adapter1, View view, int position) -> {
            MobclickAgent.onEvent(APP.context, "shuiyin_play");
            VideoPlayer2.play(getActivity(), videoFiles.get(position).getName(), videoFiles.get(position).getAbsolutePath());
        });
        adapter.setOnItemChildClickListener((BaseQuickAdapter adapter1, View view, int position) -> {
            MobclickAgent.onEvent(APP.context, "shuiyin_down");
            ScanVideoFragment.downloadVideo(videoFiles.get(position), getActivity());
        });
        // Deletes the file only after confirmation. The row is removed only if File.delete()
        // returns true.
        adapter.setOnItemLongClickListener((BaseQuickAdapter adapter1, View view, int position) -> {
            new AlertDialog.Builder(getActivity()).setTitle("提示")
                    .setMessage("确认要删除吗？").setPositiveButton("确认", (dialog, i) -> {
                try {
                    if (videoFiles.get(position).delete()) {
                        adapter.remove(position);
                    } else {
                        ToastUtils.show("操作失败");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }).setNegativeButton("取消", null).show();
            return true;
        });
        // 仅下载的才生效
        if ("下载".equals(getArguments().getString("tabName"))) {
            // Replaces the delete listener set above, so long-press on this tab offers only
            // renaming.
            adapter.setOnItemLongClickListener((BaseQuickAdapter adapter1, View view, int position) -> {
                String[] items = {"重命名"};
                new AlertDialog.Builder(getContext()).setItems(items, (dialog, i) -> {
                    renameFile(videoFiles.get(position), adapter1, position);
                }).show();
                return true;
            });
        }
    }

    /**
     * The new name is the trimmed text from the dialog, placed in the same parent directory.
     */
    public void renameFile(File file, BaseQuickAdapter adapter, int position) {
        ToastUtils.show("名字不要有中文和空格");
        final EditText editText = new EditText(getActivity());
        editText.setText(file.getName());
        new AlertDialog.Builder(getActivity()).setTitle("重命名").setView(editText).setPositiveButton("确定", (dialog, which) -> {
            File nameFile = new File(file.getParent(), editText.getText()
                    .toString().trim());
            if (file.renameTo(nameFile)) {
                ToastUtils.show("操作成功");
                //通知图库更新
                scanMedia(nameFile.getAbsolutePath());
                // File.equals compares paths, so the old entry is swapped for the renamed File,
                // and later clicks at this position use the new path.
                Collections.replaceAll(videoFiles, file, nameFile);
                adapter.notifyItemChanged(position);
            } else {
                ToastUtils.show("操作失败");
            }
        }).setNegativeButton("取消", null).show();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_video,
                container, false);
        // 给下拉刷新布局设置刷新时触发的监听器
        swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh);
        swipeRefresh.setColorSchemeResources(android.R.color.holo_red_light, android.R.color.holo_orange_light,
                android.R.color.holo_green_light);
        swipeRefresh.setOnRefreshListener(() -> {
            reloadVideos();
        });
        RecyclerView recyclerView = rootView.findViewById(R.id.recyclerView);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        // Must be read here, before onResume calls reloadVideos.
        path = getArguments().getString("path");
        String tabName = getArguments().getString("tabName");
        adapter = new VideoAdapter(R.layout.model_video, videoFiles, tabName);
        // The header is installed as the adapter's empty view, so it shows only while the list is
        // empty.
        setupHeader(adapter, tabName);
        //设置分隔线
        DividerItemDecoration divider = new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL);
        // The two-argument getDrawable with a Theme requires API 21.
        divider.setDrawable(getResources().getDrawable(R.drawable.divider, null));
        recyclerView.addItemDecoration(divider);
        recyclerView.setAdapter(adapter);

        setListeners();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        reloadVideos();
    }

    public final void scanMedia(String f) {
        // Registers the renamed path with the media store. No MIME type is given and no callback
        // is set.
        MediaScannerConnection.scanFile(APP.context, new String[]{f}, null, null);
    }

    /**
     * Only three tab names show the download button. The "link" tab only changes tip2, so its tip3
     * stays empty. Any other tab gets the default tip2 and no button. tip2 is HTML, so the "无水印"
     * part renders in red.
     */
    public final void setupHeader(VideoAdapter adapter, String tabName) {
        View headerView = LayoutInflater.from(getActivity()).inflate(R.layout.view_header_empty, null);
        TextView textView1 = headerView.findViewById(R.id.text_tips);
        TextView textView2 = headerView.findViewById(R.id.text_info);
        TextView getCodeBtn = headerView.findViewById(R.id.btnGetCode);
        String tip3 = "";
        if ("下载".equals(tabName)) {
            textView1.setText("暂无长按下载的无水印视频");
            textView2.setVisibility(View.GONE);
        } else {
            textView2.setVisibility(View.VISIBLE);
            String tip2 = "打开" + tabName + ",看过的视频会在这里<font color=\"red\">无水印</font>显示哦";
            if ("快手".equals(tabName)) {
                getCodeBtn.setVisibility(View.VISIBLE);
                getCodeBtn.setOnClickListener(v -> {
                    downloadVideo(AppConstants.kuaishouUrl);
                });
                tip3 = "请使用快手指定版本v5.9.5.7094";
            } else if (getString(R.string.main_douyin).equals(tabName)) {
                getCodeBtn.setVisibility(View.VISIBLE);
                getCodeBtn.setOnClickListener(v -> {
                    downloadVideo(AppConstants.douyinUrl);
                });
                tip3 = "请使用抖音指定版本8.1.0";
            } else if (getString(R.string.other).equals(tabName)) {
                getCodeBtn.setVisibility(View.VISIBLE);
                getCodeBtn.setOnClickListener(v -> {
                    downloadVideo(AppConstants.otherUrl);
                });
                tip3 = "请使用指定版本v2.9.0";
            } else if (getString(R.string.link).equals(tabName)) {
                tip2 = "请使用链接解析，看顶部";
            }
            textView1.setText(Html.fromHtml(tip2));
            textView2.setText(tip3);
            textView2.setMovementMethod(LinkMovementMethod.getInstance());
        }
        adapter.setEmptyView(headerView);
    }

    public final void downloadVideo(String url) {
        ToastUtils.show("开始下载...请先卸载再安装");
        try {
            // The cache name is the absolute URL hash plus ".apk", so the same URL always maps to
            // the same file. If it exists, it is installed without any network call.
            File file = new File((APP.context.getExternalCacheDir().getPath()), Math.abs(url.hashCode()) + ".apk");
            if (FileDownloader.isFileExists(file)) {
                FileDownloader.install(getActivity(), file);
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        String path = APP.context.getExternalCacheDir().getPath();
        ProgressDialog progressDialog = ProgressDialogUtil.showDialog(getActivity(), "下载中...");
        GetBuilder requestBuilder = OkHttpUtils.get();
        // The URL is parsed by HttpUrl.get and rewritten by RetrofitSingleton.redirect before the
        // request is sent.
        requestBuilder.url(RetrofitSingleton.redirect(HttpUrl.get(url)).toString());
        ((com.zhy.http.okhttp.builder.OkHttpRequestBuilder) requestBuilder).build().execute(new FileCallBack(path, (Math.abs(url.hashCode())) + ".apk") {
            @Override
            public void onError(okhttp3.Call call, Exception e, int id) {
                ProgressDialogUtil.dismiss();
                // Removes any partial file, so a later call does not find it and install a broken
                // APK.
                new File(path, Math.abs(url.hashCode()) + ".apk").delete();
                e.printStackTrace();
                ToastUtils.show("下载失败");
            }

            @Override
            public void inProgress(float progress, long total, int id) {
                super.inProgress(progress, total, id);
                // progress is a fraction. For example, 0.437 becomes "43%".
                progressDialog.setMessage("下载进度：" + (int) (progress * 100) + "%");
            }

            @Override
            public void onResponse(File file, int id) {
                ProgressDialogUtil.dismiss();
                if (file != null && file.exists()) {
                    // If the fragment has detached by then, nothing is installed. The file stays
                    // cached, so the next click installs it directly.
                    if (getActivity() != null) {
                        FileDownloader.install(getActivity(), file);
                    }
                }
            }
        });
    }

    /**
     * listFiles is used as a visitor here: the filter adds matches to list and recurses into
     * subdirectories, and it always returns false, so the returned array is empty and ignored.
     */
    public final void collectVideos(File dir, List<File> list) {
        dir.listFiles(f -> {
            if (f.isFile()) {
                // 过滤小文件
                if (f.length() > 500 * 1024 && !f.getName().endsWith(".log") && !f.getName().endsWith(".txt") && !TextUtils.isEmpty(VideoFileChecker.getVideoFormat(f.getAbsolutePath()))) {
                    list.add(f);
                }
            } else if (f.isDirectory()) {
                collectVideos(f, list);
            }
            return false;
        });
    }


}
