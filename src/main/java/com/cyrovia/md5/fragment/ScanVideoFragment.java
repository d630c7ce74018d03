/*
 * Lists recently written large video files found under the app-data folder, grouped under one
 * header row per owning package. onResume and pull-to-refresh call loadVideos, which runs a shell
 * find off the main thread, sorts the results newest first and then rebuilds the shared sections
 * list on the main thread. Tapping a header opens a bottom sheet with every qualifying video in
 * that package's folder. Tapping a video plays it, its child button hands it to downloadVideo, and
 * a long press asks before deleting. downloadVideo checks a usage limit first, then either merges
 * in a matching audio track or copies the file into a public folder.
 */
package com.cyrovia.md5.fragment;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.cyrovia.md5.util.VideoFileChecker;
import com.cyrovia.md5.util.FileDownloader;
import com.cyrovia.md5.util.Utils;
import com.cyrovia.md5.util.AppConstants;
import com.cyrovia.md5.util.LogUtil;
import com.cyrovia.md5.util.ProgressDialogUtil;
import com.pellarex.baselib.util.ToastUtils;
import com.cyrovia.md5.app.vip.VipChecker;
import com.cyrovia.md5.util.FilterCommands;
import com.cyrovia.md5.util.DownloadPathUtils;
import com.cyrovia.md5.ad.DialogAdHelper;
import com.cyrovia.player.VideoPlayer2;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.cyrovia.md5.APP;
import com.cyrovia.md5.R;
import com.cyrovia.md5.adapter.ScanVideoAdapter;
import com.cyrovia.md5.adapter.VideoAdapter;
import com.cyrovia.md5.model.dao.entity.MySection;
import com.cyrovia.md5.util.HeaderItemDecoration;
import com.umeng.analytics.MobclickAgent;

import io.reactivex.functions.Function;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Scanner;

public class ScanVideoFragment extends Fragment {

    public View rootView;
    /**
     * Holds the subscription of the most recent loadVideos call, set in doOnSubscribe, so
     * onDestroy can stop a scan that finishes after the views are gone.
     */
    public Disposable disposable;
    public ScanVideoAdapter adapter;
    public VideoAdapter videoAdapter;
    public SwipeRefreshLayout swipeRefreshLayout;
    public BottomSheetDialog bottomSheetDialog;
    /**
     * The adapter's backing list, changed in place. loadVideos clears and refills it, and
     * addAppSection appends header rows into it, so the order of the adds is the display order.
     */
    public List<MySection> sections = new ArrayList<>();

    //扫描的起始目录
    public String rootPath = "/sdcard/Android/data";

    /**
     * Static accessor for the list adapter, which stays null until onCreateView has run.
     */
    public static ScanVideoAdapter getAdapter(ScanVideoFragment fragment) {
        return fragment.adapter;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_scan_video, container, false);
        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.refreshLayout);
        swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_red_light, android.R.color.holo_orange_light, android.R.color.holo_green_light);
        RecyclerView recyclerView =  rootView.findViewById(R.id.rv_list);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);

        adapter = new ScanVideoAdapter(sections);
        recyclerView.setAdapter(adapter);
        // The tip is an adapter header view rather than an entry in sections, so sections.clear()
        // in loadVideos never removes it.
        addTipHeader(adapter);

        HeaderItemDecoration headerItemDecoration = new HeaderItemDecoration(getContext(),  LinearLayoutManager.VERTICAL, adapter);
        Drawable drawable = getResources().getDrawable(R.drawable.video_list_divider,null);
        headerItemDecoration.setDrawable(drawable);
        recyclerView.addItemDecoration(headerItemDecoration);
        // Must come after swipeRefreshLayout and adapter are assigned, because the listeners are
        // attached directly to both.
        setupListeners();
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dispose only a live subscription, so a scan that already completed is left alone.
        if(disposable!=null && !disposable.isDisposed())
            disposable.dispose();
    }

    //动态刷新，显示最新的视频
    @Override
    public void onResume() {
        super.onResume();
        // Because find's time window is measured from now, files older than 15 minutes drop out of
        // the list on the next resume, not only new ones appearing.
        loadVideos(rootPath);
    }

    public final void setupListeners() {
        swipeRefreshLayout.setOnRefreshListener(() -> loadVideos(rootPath));
        adapter.setOnItemClickListener((adapter, view, position) -> {
                    MySection item = (MySection) ScanVideoFragment.this.adapter.getItem(position);
                    // Header rows carry the package folder name in pkg, and data rows carry the
                    // File in t.
                    if (item.isHeader) {
                        showFolderSheet(item.pkg);
                    } else {
                        MobclickAgent.onEvent(APP.context, "shuiyin_play");
                        VideoPlayer2.play(getActivity(), item.t.getName(), item.t.getAbsolutePath());
                    }
                });
        adapter.setOnItemChildClickListener((adapter, view, position) -> {
                    MobclickAgent.onEvent(APP.context, "shuiyin_down");
                    MySection item = (MySection) ScanVideoFragment.this.adapter.getItem(position);
                    downloadVideo(item.t, getActivity());
                });
        adapter.setOnItemLongClickListener((adapter, view, position) -> {
                    // The actual deletion happens in DeleteConfirmListener, which gets the
                    // fragment and the tapped position. Returning true consumes the long press so
                    // no ordinary click follows it.
                    new AlertDialog.Builder(getActivity()).setTitle("提示")
                            .setMessage("确认要删除吗？")
                            .setPositiveButton("确认", new DeleteConfirmListener(ScanVideoFragment.this,
                                    position))
                            .setNegativeButton("取消", null).show();
                    return true;
                });
    }

    public static void scanMediaFile(String path) {
        // Asks the media scanner to index one path so gallery apps can see it. No MIME type or
        // completion callback is passed.
        MediaScannerConnection.scanFile(APP.context, new String[]{path}, null, null);
    }

    public final void addTipHeader(ScanVideoAdapter adapter) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.layout_explain, null);
        TextView tv_desc = view.findViewById(R.id.tv_desc);
        tv_desc.setTextColor(Color.GRAY);
        view.findViewById(R.id.tv_how_use).setVisibility(View.GONE);
        // This text describes the find filter in findRecentVideos, so the two have to change
        // together.
        tv_desc.setText("只显示最近15分钟且大于700K的视频");
        adapter.addHeaderView(view);
    }

    public final void loadVideos(String rootPath) {
        // Emits exactly one list. Because of subscribeOn below, the find process runs on the io
        // scheduler.
        Observable.create((io.reactivex.ObservableOnSubscribe<List<File>>) subscriber -> {
                    long start = System.currentTimeMillis();
                    List<File> fileLinkedList = findRecentVideos(rootPath);
                    LogUtil.d("ScanVideoFragment", "loadData: spend time:" + (System.currentTimeMillis() - start));
                    subscriber.onNext(fileLinkedList);
                    subscriber.onComplete();
                })
                .map((Function<List<File>, List<File>>) ScanVideoFragment::sortNewestFirst)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(() -> swipeRefreshLayout.setRefreshing(false))
                .doOnSubscribe(disposable -> {
                    this.disposable = disposable;
                    swipeRefreshLayout.setRefreshing(true);
                }).subscribe(files -> {
                    // Because files are ordered by time rather than by folder, a new header is
                    // added each time a file's path no longer contains the previous package name.
                    // Example: a1 (package a, newest), b1 (package b), a2 (package a) gives the
                    // rows header a, a1, header b, b1, header a, a2.
                    sections.clear();
                    String parentFolder="";
                    for (File file : files) {
                        // The check is a plain substring test on the whole path, not a prefix
                        // test.
                        if (!TextUtils.isEmpty(parentFolder)) {
                            if (!file.getAbsolutePath().contains(parentFolder)) {
                                parentFolder = addAppSection(file);
                            }
                        } else {
                            // The first file always starts a group.
                            parentFolder = addAppSection(file);
                        }
                        sections.add(new MySection(file));
                    }
                    // One full refresh, since the whole list was replaced.
                    adapter.notifyDataSetChanged();
                });
    }

    /**
     * The sheet and its adapter are built once and reused. Later calls only replace the list
     * contents for the new package.
     */
    public final void showFolderSheet(String dataFolderName) {
        if (bottomSheetDialog == null) {
            bottomSheetDialog = new BottomSheetDialog(getActivity());
            View view = LayoutInflater.from(APP.context).inflate(R.layout.bottom_sheet_layout, null);
            RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.bottom_sheet_list);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
            recyclerView.setLayoutManager(linearLayoutManager);
            // Starts empty. The list is filled by setNewData once the folder scan below finishes.
            videoAdapter = new VideoAdapter(R.layout.item_video_layout, new LinkedList<>(), "");
            videoAdapter.setOnItemClickListener((adapter, itemView, position) -> {
                VideoPlayer2.play(getActivity(), videoAdapter.getItem(position).getName(), videoAdapter.getItem(position).getAbsolutePath());
                bottomSheetDialog.dismiss();
            });
            videoAdapter.setOnItemChildClickListener((adapter, itemView, position) -> {
                // Plays or downloads the tapped file, then closes the sheet.
                File data = (File) videoAdapter.getItem(position);
                downloadVideo(data, getActivity());
                bottomSheetDialog.dismiss();
            });
            recyclerView.setAdapter(videoAdapter);
            DividerItemDecoration decoration = new DividerItemDecoration(getContext(), LinearLayoutManager.VERTICAL);
            Drawable drawable = getResources().getDrawable(R.drawable.video_list_divider,null);
            decoration.setDrawable(drawable);
            recyclerView.addItemDecoration(decoration);
            bottomSheetDialog.setContentView(view);
        }

        // Header pkg values are direct children of rootPath, which is why a plain join gives the
        // package folder.
        String folderFullPath = rootPath + "/" + dataFolderName;
        // Walks the folder recursively on the io scheduler and collects the qualifying files into
        // a fresh list each time.
        Observable.just(folderFullPath).map(folderFullPath1 -> {
                final LinkedList<File> videos = new LinkedList<>();
                collectLargeVideos(new File(folderFullPath1), videos);
                return videos;
        }).map((Function<List<File>, List<File>>) ScanVideoFragment::sortFilesNewestFirst).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(videos -> videoAdapter.setNewData(videos));

        // The sheet is shown immediately. Its list fills in asynchronously when the scan emits.
        bottomSheetDialog.show();
    }

    /**
     * Sorts in place by lastModified, descending, and returns the same list. Example: timestamps
     * 100, 300, 200 become 300, 200, 100.
     */
    public static List<File> sortNewestFirst(List<File> files) throws Exception {
        Collections.sort(files, (f1, f2) -> Long.compare(f2.lastModified(), f1.lastModified()));
        return files;
    }

    /**
     * Uses the same descending comparator as sortNewestFirst and serves the bottom-sheet list.
     */
    public static List<File> sortFilesNewestFirst(List<File> files) throws Exception {
        Collections.sort(files, (f1, f2) -> Long.compare(f2.lastModified(), f1.lastModified()));
        return files;
    }

    public final String addAppSection(File file) throws PackageManager.NameNotFoundException {
        // The package is the path segment after the first "data/". For example,
        // "/sdcard/Android/data/com.example.app/cache/v" gives "com.example.app".
        // getApplicationInfo throws NameNotFoundException when no installed package has that name;
        // the folder name is then used as the label.
        String appPackageName = file.getAbsolutePath().split("data/")[1].split("/")[0];

        PackageManager packageManager = APP.context.getPackageManager();
        CharSequence label = appPackageName;
        try {
            ApplicationInfo info = packageManager.getApplicationInfo(appPackageName, PackageManager.GET_META_DATA);
            label = packageManager.getApplicationLabel(info);
        } catch (PackageManager.NameNotFoundException e) {
            // Not an installed package: keep the folder name as the label.
        }
        // The label is what the user sees. The raw folder name is kept in pkg so that
        // showFolderSheet can rebuild the path later.
        sections.add(new MySection(true, label.toString(), appPackageName));
        // loadVideos keeps the returned name as the key of the current group.
        return appPackageName;
    }

    //用find命令查找最近15分钟内修改且大于700K的文件，跳过微信的MicroMsg目录
    public final List<File> findRecentVideos(String rootPath) {
        List<File> fileLinkedList = new LinkedList<>();
        InputStream inputStream = null;
        Process process = null;
        try {
            // Prints regular files under rootPath that are over 700k in find's size units and were
            // modified less than 15 minutes ago. The single excluded path is pruned, and stderr is
            // discarded so that permission errors never show up as output lines.
            String command = "find %s \\( -path %s \\) -prune -o -type f -size +700k -mmin -15 -print 2>/dev/null";
            // The command goes through /bin/sh -c so the shell handles the escaped parentheses,
            // the quoted prune path and the redirection.
            String[] cmd = new String[]{"/bin/sh", "-c", String.format(command, rootPath, "'/sdcard/Android/data/com.tencent.mm/MicroMsg'")};
            process = Runtime.getRuntime().exec(cmd);
            inputStream = process.getInputStream();
            Scanner scanner = new Scanner(inputStream);
            // Each output line is one path.
            while (scanner.hasNextLine()) {
                String fileName = scanner.nextLine();
                File file = new File(fileName);
                LogUtil.d("ScanVideoFragment", "loadData,getRecentVideos: " + file.getAbsolutePath());
                // isFile is checked again because the file may have vanished after find listed it.
                // Because of the trailing .*, the regex also rejects names where the extension is
                // followed by more text. Example: "x.db-journal" matches and is skipped.
                if (file.isFile() && !file.getName().matches(".+\\.(js|css|zip|ttf|log|txt|db|png|ttf|org).*")) {
                    // A non-empty result from getVideoFormat is the test for keeping the file as a
                    // video.
                    String realPath = VideoFileChecker.getVideoFormat(file.getAbsolutePath());
                    if (!TextUtils.isEmpty(realPath)) {
                        fileLinkedList.add(file);
                    }
                }
            }
            scanner.close();
            // Called only after all output has been read, so the process cannot block on a full
            // pipe.
            process.waitFor();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closes the stream and destroys the process on every path, including after
            // exceptions.
            try {
                if (inputStream != null)
                    inputStream.close();
            } catch (Exception e) {
            }
            if (process != null)
                process.destroy();
        }
        return fileLinkedList;
    }

    //递归收集大于500K的视频
    public final void collectLargeVideos(File dir, List<File> videos) {
        // The filter is used only as a visitor. It always returns false, so the returned array is
        // empty and is ignored, and the results come from the side effects. Subdirectories are
        // recursed into depth-first. Per the File API, an unreadable directory yields null without
        // the filter being called, so it contributes nothing.
        dir.listFiles(f -> {
            if (f.isFile()) {
                // The size test is strictly greater than 512000 bytes. The .log and .txt
                // exclusions are case-sensitive suffix checks.
                if (f.length() > 512000 && !f.getName().endsWith(".log") && !f.getName().endsWith(".txt")) {
                    String realPath = VideoFileChecker.getVideoFormat(f.getAbsolutePath());
                    if (!TextUtils.isEmpty(realPath)) {
                        videos.add(f);
                    }
                }
            } else if (f.isDirectory()) {
                collectLargeVideos(f, videos);
            }
            return false;
        });
    }

    public static void downloadVideo(File data, Activity context) {
        // The same argument is passed to addUsage, which runs only after a plain copy succeeds.
        if (new VipChecker().isLimitReached(2)) {
            new VipChecker().showVipDialog(context);
            return;
        }
        // Probing, merging and copying run on the io scheduler. A merged output path arrives as a
        // String; a copied file arrives as a File.
        Observable.create((io.reactivex.ObservableOnSubscribe<Object>) subscriber -> {
            // Only for paths containing this package name whose file has no audio track does the
            // code try to find a sibling audio-only file to merge with. Every other file goes
            // straight to the plain copy below.
            if (data.getAbsolutePath().contains("com.ss.android.article.video")
                    && !FilterCommands.hasAudio(data.getAbsolutePath())) {
                float duration = FilterCommands.getDuration(data.getPath());

                File folder = data.getParentFile();
                List<File> files = new ArrayList<>();

                // Used for its side effect: files of the sibling collection are over 200 * 1024
                // bytes, so smaller files, including possibly data itself, are never candidates.
                folder.listFiles(sub -> {
                    if (sub.isFile() && sub.length() > 200 * 1024) {
                        files.add(sub);
                        return true;
                    }
                    return false;
                });

                //按照修改时间升序排序
                Collections.sort(files, (o1, o2) -> {
                    if (o1.lastModified() == o2.lastModified()) {
                        return 0;
                    } else if (o1.lastModified() > o2.lastModified()) {
                        return 1;
                    } else {
                        return -1;
                    }
                });

                //在前后各4个文件中查找时长相近的候选文件
                final int current = files.indexOf(data);
                int nearestIndex = -1;
                if (current >= 0 && current < files.size()) {
                    // Checks each distance below first, then above, up to 4 steps away, and the
                    // first match wins. Example: current 5 checks indexes 4, 6, 3, 7, 2, 8, 1, 9.
                    for (int i = 1; i < 5; i++) {
                        if (isCandidateAt(duration, files, current - i)) {
                            nearestIndex = current - i;
                            break;
                        }
                        if (isCandidateAt(duration, files, current + i)) {
                            nearestIndex = current + i;
                            break;
                        }
                    }
                }

                if (nearestIndex > -1) {
                    String absoluteTransFilePath = files.get(nearestIndex).getAbsolutePath();

                    String outPath = DownloadPathUtils.outputPath();
                    String command = FilterCommands.mergeAudioCommand(data.getAbsolutePath(), absoluteTransFilePath, outPath);
                    // A return code of 0 is success. Any other code ends the stream with an error,
                    // and its message is toasted.
                    int rc = com.arthenica.mobileffmpeg.FFmpeg.execute(command); //执行命令
                    if (rc != 0) {
                        subscriber.onError(new Exception("合并失败"));
                        return;
                    }
                    // A String emission marks the merged-output path, and the subscriber tells it
                    // apart from a File.
                    subscriber.onNext(outPath);
                    subscriber.onComplete();
                    return;
                }
            }

            // The plain copy is reached when the path doesn't contain that package name, the
            // source already has audio, or no candidate was found.
            File dir = new File("/sdcard/Download/md5/");
            if (!dir.exists()) {
                dir.mkdirs();
            }
            File targetFile = new File(dir, data.getName());
            // (?i) makes only "mp4" case-insensitive. Example: "clip.MP4" is kept as is, while
            // "abc" becomes "abc.mp4".
            if (!data.getName().matches(".+\\.(?i)mp4")) {
                targetFile = new File(dir, data.getName() + ".mp4");
            }
            // If the copy throws, Observable.create routes the exception to onError, so the toast
            // shows its message.
            FileDownloader.copy(data,targetFile);
            subscriber.onNext(targetFile);
            subscriber.onComplete();
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).doOnSubscribe(disposable -> ProgressDialogUtil.showDialog(context))
                .doFinally(ProgressDialogUtil::dismiss).subscribe(o -> {
                    if (o instanceof String) {
                        String outPath = (String) o;
                        MediaScannerConnection.scanFile(APP.context, new String[]{outPath}, null, null);
                        ToastUtils.show("下载完成,已下载到Movies/md5目录下,相册也能看到");
                        return;
                    }
                    File targetFile = (File) o;
                    AlertDialog.Builder builder = new AlertDialog.Builder(context)
                            .setTitle("提示")
                            .setMessage("已下载到Download/md5目录下，，相册中查看")
                            .setNeutralButton("分享给Ta", ((dialog, which) -> {
                                Utils.callSysShare(context, "选择", "" + context.getResources().getString(R.string.app_name), "视频MD地址:" + AppConstants.SHARE_URL, "text/plain", null);
                            }))
                            .setPositiveButton("已阅", null);
                    // The ad helper gets the builder before show so it can add to the dialog.
                    new DialogAdHelper().attach(builder, context);
                    builder.show();
                    scanMediaFile(targetFile.getAbsolutePath());
                    new VipChecker().addUsage(2);
                }, e -> ToastUtils.show(e.getMessage()));
    }

    public static boolean isCandidateAt(float duration, List<File> files, int current) {
        // Indexes outside the list never qualify. A candidate must have audio and no
        // video, and its duration must differ from the source's by less than 2 in getDuration's
        // units.
        if (current >= 0 && current < files.size()
                && FilterCommands.hasAudio(files.get(current).getPath())
                && !FilterCommands.hasVideo(files.get(current).getPath())) {
            float candidateDuration = FilterCommands.getDuration(files.get(current).getPath());
            // Example: a source of 10.0 and a candidate of 11.5 differ by 1.5 and qualify, while
            // 12.0 differs by 2.0 and does not.
            return Math.abs(candidateDuration - duration) < 2;
        }
        return false;
    }
}
