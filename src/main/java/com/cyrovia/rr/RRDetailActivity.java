/*
 * Shows the details of one video and plays its episodes. handleIntent takes the BajieBean from the
 * "entity" extra, copies its text into the fields, and splits vod_url into the parallel lists
 * episodeNames and episodeKeys. initView looks up the views. initData fetches the detail JSON,
 * overwrites fields from its result, appends its episodes and calls updateUi, which draws the
 * text, the episode list and the blurred poster. initData dereferences bean and updateUi uses the
 * view fields, so handleIntent and initView must have run first. Tapping an episode either plays
 * its key directly or first resolves it to a URL through parseAndPlay.
 */
package com.cyrovia.rr;

import com.cyrovia.md5.util.RetrofitSingleton;
import com.cyrovia.video.model.entity.BajieBean;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.pellarex.baselib.mvp.FragmentPresenter;
import com.pellarex.baselib.net.BaseObserver;
import com.pellarex.baselib.rx.LifecycleUtils;
import com.pellarex.baselib.util.BlurUtils;
import com.cyrovia.md5.util.HttpUtil;
import com.pellarex.baselib.util.ToastUtils;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.gyf.immersionbar.BarHide;
import com.gyf.immersionbar.ImmersionBar;
import com.pellarex.baselib.base.BaseMvpActivity;
import com.cyrovia.md5.app.video.adapter.DetailRecyclerViewAdapter;
import com.cyrovia.video.api.ApiUrls;
import com.cyrovia.md5.R;
import com.cyrovia.md5.app.video.adapter.EpisodeGridAdapter;
import com.cyrovia.player.VideoPlayer2;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class RRDetailActivity extends BaseMvpActivity {

    public TextView typeView;
    public TextView statusView;
    public TextView yearView;
    public TextView genreView;
    public TextView countryView;
    public ImageView posterView;
    public View backgroundView;

    /**
     * These defaults ("暂无", "未知" and empty strings) either appear in updateUi or hide their rows
     * there. handleIntent replaces most of them with bean values, which may be null.
     */
    public String vodName;
    public String description = "暂无";
    public String vodType = "未知";
    public String status = "未知";
    public String genre = "";
    public String year = "";
    public String country = "";
    public String remarks = "";

    /**
     * Starts as the bean's continuation text and is replaced by the fetched score. updateUi shows
     * it after the title and in tv_update.
     */
    public String continu;

    public BajieBean bean;
    /**
     * Parallel lists: index i of episodeNames labels the key at index i of episodeKeys, and both
     * places that fill them add entries in pairs.
     */
    public ArrayList<String> episodeNames = new ArrayList<>();
    public ArrayList<String> episodeKeys = new ArrayList<>();
    public EpisodeGridAdapter episodeAdapter;
    public Toolbar toolbar;
    /**
     * Down-scale factor applied before blurring, so an 800×1200 poster is shrunk to 100×150 before
     * BlurUtils.blur runs.
     */
    public int blurRadius = 8;

    // 海报Url
    public String posterUrl = "";

    @Override
    public int getLayoutId() {
        return R.layout.activity_rr_detail;
    }

    @Override
    public boolean isEventBusEnabled() {
        return false;
    }

    @Override
    public FragmentPresenter createPresenter() {
        return null;
    }

    private void initToolbar() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(v -> finish());
        initBar();
        CollapsingToolbarLayout appBarLayout = findViewById(R.id.collapsing_toolbar);
        // A single space shows a blank title in the collapsing toolbar.
        appBarLayout.setTitle(" ");
    }

    @Override
    public void initData() {

        // Fetches the detail JSON for the bean's id inside an Observable that emits one JSONObject
        // and completes; the subscriber fills fields from it and redraws.
        Observable.create((ObservableOnSubscribe<JSONObject>) emitter -> {
            String details = HttpUtil.get(ApiUrls.getDetailUrl(bean.getVod_id()), true);
            // If the body is not JSON, an empty object is emitted so the bean's values are still drawn.
            try {
                emitter.onNext(new JSONObject(details));
            } catch (Exception e) {
                e.printStackTrace();
                emitter.onNext(new JSONObject());
            }
            emitter.onComplete();
        }).compose(LifecycleUtils.bindLifecycle(RRDetailActivity.this)).subscribe(new BaseObserver<JSONObject>(RRDetailActivity.this) {
            @Override
            public void onSuccess(JSONObject responseBody) {
                try {
                    if (responseBody != null) {
                        JSONObject result = responseBody.optJSONObject("result");
                        // Fields are overwritten only when status is 0 and a result object exists;
                        // otherwise the values from handleIntent stay.
                        if (responseBody.optInt("status") == 0 && result != null) {
                            vodName = result.optString("title");
                            description = result.optString("desc");
                            country = result.optString("area");
                            genre = result.optString("plots");
                            year = result.optString("year");
                            continu = result.optString("score");
                            // Cuts the score to one decimal without rounding. For "8.75" the dot
                            // is at index 1 and the length 4 is greater than 3, so it becomes
                            // "8.7"; "8.7" and "9" are left as they are.
                            if (continu.contains(".") && continu.length() > continu.indexOf(".") + 2) {
                                continu = continu.substring(0, continu.indexOf(".") + 2);
                            }

                            status = result.optString("playDateInfo");
                            JSONArray playlist = result.optJSONArray("episodes");
                            if (playlist != null) {
                                for (int i = 0; i < playlist.length(); i++) {
                                    JSONObject object = playlist.optJSONObject(i);
                                    // Appended after any episodes parsed from vod_url in
                                    // handleIntent, keeping names and keys paired.
                                    episodeNames.add(object.optString("episodeNo"));
                                    episodeKeys.add(object.optString("key"));
                                }
                            }
                        }
                    }
                    // Runs even when status is not 0, so the intent values are still drawn.
                    updateUi();
                } catch (Exception e) {
                    // Any exception here, including one thrown from updateUi, is only printed.
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void initView() {
        initToolbar();
        // Full-screen layout with the status bar hidden.
        ImmersionBar bar = ImmersionBar.with(this);
        bar.fullScreen(true);
        bar.hideBar(BarHide.FLAG_HIDE_STATUS_BAR);
        bar.init();

        statusView = findViewById(R.id.tv_status);
        typeView = findViewById(R.id.tv_type);
        yearView = findViewById(R.id.tv_year);
        genreView = findViewById(R.id.tv_genre);
        countryView = findViewById(R.id.tv_country);
        posterView = findViewById(R.id.iv_poster);
        backgroundView = findViewById(R.id.layout_background);

    }

    /**
     * Normalizes episode names to plain numbers for the grid. "12" stays as it is, while "第12集" or
     * "第05集" becomes "12" or "5" through Integer.valueOf. A name like "高清" matches neither
     * pattern, so list ends up shorter than episodeNames and the raw names go to the RecyclerView
     * instead.
     */
    public final void initEpisodes() {
        GridView mGridView = findViewById(R.id.grid_episodes);
        ArrayList<String> list = new ArrayList<>();
        for (int i = 0; i < episodeNames.size(); i++) {
            String currentTitle = episodeNames.get(i).trim();
            if (currentTitle.matches("\\d+")) {
                list.add(currentTitle);
            } else if (currentTitle.matches("第\\d+\\S{1}")) {
                Pattern pattern = Pattern.compile("第(\\d+)\\S{1}");
                Matcher matcher = pattern.matcher(currentTitle);
                // The whole title has already matched, so find succeeds once and the number is set
                // once.
                while (matcher.find()) {
                    currentTitle = String.valueOf(Integer.valueOf(matcher.group(1)));
                }
                list.add(currentTitle);
            }
        }
        // remarks comes from vod_continu.
        if (!TextUtils.isEmpty(remarks)) {
            TextView vodRemarks = findViewById(R.id.tv_remarks);
            if (remarks.contains("完结")) {
                vodRemarks.setText("(已完结)");
                vodRemarks.setVisibility(View.VISIBLE);
            } else if (remarks.contains("更新至") || remarks.contains("/")) {
                // The first number found is kept, and each later one writes "(first/n集)".
                // "更新至8/10" yields 8 then 10, giving "(8/10集)". With one number nothing is set,
                // and with three, as in "1/2/3", the last pair wins as "(1/3集)".
                Pattern pattern = Pattern.compile("(\\d+)");
                Matcher matcher = pattern.matcher(remarks);
                String currentText = "";
                while (matcher.find()) {
                    if (TextUtils.isEmpty(currentText)) {
                        currentText = matcher.group(1);
                        continue;
                    }
                    vodRemarks.setText(String.format("(%s/%s集)", currentText, matcher.group(1)));
                    vodRemarks.setVisibility(View.VISIBLE);
                }
            }
        }
        // The grid is used only when every name became a number.
        if (list.size() == episodeNames.size()) {
            episodeAdapter = new EpisodeGridAdapter(this, R.layout.item_episode, R.id.tv_name, list);
            mGridView.setAdapter(episodeAdapter);
            // The index of the last tapped episode is kept in this activity's preferences under
            // vodName, defaulting to 0.
            int lastPlayIndex = getPreferences(MODE_PRIVATE).getInt(vodName, 0);
            episodeAdapter.setSelectedPosition(lastPlayIndex);
            mGridView.setOnItemClickListener((parent, view, position, id) -> {
                episodeAdapter.setSelectedPosition(position);
                // commit writes synchronously, so the index is stored before the key is resolved.
                getPreferences(MODE_PRIVATE).edit().putInt(vodName, position).commit();
                // Grid taps resolve the key through parseAndPlay, whereas the RecyclerView path
                // below plays the key as a URL directly.
                parseAndPlay(position, episodeKeys.get(position));
            });
        } else {
            mGridView.setVisibility(View.GONE);
            initRecyclerView();
        }
    }

    public final void initRecyclerView() {
        RecyclerView rv = findViewById(R.id.rv_episodes);
        rv.setVisibility(View.VISIBLE);
        StaggeredGridLayoutManager staggeredGridLayoutManager;
        // Spans are rows because the layout is horizontal. Fewer than 4 episodes give 1 row, 4–9
        // give 2, 10–15 give 3 and more give 4, so 12 episodes use 3 rows.
        if (episodeNames.size() < 4) {
            staggeredGridLayoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.HORIZONTAL);
        } else {
            int spanCount = 4;
            if (episodeNames.size() <= 9) {
                spanCount = 2;
            } else if (episodeNames.size() > 9 && episodeNames.size() <= 15) {
                spanCount = 3;
            }

            staggeredGridLayoutManager = new StaggeredGridLayoutManager(spanCount, StaggeredGridLayoutManager.HORIZONTAL);
        }
        rv.setLayoutManager(staggeredGridLayoutManager);
        DetailRecyclerViewAdapter detailRecyclerViewAdapter = new DetailRecyclerViewAdapter(this, episodeNames);
        detailRecyclerViewAdapter.setItemClickListener(position -> {

            String playlist = episodeKeys.get(position);
            String playtitle = episodeNames.get(position);
            play(vodName, playtitle, playlist);


        });

        rv.setAdapter(detailRecyclerViewAdapter);
    }

    /**
     * Does nothing when playUrl is null or empty. An all-digit title such as "3" becomes "第3集",
     * and the player gets the title "vodName 第3集" together with the URL.
     */
    public void play(String vodName, String playTitle, String playUrl) {
        if (!TextUtils.isEmpty(playUrl)) {
            if (playTitle != null && TextUtils.isDigitsOnly(playTitle)) {
                playTitle = "第" + playTitle + "集";
            }
            VideoPlayer2.start(this, vodName + " " + playTitle, playUrl);
        }
    }

    @Override
    public void handleIntent(Intent intent) {
        // Reads the extra put by BajieListAdapter's click listener; a missing extra leaves bean
        // null and the field defaults in place.
        bean = (BajieBean) getIntent().getSerializableExtra("entity");
        if (bean != null) {
            vodName = bean.getVod_name();
            // vod_continu ("更新至8/10", "完结") feeds the completion remark; vod_state and
            // vod_type fill the status and type lines.
            remarks = bean.getVod_continu();
            posterUrl = bean.getVod_pic();
            status = bean.getVod_state();

            vodType = bean.getVod_type();
            continu = bean.getVod_continu();

            description = bean.getVod_content();

            country = bean.getVod_area();
            genre = bean.getList_name();

            // vod_url holds whitespace-separated entries of the form name$key, so "第1集$k1 第2集$k2"
            // yields names 第1集 and 第2集 with keys k1 and k2. Entries without "$" are skipped, "hd"
            // in any case is renamed "高清", and only the first two parts of an entry are used.
            String playlists = bean.getVod_url();
            if (!TextUtils.isEmpty(playlists)) {
                String[] playlist = playlists.split("\\s+");
                for (String aPlaylist : playlist) {
                    String[] playtitles = aPlaylist.split("\\$");
                    if (playtitles != null && playtitles.length > 1) {
                        if ("hd".equalsIgnoreCase(playtitles[0])) {
                            playtitles[0] = "高清";
                        }
                        episodeNames.add(playtitles[0]);
                        episodeKeys.add(playtitles[1]);
                    }
                }
            }

        }
    }

    @Override
    public void initListener() {
    }

    /**
     * Appends continu in pink after the title and fills each info row, hiding it when its value is
     * null or empty. It then builds the episode list and loads the poster.
     */
    public void updateUi() {
        TextView mTvName = findViewById(R.id.tv_name);
        mTvName.setText(vodName);
        if (!TextUtils.isEmpty(continu)) {
            Spanned sp = Html.fromHtml("<font color=\"#FF4081\">" + continu + "</font>");
            TextView updtean = findViewById(R.id.tv_name);
            updtean.append("  ");
            updtean.append(sp);

            TextView remarks = findViewById(R.id.tv_update);
            remarks.setText(" " + continu);
        }
        if (TextUtils.isEmpty(status)) {
            statusView.setVisibility(View.GONE);
        } else {
            statusView.setText("状态：" + status);
        }
        if (TextUtils.isEmpty(vodType)) {
            typeView.setVisibility(View.GONE);
        } else {
            typeView.setText("类型：" + vodType);
        }
        if (TextUtils.isEmpty(year)) {
            yearView.setVisibility(View.GONE);
        } else {
            yearView.setText("年份：" + year);
        }
        if (TextUtils.isEmpty(genre)) {
            genreView.setVisibility(View.GONE);
        } else {
            genreView.setText("类型：" + genre);
        }
        if (TextUtils.isEmpty(country)) {
            countryView.setVisibility(View.GONE);
        } else {
            countryView.setText("国家：" + country);
        }
        if (!TextUtils.isEmpty(description)) {
            TextView mTvInfo = findViewById(R.id.tv_info);
            // description is parsed as HTML, so its tags are rendered instead of shown as text.
            mTvInfo.setText(Html.fromHtml(description));
        }
        initEpisodes();
        // Loaded with the application context. The poster is set before the blur, so a blur
        // failure only leaves the background unchanged.
        Glide.with(getApplicationContext()).asBitmap().load(posterUrl).into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> glideAnimation) {
                try {
                    posterView.setImageBitmap(resource);
                    // Uses integer division: a poster narrower than blurRadius (8) pixels scales
                    // to width 0, createScaledBitmap throws, and the catch below skips the
                    // background.
                    Bitmap map = BlurUtils.blur(Bitmap.createScaledBitmap(resource, resource.getWidth() / blurRadius,
                            resource.getHeight() / blurRadius, false), 25);
                    backgroundView.setBackgroundDrawable(new BitmapDrawable(map));
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Posts {"keyNames":[key]} as JSON to the parse URL with the shared OkHttpClient and emits the
     * first entry of result.parserUrls. A non-zero status, an empty list or any exception emits
     * "", which the subscriber turns into the "解析失败" toast.
     */
    public final void parseAndPlay(int position, String parseKey) {
        Observable.create((ObservableOnSubscribe<String>) emitter -> {
            try {
                Request.Builder builder = new Request.Builder();
                String body = new JSONObject().put("keyNames", new JSONArray().put(parseKey)).toString();
                RequestBody requestBody = RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), body);
                builder.url(ApiUrls.getParseUrl());
                builder.post(requestBody);
                OkHttpClient okHttpClient = RetrofitSingleton.getInstance().getOkHttpClient();
                Response response = okHttpClient.newCall(builder.build()).execute();
                // The body is read fully into a string before the response is closed.
                String responseBody = response.body().string();
                response.close();
                JSONObject result = new JSONObject(responseBody);
                if (result.optInt("status") == 0) {
                    JSONArray parserUrls = result.optJSONObject("result").optJSONArray("parserUrls");
                    if (parserUrls != null && parserUrls.length() > 0) {
                        String url = parserUrls.optString(0);
                        emitter.onNext(url);
                    } else {
                        emitter.onNext("");
                    }
                } else {
                    emitter.onNext("");
                }
            } catch (Exception e) {
                e.printStackTrace();
                emitter.onNext("");
            }
            emitter.onComplete();
        }).compose(LifecycleUtils.bindLifecycle(RRDetailActivity.this)).subscribe(new BaseObserver<String>(RRDetailActivity.this) {
            @Override
            public void onSuccess(String url) {
                if (!TextUtils.isEmpty(url)) {
                    // position, captured at the tap, looks up the title shown with the played URL.
                    String playTitle = episodeNames.get(position);
                    play(vodName, playTitle, url);
                } else {
                    ToastUtils.show("解析失败");
                }
            }
        });
    }

    /**
     * Called from initToolbar and does nothing.
     */
    public final void initBar() {
    }

}
