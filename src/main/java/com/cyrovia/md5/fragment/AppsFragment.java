/*
 * Builds a three-column grid backed by GameGridAdapter over HxGameSection items, and puts a header
 * on it that holds a vertical list of apps from the "apps" array of the "config" JSON in the
 * "setting" preferences. initListener creates the grid and its adapter. initView and initList both
 * use that adapter. initList runs on the main thread for each AppEvent but adds the header only
 * once. A tap on an app first checks its "isNeedVip" flag against VipChecker. Depending on the
 * entry, it then downloads, asking for confirmation when a "size" key is present, or opens the
 * link through LinkOpener. A child-view tap downloads directly. Downloads reuse a hash-named APK
 * in the public Download directory and pass it to FileDownloader.install.
 */
package com.cyrovia.md5.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pellarex.baselib.mvp.FragmentPresenter;
import com.pellarex.baselib.net.BaseObserver;
import com.pellarex.baselib.rx.LifecycleUtils;
import core.app.main.bus.event.AppEvent;
import com.cyrovia.md5.util.FileDownloader;
import com.cyrovia.md5.util.HttpUtil;
import com.cyrovia.md5.util.LinkOpener;
import com.pellarex.baselib.util.ToastUtils;
import com.cyrovia.md5.app.vip.VipChecker;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.pellarex.baselib.base.BaseFragment;
import com.cyrovia.md5.APP;
import com.cyrovia.md5.R;
import com.cyrovia.md5.adapter.GameAdapter;
import com.cyrovia.md5.app.hxad.GameGridAdapter;
import com.cyrovia.md5.app.hxad.HxGameSection;

import io.reactivex.Observable;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

public class AppsFragment extends BaseFragment {


    @Override
    public FragmentPresenter createPresenter() {
        return null;
    }

    @Override
    public boolean isEventBusEnabled() {
        return true;
    }

    @Override
    public int getLayoutId() {
        return R.layout.frag;
    }

    @Override
    public void initView() {
        // Requires gridAdapter to have been assigned by initListener before this runs.
        gridAdapter.setOnItemClickListener((adapter, view, position) -> {
            boolean isHeader = ((HxGameSection) gridAdapter.getItem(position)).isHeader;

        });
    }

    public RecyclerView recyclerView;
    /**
     * Created in initListener over the sections list; initView and initList both depend on it.
     */
    public GameGridAdapter gridAdapter;
    /**
     * Passed to GameGridAdapter as its item list.
     */
    public List<HxGameSection> sections = new LinkedList<>();

    @Override
    public void initData() {

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void initList(AppEvent appEvente) {
        // the header list is built only once
        if (gridAdapter.getHeaderLayoutCount() > 0) {
            // Later AppEvents return here, so the app list built the first time is kept even if
            // "config" changes.
            return;
        }
        View headerView = getLayoutInflater().inflate(R.layout.app_item_navi, null);
        // This local shadows the recyclerView field; it is the header's nav_list, not the outer
        // grid.
        RecyclerView recyclerView = headerView.findViewById(R.id.nav_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(APP.context, LinearLayoutManager.VERTICAL, false));
        DividerItemDecoration divider = new DividerItemDecoration(APP.context, DividerItemDecoration.VERTICAL);
        divider.setDrawable(getResources().getDrawable(R.drawable.divider_drawable, null));
        recyclerView.addItemDecoration(divider);

        // Adding the header raises getHeaderLayoutCount above zero, which is what trips the guard
        // above on later calls.
        gridAdapter.addHeaderView(headerView);

        // A missing "config" makes the JSONObject constructor throw; the catch leaves ja empty, so
        // the header shows no apps.
        SharedPreferences sp = getActivity().getSharedPreferences("setting", Context.MODE_PRIVATE);
        String str = sp.getString("config", "");
        JSONArray ja = new JSONArray();
        try {
            JSONObject jo = new JSONObject(str);
            JSONArray parsed = jo.optJSONArray("apps");
            if (parsed != null) {
                ja = parsed;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        List<JSONObject> apps = new ArrayList();
        for (int i = 0; i < ja.length(); i++) {
            // Non-object elements become null but are still added, keeping positions aligned with
            // the array indexes.
            JSONObject o = ja.optJSONObject(i);
            apps.add(o);
        }
        GameAdapter appsAdapter = new GameAdapter(R.layout.app_item2, apps);
        recyclerView.setAdapter(appsAdapter);
        appsAdapter.setOnItemClickListener((adapter, view, position) -> {

            JSONObject item = appsAdapter.getItem(position);
            // optBoolean defaults to false, so entries without "isNeedVip" are open to everyone; a
            // VipChecker is created on each tap.
            boolean isNeedVip = item.optBoolean("isNeedVip", false);
            if (isNeedVip && !new VipChecker().isVip()) {
                ToastUtils.show("VIP会员方可查看");
            } else {
                // "size" chooses a confirmed download; without it, the "link" value (or "" when
                // absent) goes to LinkOpener.
                boolean hasAttr = item.has("size");
                if (hasAttr) {
                    confirmDownload(true, apps.get(position));
                } else {
                    String url = apps.get(position).optString("link", "");
                    LinkOpener.open(url, getActivity());

                }
            }
        });

        // The child view gets the same VIP gate, but then downloads without a confirmation dialog.
        appsAdapter.setOnItemChildClickListener((adapter, view, position) -> {
            JSONObject item = appsAdapter.getItem(position);
            boolean isNeedVip = item.optBoolean("isNeedVip", false);
            if (isNeedVip && !new VipChecker().isVip()) {
                ToastUtils.show("VIP会员方可查看");
            } else {
                confirmDownload(false, apps.get(position));

            }
        });

        // Refreshes the grid after the header was added.
        gridAdapter.notifyDataSetChanged();

    }


    @Override
    public void initListener() {

        recyclerView = rootView.findViewById(R.id.recycler);

        // Three items per row in the outer grid.
        recyclerView.setLayoutManager(new GridLayoutManager(APP.context, 3));


        gridAdapter = new GameGridAdapter(sections);
        recyclerView.setAdapter(gridAdapter);

    }


    public final void confirmDownload(boolean needConfirm, JSONObject data) {
        // The download starts only from the positive button; the negative button just closes the
        // dialog.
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
        Observable.just(app.optString("link"))
                .map(s -> {
                    try {
                        String path = Environment.getExternalStoragePublicDirectory(
                                Environment.DIRECTORY_DOWNLOADS).getPath();
                        //转绝对值，不然hascode为负数时文件命名有问题
                        File des = new File(path, Math.abs(s.hashCode()) + ".apk");
                        // A link always hashes to the same file name, so a file already on disk is
                        // returned without downloading again.
                        if (FileDownloader.isFileExists(des)) {
                            return des;
                        }

                        // Uses the same directory and name as des, so the next request for this
                        // link is checked against this file.
                        File cacheFile = HttpUtil.downFile(s, path, Math.abs(s.hashCode()) + ".apk");
                        return cacheFile;
                    } catch (Exception e) {
                        // Errors are swallowed so the stream reaches onSuccess, which decides
                        // failure by checking the file.
                        e.printStackTrace();
                        return new File("");
                    }
                })
                .compose(LifecycleUtils.bindLifecycle(this))
                .subscribe(new BaseObserver<File>(this) {
                    @Override
                    public void onSuccess(File result) {
                        if (result != null && result.exists()) {
                            ToastUtils.show("已下载到Download目录下，相册中查看");
                            // Unlike the other fragment in this document, installation goes
                            // through FileDownloader.install here.
                            FileDownloader.install(getActivity(), result);
                        } else {
                            ToastUtils.show("下载失败");
                        }
                    }
                });
    }


}
