/*
 * Lays out a two-column grid of tool entries plus two fixed buttons, and turns each tap into a
 * screen launch, a dialog or a media-library scan. initListener builds the RecyclerView, the key
 * list and the DiscoverAdapter once. initView then attaches click handlers to that adapter, so
 * initListener must have run first. Every launch path first checks the external-storage write
 * permission and, if it is missing, only requests it. The folder picked from the "add to album"
 * dialog comes back through onActivityResult, where its media files are handed to
 * MediaScannerConnection.
 */
package com.cyrovia.md5.app.home.ui.dashboard;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pellarex.baselib.mvp.FragmentPresenter;
import com.cyrovia.md5.util.ad.PointsManager;
import com.cyrovia.md5.util.ChannelUtil;
import com.pellarex.baselib.util.DensityUtil;
import com.cyrovia.md5.util.FileDownloader;
import com.pellarex.baselib.util.ToastUtils;
import com.cyrovia.md5.app.vip.VipChecker;

import com.android.approval.file_choose.FolderChooserActivity;
import com.android.approval.file_choose.FolderChooserConfig;
import com.pellarex.baselib.base.BaseFragment;
import com.cyrovia.md5.APP;
import com.cyrovia.md5.R;
import com.cyrovia.md5.WebviewActivity;
import com.cyrovia.md5.adapter.DiscoverAdapter;
import com.cyrovia.md5.app.EncryptActivity;
import com.cyrovia.md5.app.editpic.EditPicActivity;
import com.cyrovia.md5.app.parse.DeepParseActivity;
import com.cyrovia.md5.app.videoeditor.WedActivity;
import com.cyrovia.md5.util.GridSpacingItemDecoration;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DashboardFragment extends BaseFragment {

    /**
     * Request codes shared by the two pickers: filePickRequestCode goes to
     * FileDownloader.pickFile, and folderRequestCode goes to the folder chooser and is matched
     * again in onActivityResult.
     */
    public static int filePickRequestCode = 909;
    public static int folderRequestCode = 908;

    public RecyclerView recyclerView;
    public DiscoverAdapter adapter;
    /**
     * Keys of the grid entries in display order; the click handler maps a position back to its key
     * through this same list.
     */
    public List<String> items;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_discover2;
    }

    @Override
    public FragmentPresenter createPresenter() {
        return null;
    }

    @Override
    public boolean isEventBusEnabled() {
        return false;
    }

    @Override
    public void initView() {
        // A result of 0 from checkSelfPermission is PERMISSION_GRANTED; any other value requests
        // the permissions and returns without opening anything, so the user has to tap again after
        // granting.
        rootView.findViewById(R.id.btnMarriagePhoto).setOnClickListener(v -> {
            if (ContextCompat.checkSelfPermission(APP.context, "android.permission.WRITE_EXTERNAL_STORAGE") != 0) {
                ActivityCompat.requestPermissions(getActivity(), new String[]{"android.permission.WRITE_EXTERNAL_STORAGE","android.permission.READ_PHONE_STATE"}, 111);
            } else {
                // The two buttons open the same WedActivity and differ only in the "type" extra
                // ("wed" or "baby") and the title string.
                Intent intent = new Intent(getActivity(), WedActivity.class);
                intent.putExtra("type", "wed");
                intent.putExtra("title", getString(R.string.title_marriage));
                startActivity(intent);
            }
        });
        rootView.findViewById(R.id.baby).setOnClickListener(v -> {
            if (ContextCompat.checkSelfPermission(APP.context, "android.permission.WRITE_EXTERNAL_STORAGE") != 0) {
                ActivityCompat.requestPermissions(getActivity(), new String[]{"android.permission.WRITE_EXTERNAL_STORAGE","android.permission.READ_PHONE_STATE"}, 111);
            } else {
                Intent intent = new Intent(getActivity(), WedActivity.class);
                intent.putExtra("type", "baby");
                intent.putExtra("title", getString(R.string.title_baby));
                startActivity(intent);
            }
        });
        // The adapter is created in initListener, so this line needs that call to have run already
        // or adapter is null.
        adapter.setOnItemClickListener((adapter, view, position) -> {
            if (ContextCompat.checkSelfPermission(APP.context, "android.permission.WRITE_EXTERNAL_STORAGE") != 0) {
                ActivityCompat.requestPermissions(getActivity(),
                        new String[]{"android.permission.WRITE_EXTERNAL_STORAGE","android.permission.READ_PHONE_STATE"}, 111);
            } else {
                String str = items.get(position);
                // Keys with no case here do nothing. In the restricted list only "encrpt" and
                // "addToPicture" exist, so only those two branches can run.
                switch (str) {
                    case "shua": {  // 自动下一个
                        openAutoNext(view);
                        break;
                    }
                    case "spider": {  // 深度解析
                        ToastUtils.startActivityWithTransition(getActivity(), view, DeepParseActivity.class);
                        break;
                    }
                    case "editpic": {  // 图片编辑
                        ToastUtils.startActivityWithTransition(getActivity(), view, EditPicActivity.class);
                        break;
                    }
                    case "encrpt": {  // 文件加密管理
                        ToastUtils.startActivityWithTransition(getActivity(), view, EncryptActivity.class);
                        break;
                    }
                    case "addToPicture": {  // 添加到相册
                        new AlertDialog.Builder(getActivity())
                                .setItems(new String[]{"选择文件", "选择文件夹"}, (dialog, which) -> {
                                    // Index 0 of the dialog items is "选择文件"; any other index (only
                                    // 1 exists) opens the folder chooser.
                                    if (which == 0) {
                                        // 文件
                                        FileDownloader.pickFile(getActivity(), filePickRequestCode);
                                    } else {
                                        // 文件夹
                                        FolderChooserConfig folderConfig = new FolderChooserConfig();
                                        // The chooser opens at the fixed storage root and cannot
                                        // create folders, so the user can only pick an existing
                                        // folder.
                                        folderConfig.startPath = Arrays.asList("/sdcard/");
                                        folderConfig.canCreateFolder = false;
                                        folderConfig.title = "选择文件夹";
                                        folderConfig.okBtnName = "";
                                        startActivityForResult(FolderChooserActivity.createIntent(getActivity(), folderConfig), folderRequestCode);
                                    }
                                })
                                .show();
                        break;
                    }
                }
            }
        });
    }

    @Override
    public void initData() {
    }

    @Override
    public void initListener() {
        // A non-null recyclerView means setup already ran; returning keeps a repeat call from
        // adding a second decoration or replacing the adapter.
        if (recyclerView!=null){
            return;
        }
        recyclerView = rootView.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new GridLayoutManager(APP.context,2));
        // Two columns with 8dp spacing converted to pixels, and the true flag passed to
        // GridSpacingItemDecoration.
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(2, DensityUtil.dp2px(APP.context, 8.0F), true));
        items = Arrays.asList("encrpt", "shua", "spider", "editpic", "addToPicture");
        // When APP.isHuawei is set and ChannelUtil.isChannelAllowed() is false, the grid shrinks
        // from five keys to two. Arrays.asList gives a fixed-size list, so items cannot grow or
        // shrink later.
        if (APP.isHuawei && !ChannelUtil.isChannelAllowed()) {
            items = Arrays.asList( "encrpt", "addToPicture");
        }
        adapter = new DiscoverAdapter(items);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only folder-chooser results with RESULT_OK are handled here; a cancelled pick or any
        // other request code, including filePickRequestCode, passes through to super only.
        if (requestCode == folderRequestCode && resultCode == Activity.RESULT_OK) {
            String path = FolderChooserActivity.obtainResult(data).path;
            File folder = new File(path);
            if (folder.exists() && folder.isDirectory()) {
                List<String> names = new ArrayList<>();
                // The filter is used for its side effect: each accepted name is added to names as
                // an absolute path, and the array that list returns is ignored. Only direct
                // children are checked, not subfolders.
                folder.list((dir, name) -> {
                    // The (?i) flag makes the match case-insensitive and the whole name must end
                    // in the extension, so "IMG_1.JPG" and "clip.mp4" match but "clip.mp4.tmp"
                    // does not.
                    if (name.length() > 0 && name.matches("(?i).*\\.(mp4|jpeg|jpg|png)")) {
                        names.add(new File(dir, name).getAbsolutePath());
                        return true;
                    }
                    return false;
                });
                String[] paths = new String[names.size()];
                // The array is sized to names, so toArray fills it in place; no listener is
                // passed, so the toast appears before scanning finishes.
                MediaScannerConnection.scanFile(APP.context,names.toArray(paths), null, null);
                // The count is shown even when it is 0, for a folder with no matching files.
                ToastUtils.show("已添加"+names.size()+"个文件到相册");
            }
        }
    }

    public final void openAutoNext(View view) {
        int uid = PointsManager.getPoints();
        // Access is allowed for a VIP or for 20 or more points. For example, a non-VIP with 19
        // points gets the toast and returns, while one with 20 points goes on.
        if (!new VipChecker().isVip() && uid < 20) {
            ToastUtils.show("VIP会员或者积分大于20方可使用");
            return;
        }
        Intent intent = new Intent(getActivity(), WebviewActivity.class);
        intent.putExtra("title", "自动刷抖音");
        intent.putExtra("url", "https://help.example/2020/08/13/auto-next/");
        // The web page opens through the same transition helper as the other entries, with the
        // tapped view as the shared element.
        ToastUtils.startActivityWithTransition(getActivity(), view, intent);
    }

}
