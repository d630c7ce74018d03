/*
 * Shows the main tool grid, whose entries are built-in tool keys plus ad entries stored as JSON
 * strings, and routes taps to tool screens or ad links. initListener builds the list once:
 * resetItems writes the defaults, loadHomeConfig applies the "hide" and "ads" arrays from the
 * saved "config" preference, and then the adapter is created. Later, an AdRefreshEvent on the main
 * thread rebuilds the same list from the event's config and sends a DiffUtil result to the adapter
 * instead of recreating it. The click handler in initView depends on that adapter existing, so
 * initListener must have run first. initData only starts HomeLoader.load().
 */
package com.cyrovia.md5.app.home.ui.home;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pellarex.baselib.mvp.FragmentPresenter;
import com.pellarex.baselib.util.SpUtil;
import com.toolbox.core.HomeLoader;
import com.toolbox.core.bus.event.AdRefreshEvent;
import com.cyrovia.md5.record.RecordHelper;
import com.cyrovia.md5.util.ChannelUtil;
import com.pellarex.baselib.util.DensityUtil;
import com.cyrovia.md5.util.LinkOpener;
import com.cyrovia.md5.util.LogUtil;
import com.pellarex.baselib.util.ToastUtils;

import com.pellarex.baselib.base.BaseFragment;
import com.cyrovia.md5.APP;
import com.cyrovia.md5.R;
import com.cyrovia.md5.ScanVideoActivity;
import com.cyrovia.md5.adapter.HomeGridAdapter;
import com.cyrovia.md5.app.ParseVideoActivity;
import com.cyrovia.md5.app.buyvip.BuyVipActivity;
import com.cyrovia.md5.app.buyvip.InviteActivity;
import com.cyrovia.md5.app.dlna.DLNAActivity;
import com.cyrovia.md5.app.m3u8.M3U8Activity;
import com.cyrovia.md5.app.md5.Md5Activity;
import com.cyrovia.md5.app.parse.DeepParseActivity;
import com.cyrovia.md5.app.parse.IqiyiActivity;
import com.cyrovia.md5.app.parse.XiguaActivity;
import com.cyrovia.md5.app.parse.shortvideo.ParseShortVideoActivity;
import com.cyrovia.md5.app.video.SearchActivity;
import com.cyrovia.md5.app.videoeditor.EditorEnterActivity;
import com.cyrovia.md5.app.videoeditor.OneKeyDoneActivity;
import com.cyrovia.md5.record.EnterRecordActivity;
import com.cyrovia.md5.util.GridSpacingItemDecoration;
import com.cyrovia.md5.util.HomeDiffCallback;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeFragment extends BaseFragment {

    public RecyclerView recyclerView;

    public HomeGridAdapter adapter;
    /**
     * One list shared with the adapter: resetItems, loadHomeConfig and refreshAd change it in
     * place, so the adapter always reads the current contents.
     */
    public List<String> items = new LinkedList<>();

    @Override
    public int getLayoutId() {
        return R.layout.fragment_home2;
    }

    @Override
    public FragmentPresenter createPresenter() {
        return null;
    }

    @Override
    public boolean isEventBusEnabled() {
        return true;
    }

    @Override
    public void initData() {
        new HomeLoader().load();
    }

    /**
     * Reads the cached config string from the "setting" preferences. Any exception, such as a
     * missing "home_config", "hide" or "ads" value, is caught and printed, and items keep whatever
     * changes were made before it.
     */
    public final void loadHomeConfig() {
        try {
            String config = APP.context.getSharedPreferences("setting", Context.MODE_PRIVATE).getString("config", "");
            if (!config.isEmpty()) {
                JSONObject jsonObject = new JSONObject(config);
                JSONObject obj = jsonObject.optJSONObject("home_config");
                JSONArray hide = obj.optJSONArray("hide");
                for (int i = 0; i < hide.length(); i++) {
                    try {
                        String key = hide.getString(i);
                        // Removes the first element equal to the key; a key that is not in the
                        // list leaves it unchanged.
                        items.remove(key);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Ads are appended after the tool keys unless the restricted condition applies
                // (APP.isHuawei set and the channel not allowed). Each ad becomes its JSON text,
                // which the click handler parses again.
                if (!APP.isHuawei || ChannelUtil.isChannelAllowed()) { // 非华为应用商城
                    JSONArray ads = obj.optJSONArray("ads");
                    for (int i = 0; i < ads.length(); i++) {
                        JSONObject ad = ads.optJSONObject(i);
                        items.add(ad.toString());
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshAd(AdRefreshEvent msg) {
        LogUtil.d("HomeFragment", "refreshAd() called with: msg = [" + msg + "]");
        if (msg.adConfig != null) {
            // Keeps a copy of the old contents so DiffUtil can compare old and new, because
            // resetItems clears the shared list in place.
            List<String> oldItems = new LinkedList<>(items);
            resetItems();
            JSONArray hide = msg.adConfig.optJSONArray("hide");
            // Unlike loadHomeConfig, missing "hide" and "ads" arrays are checked for null here, so
            // a partial config only skips that step.
            for (int i = 0; hide != null && i < hide.length(); i++) {
                try {
                    String key = hide.getString(i);
                    items.remove(key);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            if (!APP.isHuawei || ChannelUtil.isChannelAllowed()) { // 非华为应用商城
                JSONArray ads = msg.adConfig.optJSONArray("ads");
                for (int i = 0; ads != null && i < ads.length(); i++) {
                    JSONObject ad = ads.optJSONObject(i);
                    items.add(ad.toString());
                }
            }
            DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(new HomeDiffCallback(oldItems, items));
            // The diff is dispatched to the adapter that already holds the changed list, so it
            // gets change notifications rather than a full reset.
            diffResult.dispatchUpdatesTo(adapter);
        }
    }

    @Override
    public void initView() {
        adapter.setOnItemClickListener((adapter, view, position) -> {
            String type = items.get(position);
            // View type 1 marks an ad entry. Ads return here before the permission check, so they
            // open without the storage permission.
            if (this.adapter.getItemViewType(position) == 1) {
                try {
                    String link = new JSONObject(type).optString("adLink", "");
                    // Link routing: any "http" prefix (so https too) goes to LinkOpener; a
                    // "weixin" prefix launches the package's start intent, and only if that
                    // package is installed; any other non-empty link is sent to ACTION_VIEW; an
                    // empty or missing adLink does nothing.
                    if (link.startsWith("http")) {
                        LinkOpener.open(link, getActivity());
                    } else if (link.startsWith("weixin")) {
                        PackageManager packageManager = APP.context.getPackageManager();
                        Intent intent2 = packageManager.getLaunchIntentForPackage("com.tencent.mm");
                        if (intent2 != null) {
                            ToastUtils.startActivityWithTransition(getActivity(), view, intent2);
                        }
                    } else if (!TextUtils.isEmpty(link)) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(link));
                        startActivity(intent);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return;
            }
            // For tool entries a missing write permission leads to a request with code 152 and
            // nothing else, so the tap has to be repeated.
            if (ContextCompat.checkSelfPermission(APP.context, "android.permission.WRITE_EXTERNAL_STORAGE") != 0) {
                ActivityCompat.requestPermissions(getActivity(),
                        new String[]{"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_PHONE_STATE"}, 152);
                return;
            }
            if ("editor".equals(type)) {
                ToastUtils.startActivityWithTransition(getActivity(), view, EditorEnterActivity.class);
            } else if ("shortvideo".equals(type)) {
                ToastUtils.startActivityWithTransition(getActivity(), view, ParseShortVideoActivity.class);
            } else if ("watermark".equals(type)) {
                ToastUtils.startActivityWithTransition(getActivity(), view, ScanVideoActivity.class);
            } else if ("md5".equals(type)) {
                ToastUtils.startActivityWithTransition(getActivity(), view, Md5Activity.class);
            } else if ("parse".equals(type)) {
                ToastUtils.startActivityWithTransition(getActivity(), view, ParseVideoActivity.class);
            } else if ("m3u8".equals(type)) {
                ToastUtils.startActivityWithTransition(getActivity(), view, M3U8Activity.class);
            } else if ("spider".equals(type)) {
                ToastUtils.startActivityWithTransition(getActivity(), view, DeepParseActivity.class);
            } else if ("dlna".equals(type)) {
                ToastUtils.startActivityWithTransition(getActivity(), view, DLNAActivity.class);
            } else if ("onlineVideo".equals(type)) {
                ToastUtils.startActivityWithTransition(getActivity(), view, SearchActivity.class);
            } else if ("record".equals(type)) {
                try {
                    // If a recording is running it is stopped first. A stopped file of at least
                    // 100 bytes is added to the media library and the tap ends there; a shorter
                    // file, for example 50 bytes, or no recording at all falls through to opening
                    // the recording screen.
                    File file = RecordHelper.getInstance().isRecording() ? RecordHelper.getInstance().stop() : null;
                    if (file != null && file.exists() && file.length() >= 100) {
                        MediaScannerConnection.scanFile(APP.context, new String[]{file.toString()},
                                null, null);
                        ToastUtils.showLong("结束录制");
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                ToastUtils.startActivityWithTransition(getActivity(), view, EnterRecordActivity.class);
            } else if ("xigua".equals(type)) {
                ToastUtils.startActivityWithTransition(getActivity(), view, XiguaActivity.class);
            } else if ("onekey".equals(type)) {
                // These two keys open without the shared-element transition, through
                // launchActivity.
                launchActivity(OneKeyDoneActivity.class);
            } else if ("iqiyi".equals(type)) {
                launchActivity(IqiyiActivity.class);
            }
        });
    }

    @Override
    public void initListener() {
        // Setup runs only once per fragment instance; later calls return early and leave the list
        // and adapter in place.
        if (recyclerView != null) {
            return;
        }
        // The defaults must be written before loadHomeConfig, because its "hide" keys are removed
        // from that list.
        resetItems();
        loadHomeConfig();
        recyclerView = rootView.findViewById(R.id.recyclerView);
        GridLayoutManager mLayoutManger = new GridLayoutManager(APP.context, 2);
        recyclerView.setLayoutManager(mLayoutManger);
        // The decoration is added only when none exists, so it cannot stack: two columns with 5dp
        // spacing.
        recyclerView.invalidateItemDecorations();
        if (recyclerView.getItemDecorationCount() <= 0) {
            recyclerView.addItemDecoration(new GridSpacingItemDecoration(2, DensityUtil.dp2px(APP.context, 5.0F), true));
        }
        adapter = new HomeGridAdapter(items);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Rebuilds the default keys from scratch. "iqiyi" is inserted at index 6, just before "parse",
     * when the isShowVideo preference is true. That gives onekey, shortvideo, editor, watermark,
     * md5, record, iqiyi, parse, m3u8, dlna (10 keys), or 9 without it.
     */
    public final void resetItems() {
        items.clear();
        items.add("onekey");
        items.add("shortvideo");
        items.add("editor");
        items.add("watermark");
        items.add("md5");
        items.add("record");
        items.add("parse");
        if ((Boolean) SpUtil.get("isShowVideo", false)) {
            items.add(6, "iqiyi");
        }
        items.add("m3u8");
        items.add("dlna");
        // The restricted condition drops "dlna" and "record", leaving 7 or 8 keys.
        if (APP.isHuawei && !ChannelUtil.isChannelAllowed()) {
            items.remove("dlna");
            items.remove("record");
        }
    }

    /**
     * Static so any Activity can show it: "购买" opens BuyVipActivity with a title extra, "邀请好友"
     * opens InviteActivity, and "取消" only dismisses the dialog.
     */
    public static void showVipDialog(Activity context) {
        new AlertDialog.Builder(context)
                .setTitle("提示")
                .setMessage("您还不是VIP会员，请购买会员或者邀请好友")
                .setPositiveButton("购买", (dialog, which) -> {
                    Intent intent = new Intent(context, BuyVipActivity.class);
                    intent.putExtra("title", "购买会员");
                    context.startActivity(intent);
                })
                .setNegativeButton("取消", null)
                .setNeutralButton("邀请好友", (dialog, which) -> {
                    context.startActivity(new Intent(context, InviteActivity.class));
                })
                .show();
    }

}
