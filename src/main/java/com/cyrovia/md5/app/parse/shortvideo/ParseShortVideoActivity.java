/*
 * Screen that turns a pasted short-video share link into a downloadable media address and shows
 * the result. Each button reads the link field, pulls the first http(s) address out of share text,
 * and sends it to one of three single-link parse paths or to a batch path. Each network call runs
 * inside an Observable tied to the activity's DESTROY event, and its success handler fills
 * resultList before handing it to showResultDialog. Batch results go into the static rsData array
 * before BatchRsActivity is started, and a finished download arrives back here as a
 * DownloadEndEvent.
 */
package com.cyrovia.md5.app.parse.shortvideo;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.core.widget.NestedScrollView;

import com.pellarex.baselib.mvp.FragmentPresenter;
import com.pellarex.baselib.net.BaseObserver;
import com.pellarex.baselib.rx.LifecycleUtils;
import com.pellarex.baselib.util.JsonCache;
import core.app.main.data.event.DownloadEndEvent;
import com.cyrovia.md5.util.ad.PointsManager;
import app.shared.core.util.anim.ScrollUtils;
import app.shared.core.util.anim.ViewAnimUtils;
import com.cyrovia.md5.util.HttpUtils;
import app.shared.core.util.ShareTextDetector;
import com.pellarex.baselib.util.ToastUtils;
import com.cyrovia.md5.app.vip.VipChecker;
import app.shared.core.module.parse.api.ParseApi;

import com.pellarex.baselib.base.BaseMvpActivity;
import com.cyrovia.md5.APP;
import com.cyrovia.md5.R;
import com.cyrovia.md5.WebviewActivity;
import com.cyrovia.md5.app.home.ui.home.HomeFragment;
import com.cyrovia.md5.app.parse.CustomFragmentDialog;
import com.cyrovia.md5.app.parse.PicFilterListActivity;
import com.trello.rxlifecycle3.android.ActivityEvent;
import com.umeng.analytics.MobclickAgent;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;

import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

public class ParseShortVideoActivity extends BaseMvpActivity implements View.OnClickListener {

    /**
     * Single-link input; its text is read and validated again on every tap in onClick.
     */
    public EditText linkInput;
    /**
     * Batch input read by batchParse; the paste_all button fills it from the clipboard.
     */
    public EditText batchInput;
    /**
     * Last validated link, overwritten by both onClick and batchParse, so async code copies it
     * into a final local before use.
     */
    public String url;
    /**
     * Static so the batch result can be reached without an activity reference; set just before
     * BatchRsActivity starts and reset to null in initView and onDestroy.
     */
    public static JSONArray rsData;

    public NestedScrollView scrollView;
    public View panelView;
    public View arrowView;
    /**
     * Shared result buffer; each parse path clears it before adding its single address, so a
     * dialog never shows leftovers from an earlier parse.
     */
    public ArrayList<String> resultList = new ArrayList<>();
    /**
     * Endpoint that parseWatermarkFree posts the link to as the shareUrl parameter.
     */
    public String watermarkApi = "http://ipmapi.intbull.com/v1/watermark/";


    /**
     * Runs on the main thread because it builds a dialog; it fires after the download reports the
     * saved file.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void downEnd(DownloadEndEvent e) {

        new AlertDialog.Builder(this).setTitle("提示").setMessage("下载完成,已下载到Download/md5目录下").setPositiveButton("打开", (dialog, which) -> {
            Intent shortcut = new Intent(Intent.ACTION_VIEW);
            // The authority must be the package name plus ".fileprovider"; getUriForFile throws if
            // the file lies outside the provider's configured paths.
            shortcut.setData(FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", e.file));
            shortcut.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(Intent.createChooser(shortcut, "打开方式"));
        }).setNegativeButton("取消", null).show().setCanceledOnTouchOutside(false);

    }

    /**
     * md5, md5_no_watermark and rs all go through onClick, which picks the parse path by view id;
     * both batch buttons share batchParse for the same reason.
     */
    @Override
    public void initListener() {

        findViewById(R.id.md5).setOnClickListener(this);
        findViewById(R.id.md5_no_watermark).setOnClickListener(this);
        findViewById(R.id.rs).setOnClickListener(this);
        findViewById(R.id.paste).setOnClickListener(v -> pasteFromClipboard(linkInput));
        findViewById(R.id.paste_all).setOnClickListener(v -> pasteFromClipboard(batchInput));
        findViewById(R.id.batch).setOnClickListener(this::batchParse);
        findViewById(R.id.batch_rs).setOnClickListener(this::batchParse);
        findViewById(R.id.upOrDown).setOnClickListener(v -> toggleDetailPanel());
        findViewById(R.id.arrow).setOnClickListener(v -> toggleDetailPanel());
    }

    /**
     * The panel is collapsed first, then toggleArrow decides by the arrow's rotation whether to
     * expand it again; expanding also scrolls the panel into view once the animation ends.
     */
    public final void toggleDetailPanel() {
        ViewAnimUtils.collapse(panelView);
        if (toggleArrow(arrowView)) {
            ViewAnimUtils.expand(panelView, () -> ScrollUtils.scrollTo(scrollView, panelView));
            ToastUtils.show("为减少服务器压力，此功能只对VIP会员开放");
        } else {
            ViewAnimUtils.collapse(panelView);
        }

    }


    /**
     * rsData is reset here so a fresh screen never starts with a previous batch result.
     */
    @Override
    public void initView() {
        setTitle("短视频解析");
        linkInput = findViewById(R.id.link);
        batchInput = findViewById(R.id.batch_link);
        RadioGroup radioGroup = findViewById(R.id.radioGroup);

        // The points view is attached into the els container, which must exist in the layout.
        PointsManager pointsManager = new PointsManager();
        ViewGroup els = findViewById(R.id.els);
        pointsManager.attach(this, els);

        scrollView = findViewById(R.id.scrollView);
        panelView = findViewById(R.id.panelView);
        arrowView = findViewById(R.id.arrow);

        // Starts collapsed to match the arrow's initial rotation of 0, which toggleArrow reads as
        // the collapsed state.
        ViewAnimUtils.collapse(panelView);
        rsData = null;
    }

    /**
     * Validation order matters: empty input is rejected first, then share text is reduced to its
     * address, and only then is the http prefix checked.
     */
    @Override
    public void onClick(View v) {

        url = linkInput.getText().toString().trim();

        if (TextUtils.isEmpty(url)) {
            ToastUtils.show(getApplicationContext(), "客官，请粘贴或输入一个包含视频的网页链接");
            return;
        }

        // Any space triggers extraction, so text with a link inside other words still yields just
        // the link.
        if (ShareTextDetector.isShareText(url) || url.contains(" ")) {
            url = extractUrl(url);
        }

        // If extraction found no address, extractUrl returns the text unchanged and it is rejected
        // here unless it already began with http.
        if (!url.startsWith("http")) {
            ToastUtils.show(getApplicationContext(), "客官，链接不合法哦");
            return;
        }

        // An analytics event is logged before dispatch, so it counts attempts, not successes.
        resultList.clear();
        MobclickAgent.onEvent(getApplicationContext(), "parse_video");

        // md5_no_watermark has no branch of its own and falls through to parseWithSingleApi.
        if (v.getId() == R.id.md5) {
            parseWatermarkFree(url);
        } else if (v.getId() == R.id.rs) {
            parseExtended(url);
        } else {
            parseWithSingleApi(url);
        }
    }

    /**
     * Static pass-through used from the anonymous observers so they call showResultDialog on the
     * given activity.
     */
    public static void forwardResults(ParseShortVideoActivity parserVideoActivity, ArrayList<String> resultList, String title) {
        parserVideoActivity.showResultDialog(resultList, title);
    }

    /**
     * Expects the response to hold a "video" object with both video_without_watermark and title;
     * getString throws if either is missing, and the catch shows the exception message as a toast.
     */
    public final void parseWatermarkFree(String url) {
        Observable.create((ObservableOnSubscribe<JSONObject>) e -> {
                    try {
                        String response;
                        HashMap<String, String> params = new HashMap<>();
                        params.put("shareUrl", url);
                        response = HttpUtils.request(watermarkApi, params);
                        e.onNext(new JSONObject(response));
                        e.onComplete();
                    } catch (Exception exp) {
                        exp.printStackTrace();
                        e.onError(exp);
                    }
                }
        ).compose(LifecycleUtils.bindUntilEvent(this, ActivityEvent.DESTROY)).subscribe(new BaseObserver<JSONObject>(this) {
            // Runs only when the request and the JSON parse both succeeded; any throw in the
            // source reaches onError in BaseObserver instead.
            @Override
            public void onSuccess(JSONObject res) {

                try {
                    String wrap = res.getJSONObject("video").getString("video_without_watermark");
                    String title = res.getJSONObject("video").getString("title");
                    resultList.clear();
                    resultList.add(wrap);
                    forwardResults(ParseShortVideoActivity.this, resultList, title);
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtils.show(e.getMessage());
                }
            }
        });
    }

    /**
     * Only VIP users reach the request; others get the VIP dialog and nothing is sent.
     */
    public final void parseWithSingleApi(String url) {

        if (!new VipChecker().isVip()) {
            HomeFragment.showVipDialog(this);
            return;
        }

        Observable.create((ObservableOnSubscribe<JSONObject>) e -> {
                    try {
                        String rs = new ParseApi().parseSingle(url);
                        e.onNext(new JSONObject(rs));
                        e.onComplete();
                    } catch (Exception exp) {
                        exp.printStackTrace();
                        e.onError(exp);
                    }
                }
        ).compose(LifecycleUtils.bindUntilEvent(this, ActivityEvent.DESTROY)).subscribe(new BaseObserver<JSONObject>(this) {
            @Override
            public void onSuccess(JSONObject res) {

                Log.i("ParserVideoActivity", "onSuccess: single:" + res.toString());
                try {

                    // Expects data.playAddr and data.desc; a missing key throws and ends in the
                    // generic failure toast.
                    JSONObject data = res.getJSONObject("data");
                    String playAddr = data.getString("playAddr");
                    String dec = data.getString("desc");

                    // An empty playAddr or the literal text "null" marks a picture post, so the
                    // pics array is used instead of a video address.
                    if (TextUtils.isEmpty(playAddr) || "null".equalsIgnoreCase(playAddr)) {
                        JSONArray pics = data.optJSONArray("pics");

                        if (pics == null || pics.length() == 0) {
                            ToastUtils.show("解析失败，联系作者");
                            return;
                        }

                        ArrayList<String> list = new ArrayList<>();

                        // Copies the JSON array into a string list because a Bundle cannot carry a
                        // JSONArray.
                        for (int i = 0; i < pics.length(); i++) {
                            list.add(pics.getString(i));
                        }

                        Bundle bundle = new Bundle();
                        bundle.putString("title", dec);
                        bundle.putStringArrayList("list", list);
                        // Picture posts open the picture list screen with desc as its title
                        // instead of the result dialog.
                        ParseShortVideoActivity.this.startActivity(PicFilterListActivity.class, bundle);

                        return;
                    }

                    resultList.clear();
                    resultList.add(playAddr);
                    forwardResults(ParseShortVideoActivity.this, resultList, dec);
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtils.show("解析失败，联系作者");
                }
            }
        });
    }

    /**
     * Unlike the other paths it has no VIP gate, and it reads the address from Content.video and
     * passes an empty title.
     */
    public final void parseExtended(String url) {
        Observable.create((ObservableOnSubscribe<JSONObject>) e -> {
                    try {
                        String rs;
                        rs = new ParseApi().parseAlternative(url);
                        e.onNext(new JSONObject(rs));
                        e.onComplete();
                    } catch (Exception exp) {
                        exp.printStackTrace();
                        e.onError(exp);
                    }
                }
        ).compose(LifecycleUtils.bindUntilEvent(this, ActivityEvent.DESTROY)).subscribe(new BaseObserver<JSONObject>(this) {
            @Override
            public void onSuccess(JSONObject res) {

                try {
                    // getJSONObject throws when Content is absent, and that case reaches the catch
                    // toast.
                    JSONObject json = res.getJSONObject("Content");

                    String wrap = json.getString("video");
                    resultList.clear();
                    resultList.add(wrap);
                    forwardResults(ParseShortVideoActivity.this, resultList, "");
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtils.show(e.getMessage());
                }
            }
        });
    }

    /**
     * Shared by both batch buttons; the VIP check runs before any input is read, so non-VIP taps
     * never validate the link.
     */
    public final void batchParse(View view) {

        if (!new VipChecker().isVip()) {
            ToastUtils.show("为减少服务器压力，此功能只对VIP会员开放");
            return;
        }

        // Uses the same extraction and http check as onClick, but on the batch field.
        url = batchInput.getText().toString().trim();

        if (TextUtils.isEmpty(url)) {
            ToastUtils.show(getApplicationContext(), "客官，请粘贴或输入链接");
            return;
        }

        if (ShareTextDetector.isShareText(url) || url.contains(" ")) {
            url = extractUrl(url);
        }

        if (!url.startsWith("http")) {
            ToastUtils.show(getApplicationContext(), "客官，链接不合法哦");
            return;
        }

        resultList.clear();
        MobclickAgent.onEvent(getApplicationContext(), "batch_video");

        // batch_rs only forwards the link to BatchRsDyActivity; parsing for it happens there, not
        // here.
        if (view.getId() == R.id.batch_rs) {
            Bundle bundle = new Bundle();
            bundle.putString("url", url);
            startActivity(BatchRsDyActivity.class, bundle);
            return;
        }

        // Final copy for the lambdas, because the url field can be reassigned by later taps before
        // the request finishes.
        final String batchUrl = url;

        Observable.create((ObservableOnSubscribe<JSONObject>) e -> {
                    try {

                        JSONObject data;
                        JsonCache jsonCache = JsonCache.getInstance(APP.context);
                        // A cached entry for this exact link is reused without any request; what
                        // is cached is the already deduplicated response written below.
                        if (!TextUtils.isEmpty(jsonCache.get(batchUrl))) {
                            data = jsonCache.getJson(batchUrl);
                            e.onNext(data);
                        } else {
                            String rs;
                            rs = new ParseApi().parseBatch(batchUrl);
                            e.onNext(new JSONObject(rs));
                        }


                        e.onComplete();
                    } catch (Exception exp) {
                        exp.printStackTrace();
                        e.onError(exp);
                    }
                }
        ).compose(LifecycleUtils.bindUntilEvent(this, ActivityEvent.DESTROY)).subscribe(new BaseObserver<JSONObject>(this) {
            @Override
            public void onSuccess(JSONObject res) {

                try {
                    // optInt returns 0 when code is missing, so such a response is treated as a
                    // failure.
                    int code = res.optInt("code");
                    if (code == 1) {

                        JSONArray data = res.optJSONArray("data");

                        if (data != null) {
                            //去重
                            JSONArray uniques = new JSONArray();
                            // Entries are compared by playAddr with the query string cut off; for
                            // example "a/v.mp4?t=1" and "a/v.mp4?t=2" both become "a/v.mp4", so
                            // only the first is kept.
                            LinkedList<String> uniqueKeys = new LinkedList<>();
                            for (int i = 0; i < data.length(); i++) {
                                JSONObject j = data.getJSONObject(i);
                                // optString gives "" when playAddr is missing, so all such entries
                                // share one key and only the first survives.
                                String key = j.optString("playAddr");
                                if (key.contains("?")) {
                                    key = key.substring(0, key.indexOf("?"));
                                }
                                if (uniqueKeys.contains(key)) {
                                    continue;
                                }
                                uniqueKeys.add(key);
                                uniques.put(j);
                            }
                            data = uniques;

                            // The deduplicated array replaces data before caching, so a later
                            // cache hit repeats the same filtered list.
                            res.put("data", uniques);
                            JsonCache.getInstance(APP.context).putJson(batchUrl, res);
                        }

                        // When data is missing, rsData is set to null and BatchRsActivity still
                        // starts.
                        rsData = data;
                        ParseShortVideoActivity.this.startActivity(BatchRsActivity.class);
                    } else {
                        ToastUtils.show("解析失败，请检查链接或联系作者");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtils.show(e.getMessage());
                }
            }
        });
    }

    /**
     * Returns true when it starts rotating toward 180 degrees, meaning "expand"; a tap during a
     * running animation reads the current rotation and so usually takes the collapse branch.
     */
    public boolean toggleArrow(View view) {
        if (view.getRotation() == 0f) {
            view.animate().setDuration(200).rotation(180f);
            return true;
        } else {
            view.animate().setDuration(200).rotation(0f);
            return false;
        }
    }

    /**
     * Returns the first http or https address found, or the whole text when none matches.
     */
    public final String extractUrl(String shareText) {
        // The last character must come from a narrower set without comma, dot, semicolon, colon or
        // exclamation mark, so a link ending "abc/." is cut at "abc/".
        Pattern pattern = Pattern.compile("https?://[-a-zA-Z0-9+&@#/%?=~_|!:,.;]*[-a-zA-Z0-9+&@#/%=~_|]");
        Matcher matcher = pattern.matcher(shareText);
        if (matcher.find()) {
            return matcher.group();
        } else {
            return shareText;
        }
    }

    /**
     * A missing clip or an item without text throws a NullPointerException, which is caught and
     * shown as a paste failure toast.
     */
    public final void pasteFromClipboard(EditText input) {
        ClipboardManager systemService = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        try {
            String text = systemService.getPrimaryClip().getItemAt(0).getText().toString();

            input.setText(extractUrl(text));
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.show(getApplicationContext(), "无法粘贴");
        }

    }

    /**
     * An empty list shows a failure toast instead of an empty dialog; the list and title reach the
     * dialog as Bundle arguments.
     */
    public final void showResultDialog(ArrayList<String> list, String title) {
        if (list.size() == 0) {
            ToastUtils.show(getApplicationContext(), "获取链接失败");
            return;
        }
        CustomFragmentDialog customFragmentDialog = new CustomFragmentDialog();
        Bundle bundle = new Bundle();
        bundle.putStringArrayList("list", list);
        bundle.putString("title", title);
        customFragmentDialog.setArguments(bundle);
        customFragmentDialog.show(getSupportFragmentManager(), "rs");
    }

    /**
     * Enables the event bus for this screen, which is what lets downEnd receive DownloadEndEvent.
     */
    @Override
    public boolean isEventBusEnabled() {
        return true;
    }

    @Override
    public void handleIntent(Intent intent) {

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_parse_short_video;
    }

    @Override
    public void initData() {

    }

    /**
     * The screen has no presenter; all work is done directly in the activity.
     */
    @Override
    public FragmentPresenter createPresenter() {
        return null;
    }


    /**
     * Clears the static batch result so it is not kept after the screen is gone.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        rsData = null;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_layer, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        if (item.getItemId() == R.id.menu_intro) {
            // The intro page opens in the in-app web view, which receives its title and address as
            // extras.
            Intent intent = new Intent(this, WebviewActivity.class);
            intent.putExtra("title", "说明");
            intent.putExtra("url", "https://docs.example/html/short_video_intro.html");
            startActivity(intent);
        }
        return super.onOptionsItemSelected(item);
    }
}
