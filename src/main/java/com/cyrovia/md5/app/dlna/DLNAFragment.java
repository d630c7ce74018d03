/*
 * Offers four ways to cast to the selected DLNA device: audio from AudioListActivity, images or a
 * single video picked with Matisse, or a typed URL. It also has a button that opens
 * SearchActivity. Every cast button first checks DeviceManager for a current device and stops with
 * a toast if there is none. Picker results come back through onActivityResult, which uses the
 * request code to turn the chosen media into an Item, passes it to DlnaManager.cast and opens
 * MediaPlayActivity. The link dialog casts directly and does not go through onActivityResult.
 */
package com.cyrovia.md5.app.dlna;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import com.pellarex.baselib.mvp.FragmentPresenter;
import com.pellarex.baselib.util.SpUtil;
import com.pellarex.baselib.util.ToastUtils;
import com.dlna.cast.bean.CastInfo;
import com.dlna.cast.parser.ItemParser;
import com.dlna.cast.manager.DeviceManager;
import com.dlna.cast.manager.DlnaManager;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.SelectionCreator;
import com.zhihu.matisse.engine.impl.GlideEngine;

import com.pellarex.baselib.base.BaseFragment;
import com.cyrovia.md5.R;
import com.cyrovia.md5.app.AudioListActivity;
import com.cyrovia.md5.app.video.SearchActivity;
import com.zhihu.matisse.MimeType;

import java.util.ArrayList;
import java.util.List;

import org.fourthline.cling.support.model.item.Item;

public class DLNAFragment extends BaseFragment {

    /**
     * The three request codes tell onActivityResult which picker returned, so they must stay
     * distinct.
     */
    public int imageRequestCode = 100;
    public int audioRequestCode = 200;
    public int videoRequestCode = 300;

    @Override
    public FragmentPresenter createPresenter() {
        return null;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_dlna;
    }

    @Override
    public void initData() {

    }

    @Override
    public void initView() {

        rootView.findViewById(R.id.audio).setOnClickListener(v -> {
            if(DeviceManager.getInstance().getCurrentDevice()==null){
                ToastUtils.show("请先选择投屏设备");
                return;
            }

            Bundle bundle=new Bundle();
            bundle.putString("title",getString(R.string.media_type_audio));
            // AudioListActivity reports its choice through its static selectItem field, not
            // through the result Intent; onActivityResult reads that field.
            launchActivityForResult(AudioListActivity.class,bundle,audioRequestCode);
        });

        rootView.findViewById(R.id.image).setOnClickListener(v -> {
            if(DeviceManager.getInstance().getCurrentDevice()==null){
                ToastUtils.show("请先选择投屏设备");
                return;
            }
            pickImage(v);

        });

        rootView.findViewById(R.id.video).setOnClickListener(v -> {
            if(DeviceManager.getInstance().getCurrentDevice()==null){
                ToastUtils.show("请先选择投屏设备");
                return;
            }

            // The video picker allows exactly one file, has camera capture off and shows Glide
            // thumbnails at 0.85 scale.
            SelectionCreator selectionCreator = Matisse.from(DLNAFragment.this).choose(MimeType.ofVideo(), false);

            selectionCreator.countable(true);
            selectionCreator.capture(false);

            selectionCreator.maxSelectable(1);

            selectionCreator.restrictOrientation(1);

            selectionCreator.thumbnailScale(0.85f);

            selectionCreator.imageEngine(new GlideEngine());

            selectionCreator.forResult(videoRequestCode);

        });

        rootView.findViewById(R.id.link).setOnClickListener(v -> {

            if(DeviceManager.getInstance().getCurrentDevice()==null){
                ToastUtils.show("请先选择投屏设备");
                return;
            }

            showLinkDialog(v);

       });

        // Search is the only button that does not need a selected device.
        rootView.findViewById(R.id.video_search).setOnClickListener(v -> {
            launchActivity(SearchActivity.class);
        });
    }

    @Override
    public void initListener() {
        // "isShowVideo" defaults to true, so the search button is hidden only when the preference
        // is stored as false.
        Boolean show= (Boolean) SpUtil.get("isShowVideo",true);
        if(!show){
            rootView.findViewById(R.id.video_search).setVisibility(View.GONE);
        }
    }

    /**
     * Allows up to 999 images and camera capture, but onActivityResult casts only the first parsed
     * item.
     */
    public final void pickImage(View v) {
        SelectionCreator selectionCreator = Matisse.from(DLNAFragment.this).choose(MimeType.ofImage(), false);

        selectionCreator.countable(true);
        selectionCreator.capture(true);

        selectionCreator.maxSelectable(999);

        selectionCreator.restrictOrientation(1);

        selectionCreator.thumbnailScale(0.85f);

        selectionCreator.imageEngine(new GlideEngine());

        selectionCreator.forResult(imageRequestCode);
    }

    @Override
    public boolean isEventBusEnabled() {
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Log.d("DLNAFragment", "onActivityResult() called with: requestCode = [" + requestCode + "], resultCode = [" + resultCode + "], data = [" + data + "]");

        try {
            Item item;
            if (requestCode == imageRequestCode && resultCode == FragmentActivity.RESULT_OK) {

                List<String> paths = Matisse.obtainPathResult(data);

                if (paths.size() > 0) {

                    // Image paths go through parseFiles, while video paths below go through
                    // parseUrls.
                    ArrayList<Item> itemList = new ItemParser(getActivity()).parseFiles(paths);

                    if (null != itemList) {
                        // Only the first item is cast; picking three images casts the first one.
                        // If the list is empty, get(0) throws, and the catch below means the
                        // player is not opened.
                        item = itemList.get(0);
                        //开始投屏
                        DlnaManager.getInstance().cast(item);
                    }
                    // The player opens even when parsing returned null and nothing was cast.
                    MediaPlayActivity.startSelf(getActivity());
                }
            } else if (requestCode == audioRequestCode && resultCode == FragmentActivity.RESULT_OK) {

                // selectItem may be null when nothing was chosen; the player screen opens either
                // way.
                if(AudioListActivity.selectItem!=null){
                    DlnaManager.getInstance().cast(AudioListActivity.selectItem);
                }
                MediaPlayActivity.startSelf(getActivity());
            } else if (requestCode == videoRequestCode && resultCode == FragmentActivity.RESULT_OK) {

                List<String> paths = Matisse.obtainPathResult(data);

                if (paths.size() > 0) {

                    ArrayList<Item> itemList = new ItemParser(getActivity()).parseUrls(paths);

                    if (null != itemList) {
                        item = itemList.get(0);
                        //开始投屏
                        DlnaManager.getInstance().cast(item);
                    }
                    MediaPlayActivity.startSelf(getActivity());
                }
            }
        } catch (Exception e) {
            // All failures are only printed, so the user gets no message.
            e.printStackTrace();
        }
    }

    /**
     * 显示链接地址 dialog
     *
     * @param view 参数,未使用
     */
    public final void showLinkDialog(View view) {

        View layout = LayoutInflater.from(getActivity()).inflate(R.layout.view_edittext, null);
        final EditText editText = layout.findViewById(R.id.editText);

        new AlertDialog.Builder(getActivity())
                .setTitle("链接地址")
                .setView(layout)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    String url = editText.getText().toString().trim();
                    if (!TextUtils.isEmpty(url) && url.matches("(https?|ftp|rtsp):\\/\\/\\S*\\.\\S*")) {

                        String app_name = getResources().getString(R.string.app_name);
                        // The app name fills the first and third CastInfo arguments and the typed
                        // URL is the last; the other values are fixed.
                        CastInfo info = new CastInfo(app_name, "425703",
                                app_name, 107362668L, "", "", url);
                        DlnaManager.getInstance().cast(info);

                        MediaPlayActivity.startSelf(getActivity());

                    } else {
                        ToastUtils.show("链接不合法");
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();

    }


}
