/*
 * Shows a vertical list of apps taken from the "apps" array of the JSON string saved under
 * "config" in the "setting" preferences, and on tap either opens the entry's link with a VIEW
 * intent or downloads an APK and starts the installer. initListener sets up the RecyclerView and
 * then calls initList(null) directly. initList also runs on the main thread for each AppEvent
 * posted on the bus. Entries that carry a "size" key ask for confirmation before downloading.
 * downloadApp stores the APK in the public Download directory under a name built from the link's
 * hash, reuses it if it is already there, and hands it to installApk.
 */
package com.cyrovia.md5.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pellarex.baselib.mvp.FragmentPresenter;
import com.pellarex.baselib.net.BaseObserver;
import com.pellarex.baselib.rx.LifecycleUtils;
import core.app.main.bus.event.AppEvent;
import com.cyrovia.md5.util.FileDownloader;
import com.cyrovia.md5.util.HttpUtil;
import com.pellarex.baselib.util.ToastUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.pellarex.baselib.base.BaseFragment;
import com.cyrovia.md5.APP;
import com.cyrovia.md5.R;
import com.cyrovia.md5.adapter.GameAdapter;

import io.reactivex.functions.Function;
import io.reactivex.Observable;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

public class Apps2Fragment extends BaseFragment {


    @Override
    public FragmentPresenter createPresenter() {
        return null;
    }

    @Override
    public boolean isEventBusEnabled() {
        // initList is an EventBus @Subscribe method, so it only receives AppEvent posts while this
        // fragment is registered on the bus.
        return true;
    }

    @Override
    public int getLayoutId() {
        return R.layout.frag;
    }

    @Override
    public void initView() {
    }

    /**
     * Assigned in initListener; initList dereferences it, so initList must not run before
     * initListener.
     */
    public RecyclerView recyclerView;

    @Override
    public void initData() {

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void initList(AppEvent appEvente) {
        // Mode 0 is MODE_PRIVATE. If "config" is missing, the default "" makes the JSONObject
        // constructor throw; the catch leaves ja empty and an empty list is shown.
        SharedPreferences sp = getActivity().getSharedPreferences("setting", 0);
        String str = sp.getString("config", "");
        JSONArray ja = new JSONArray();
        try {
            JSONObject jo = new JSONObject(str);
            // optJSONArray returns null when the key is absent or not an array, so the empty
            // default is kept.
            JSONArray parsed = jo.optJSONArray("apps");
            if (parsed != null) {
                ja = parsed;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        List<JSONObject> apps = new ArrayList();
        for (int i = 0; i < ja.length(); i++) {
            // optJSONObject yields null for a non-object element, and it is still added, so list
            // positions match the array indexes.
            JSONObject o = ja.optJSONObject(i);
            apps.add(o);
        }
        // A new adapter is built on each call, so a repeated AppEvent replaces the list rather
        // than appending to it.
        GameAdapter appsAdapter = new GameAdapter(R.layout.app_item2, apps);

        recyclerView.setAdapter(appsAdapter);
        appsAdapter.setOnItemClickListener((adapter, view, position) -> {

            // The presence of "size" picks the path: {"link":…,"size":…} asks for confirmation and
            // downloads, while {"link":…} alone is opened as a URI.
            boolean hasAttr = apps.get(position).has("size");
            if (hasAttr) {
                confirmDownload(true, apps.get(position));
            } else {
                String url = apps.get(position).optString("link", "");
                Intent t = new Intent("android.intent.action.VIEW");
                t.setData(Uri.parse(url));
                startActivity(t);
            }
        });

        // A child-view click downloads straight away, whatever keys the entry has.
        appsAdapter.setOnItemChildClickListener((adapter, view, position) -> {
            confirmDownload(false, apps.get(position));
        });

    }


    @Override
    public void initListener() {
        recyclerView = rootView.findViewById(R.id.recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(APP.context, LinearLayoutManager.VERTICAL, false));
        DividerItemDecoration divider = new DividerItemDecoration(APP.context, DividerItemDecoration.VERTICAL);
        divider.setDrawable(getResources().getDrawable(R.drawable.divider_drawable, null));
        recyclerView.addItemDecoration(divider);
        // The event argument is never read, so null is passed to fill the list once the view
        // exists.
        initList(null);
    }


    public final void confirmDownload(boolean needConfirm, JSONObject data) {
        // With confirmation on, the download only starts from the positive button; the negative
        // button just closes the dialog.
        if (needConfirm) {
            new AlertDialog.Builder(getActivity()).setTitle("提示").setMessage("下载安装此应用吗？")
                    .setPositiveButton("下载", (dialogInterface, i) -> {
                        downloadApp(data);
                    }).setNegativeButton("取消", null).show();
        } else {
            downloadApp(data);
        }
    }

    /**
     * 下载app
     */
    public final void downloadApp(JSONObject app) {
        // optString returns "" when "link" is absent, and that is what gets emitted and hashed.
        Observable.just(app.optString("link"))
                .map((Function<String, File>) s -> {
                    try {
                        String path = Environment.getExternalStoragePublicDirectory(
                                Environment.DIRECTORY_DOWNLOADS).getPath();
                        //转绝对值，不然hascode为负数时文件命名有问题
                        File des = new File(path, Math.abs(s.hashCode()) + ".apk");
                        // The same link always maps to the same file name, so an APK downloaded
                        // before is reused without a network call.
                        if (FileDownloader.isFileExists(des)) {
                            return des;
                        }

                        // Passes the same directory and file name as des, so a later call for this
                        // link is checked against the same file.
                        File cacheFile = HttpUtil.downFile(s, path, Math.abs(s.hashCode()) + ".apk");
                        return cacheFile;
                    } catch (Exception e) {
                        // Exceptions are swallowed here so the stream does not error out of map;
                        // onSuccess judges the returned file instead.
                        e.printStackTrace();
                        return new File("");
                    }
                })
                .compose(LifecycleUtils.bindLifecycle(this))
                .subscribe(new BaseObserver<File>(this) {
                    @Override
                    public void onSuccess(File result) {
                        // A missing or nonexistent file is the signal that the download failed.
                        if (result != null && result.exists()) {
                            ToastUtils.show("已下载到Download目录下，相册中查看");

                            installApk(getActivity(), result);
                        } else {
                            ToastUtils.show("下载失败，请稍后重试");
                        }
                    }
                });
    }

    public static void installApk(Context context, File file) {

        try {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            // NEW_TASK lets this static helper start the installer from a Context that is not an
            // Activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // API 24+ needs a content:// URI from the FileProvider
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // FileProvider needs this authority to match a declared provider and the file to
                // lie under one of its configured paths, otherwise it throws and the catch below
                // runs.
                Uri uriForFile = FileProvider.getUriForFile(context, "com.cyrovia.md5.fileprovider", file);
                // The installer needs read permission on the content URI to open the APK.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.setDataAndType(uriForFile, "application/vnd.android.package-archive");
            } else {
                Uri uriForFile = Uri.fromFile(file);
                intent.setDataAndType(uriForFile, "application/vnd.android.package-archive");
            }
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.show("文件在Android/data/com.cyrovia.md5/cache目录下，请手动安装");
        }

    }

}
