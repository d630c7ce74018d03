/*
 * Shows the detail page for one title. handleIntent fills the shared fields from the "json" extra,
 * and initView looks up the views that bindDetail later writes to, so bindDetail needs initView to
 * have run first. initData fetches fuller details, overwrites some fields, fills the episode label
 * and id lists, and then calls bindDetail. bindDetail gives a movie a single play button; other
 * titles go through loadEpisodeGrid, which falls back to loadEpisodeRecycler when a label is not
 * numeric. Every episode tap ends in loadPlayUrl, which fetches a stream URL and hands it to play.
 */
package com.cyrovia.rr.app;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.transition.Transition;
import com.gyf.immersionbar.ImmersionBar;
import com.pellarex.baselib.rx.LifecycleUtils;
import com.pellarex.baselib.mvp.FragmentPresenter;
import com.pellarex.baselib.net.BaseObserver;
import com.pellarex.baselib.util.ToastUtils;
import com.cyrovia.player.VideoPlayer2;
import com.cyrovia.md5.R;
import com.media.core.RrClient;
import com.cyrovia.md5.app.video.adapter.EpisodeGridAdapter;
import com.pellarex.baselib.util.BlurUtils;

import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.gyf.immersionbar.BarHide;
import com.pellarex.baselib.base.BaseMvpActivity;
import com.cyrovia.md5.app.video.adapter.DetailRecyclerViewAdapter;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class RrAppDetailActivity extends BaseMvpActivity {
    public Toolbar toolbar;

    /**
     * The parsed "json" extra; it stays null when the extra is empty or fails to parse.
     */
    public JSONObject detailJson;

    /**
     * Defaults shown until a value is loaded. handleIntent replaces director and actors with
     * optString results, which are empty strings when the keys are absent, so bindDetail then
     * hides those rows instead of showing these defaults.
     */
    public String brief = "暂无";
    public String director = "未知";
    public String actors = "未知";
    public String category = "";
    public String year = "";
    public String area = "";
    public String playDateInfo = "";
    /**
     * Parallel lists filled by initData. Position i holds the label and the id of the same
     * episode, and click handlers use one position to index both.
     */
    public ArrayList<String> episodeNames = new ArrayList<>();
    public ArrayList<String> episodeIds = new ArrayList<>();
    public EpisodeGridAdapter gridAdapter;
    public View blurBackground;
    /**
     * Divisor applied to the cover's width and height before blurring; with 8, a 640x960 cover
     * becomes 80x120.
     */
    public int blurScale = 8;
    /**
     * Set by handleIntent. initData falls back to the season cover only while this is still empty.
     */
    public String cover = "";
    public String title ;
    public String dramaId ;
    public String score ;
    /**
     * Comes from the season's isMovie flag. It stays false when no season data arrives, which
     * sends bindDetail down the episode-grid path.
     */
    public boolean isMovie;
    public ImageView coverImage;
    public TextView actorsText;
    public TextView yearText;
    public TextView categoryText;
    public TextView areaText;
    public TextView directorText;

    @Override
    public int getLayoutId() {
        return R.layout.activity_rr_app_detail;
    }

    @Override
    public void handleIntent(Intent intent) {
        // Reads from getIntent() rather than the intent parameter, so the launching intent is
        // always the source.
        String json = getIntent().getStringExtra("json");
        // The JSONObject constructor throws before any field is assigned, so a malformed extra
        // leaves every field at its initial value.
        try {
            if(!TextUtils.isEmpty(json)){
                detailJson = new JSONObject(json);
                if (detailJson != null) {
                    dramaId = detailJson.optString("id");
                    title = detailJson.optString("title");
                    cover = detailJson.optString("cover");
                    actors = detailJson.optString("actor");
                    director = detailJson.optString("director");
                    score = detailJson.optString("score");
                    area = detailJson.optString("area");
                    category = detailJson.optString("cat");
                    year = detailJson.optString("year");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void initListener() {}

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
        initToolbar();
        // Hides the status bar and lays the content out full screen.
        ImmersionBar.with(this)
                .fullScreen(true)
                .hideBar(BarHide.FLAG_HIDE_STATUS_BAR)
                .init();
        actorsText = (TextView) findViewById(R.id.actor_text);
        directorText = (TextView) findViewById(R.id.director_text);
        yearText = (TextView) findViewById(R.id.year_text);
        categoryText = (TextView) findViewById(R.id.category_text);
        areaText = (TextView) findViewById(R.id.area_text);
        coverImage = (ImageView) findViewById(R.id.cover_image);
        blurBackground = findViewById(R.id.header_background);
    }

    private void initToolbar() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(v -> finish());

        initToolbarMenu();
        CollapsingToolbarLayout toolbarLayout = findViewById(R.id.collapsing_toolbar);
        toolbarLayout.setTitle(" ");
    }

    public final void initToolbarMenu() {}

    @Override
    public void initData() {
        // The detail request runs inside the emitter. A body that fails to parse emits an empty
        // object, so the values from the intent are still bound.
        Observable.create((ObservableOnSubscribe<JSONObject>) emitter -> {
            // Fetches the detail for dramaId and passes the raw response through RrClient.decode
            // before it is parsed.
            String deCode = RrClient.decode(RrClient.requestDetail(dramaId));
            try {
                emitter.onNext(new JSONObject(deCode));
            } catch (Exception e) {
                e.printStackTrace();
                emitter.onNext(new JSONObject());
            }
            // When no exception escapes the request, exactly one onNext precedes completion, so
            // onSuccess runs once per request.
            emitter.onComplete();
        })
                .compose(LifecycleUtils.bindToLifecycle(this))
                .subscribe(new BaseObserver<JSONObject>(RrAppDetailActivity.this) {
                    @Override
                    public void onSuccess(JSONObject jsonObject) {
                        try {
                            if (null != jsonObject) {
                                String code = jsonObject.optString("code");
                                // Accepts any all-zero code such as "0" or "00". An empty or
                                // missing code fails the match and skips all parsing.
                                if (code.matches("0+")) {
                                    JSONObject data = jsonObject.optJSONObject("data");
                                    // A missing "data" object throws here, and the catch below
                                    // skips the rest of the parsing; bindDetail still runs.
                                    JSONObject dramaDetailObject = data.optJSONObject("dramaDetail");
                                    // Season values overwrite category, area, year and score from
                                    // the intent even when they come back empty, while cover is
                                    // kept if it is already set.
                                    if (dramaDetailObject != null && dramaDetailObject.optJSONObject("season") != null) {
                                        JSONObject season = dramaDetailObject.optJSONObject("season");
                                        brief = season.optString("brief");
                                        if (TextUtils.isEmpty(cover)) {
                                            cover = season.optString("cover");
                                        }
                                        category = season.optString("cat");
                                        area = season.optString("area");
                                        year = season.optString("year");
                                        score = season.optString("score");
                                        // For [{"name":"A"},{"name":"B"}] this gives "A,B". For
                                        // ["", "B"] names it gives "B", because the empty first
                                        // name leaves the builder empty. A non-object entry makes
                                        // actor null, and the outer catch then abandons the rest
                                        // of the parsing.
                                        JSONArray actorList = season.optJSONArray("actors");
                                        if (actorList != null) {
                                            StringBuilder actorSB = new StringBuilder();
                                            for (int l = 0; l < actorList.length(); l++) {
                                                // A comma is written before a name only once the
                                                // builder already holds some text.
                                                if (actorSB.length() > 0) {
                                                    actorSB.append(",");
                                                }
                                                JSONObject actor = actorList.optJSONObject(l);
                                                String name = actor.optString("name");
                                                actorSB.append(name);
                                            }
                                            actors = actorSB.toString();
                                        }
                                        playDateInfo = season.optString("playDateInfo");
                                        isMovie = season.optBoolean("isMovie");
                                    }

                                    // Episodes are appended rather than replacing earlier entries,
                                    // so each completed request adds to both lists.
                                    JSONObject episodeListObject = data.optJSONObject("episodeList");
                                    if (episodeListObject != null) {
                                        JSONArray episodeList = episodeListObject.optJSONArray("episodeList");
                                        if (episodeList != null) {
                                            if (episodeList != null) {
                                                for (int i = 0; i < episodeList.length(); i++) {
                                                    JSONObject episode = episodeList.optJSONObject(i);
                                                    // The display text wins over the number when it is
                                                    // present: episodeNo "3" with text "第3集" stores
                                                    // "第3集".
                                                    String episodeNo = episode.optString("episodeNo");
                                                    String text = episode.optString("text");
                                                    if (!TextUtils.isEmpty(text)) {
                                                        episodeNo = text;
                                                    }
                                                    episodeNames.add(episodeNo);
                                                    // Stored at the same index as the label just added,
                                                    // which keeps the two lists aligned.
                                                    episodeIds.add(episode.optString("sid"));
                                                }
                                            }
                                        }
                                    }
                                }
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            // Runs even when the code is non-zero or parsing fails, so the page
                            // still shows the values from the intent.
                            bindDetail();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Builds the player title from the show name and the episode label. A purely numeric label
     * such as "5" becomes "第5集", and other labels pass through unchanged. An empty label also
     * passes isDigitsOnly and becomes "第集". Nothing starts when url is empty.
     */
    public void play(String username, String mark, final String url) {
        if (!TextUtils.isEmpty(url)) {
            String digits = mark;
            if (null != digits && TextUtils.isDigitsOnly(digits)) {
                digits = "第" + digits + "集";
            }
            VideoPlayer2.start(this, username + " " + digits,
                    url);
        }
    }

    public void bindDetail() {
        // Every call re-registers the listeners and reloads the cover, so it reflects whatever the
        // shared fields hold at that moment.
        TextView titleView = (TextView) findViewById(R.id.title);
        titleView.setText(title);
        if(!TextUtils.isEmpty(score)){
            // The score is appended in colour after two spaces: title "X" with score "8.5" reads
            // "X  8.5".
            Spanned scoreSpan = Html.fromHtml("<font color=\"#FF4081\">" + score + "</font>");
            titleView.append("  ");
            titleView.append(scoreSpan);

            TextView badgeTextview = (TextView) findViewById(R.id.score_badge);
            badgeTextview.setText(" " + score);
        }
        // Each metadata row is hidden when its value is empty and otherwise shown with its label
        // prefix.
        if(TextUtils.isEmpty(actors)){
            actorsText.setVisibility(View.GONE);
        }else{
            actorsText.setText("主演：" + actors);
        }
        if(TextUtils.isEmpty(director)){
            directorText.setVisibility(View.GONE);
        }else{
            directorText.setText("导演：" + director);
        }
        if(TextUtils.isEmpty(year)){
            yearText.setVisibility(View.GONE);
        }else{
            yearText.setText("年份：" + year);
        }
        if(TextUtils.isEmpty(category)){
            categoryText.setVisibility(View.GONE);
        }else{
            categoryText.setText("类型：" + category);
        }
        if(TextUtils.isEmpty(area)){
            areaText.setVisibility(View.GONE);
        }else{
            areaText.setText("国家：" + area);
        }
        if(!TextUtils.isEmpty(brief)){
            TextView briefView = (TextView) findViewById(R.id.brief_text);
            // brief is parsed as HTML, so tags in the server text render as formatting.
            briefView.setText(Html.fromHtml(brief));
        }

        if (isMovie) {
            findViewById(R.id.movie_play).setVisibility(View.VISIBLE);
            findViewById(R.id.episode_recycler).setVisibility(View.GONE);
            findViewById(R.id.episode_grid).setVisibility(View.GONE);
            // A movie always plays the first episode id; with no ids the click does nothing.
            findViewById(R.id.movie_play).setOnClickListener(v -> {
                if (episodeIds != null && episodeIds.size() > 0) {
                    loadPlayUrl(0, episodeIds.get(0));
                }
            });

        } else {
            loadEpisodeGrid();
        }

        // Loads through the application context, so the request follows the application lifecycle
        // rather than this activity's.
        RequestBuilder<Bitmap> submit = Glide.with(getApplicationContext()).asBitmap();
        submit.load(cover);
        submit.into(new com.bumptech.glide.request.target.SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                // The catch covers the whole block, so if the scaling or the blur fails, the sharp
                // cover set just before is still shown.
                try {
                    coverImage.setImageBitmap(resource);
                    // Downscale before blurring to keep the blur cheap
                    Bitmap bitmap = Bitmap.createScaledBitmap(resource, resource.getWidth() / blurScale, resource.getHeight() / blurScale, false);

                    Bitmap blurBitmap = BlurUtils.blur(bitmap, 25);
                    BitmapDrawable drawable = new BitmapDrawable(blurBitmap);
                    blurBackground.setBackgroundDrawable(drawable);

                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Chooses between the numeric grid and the labelled recycler. It also shows playDateInfo in
     * parentheses when that value is non-blank and not the text "null".
     */
    public final void loadEpisodeGrid() {
        GridView gridView = (GridView) findViewById(R.id.episode_grid);
        ArrayList<String> episodeNums = new ArrayList<>();
        // Labels like "第12集" are reduced to their number; the grid is used only if every label is numeric
        for (int i = 0; i < episodeNames.size(); i++) {
            String text = episodeNames.get(i).trim();
            if (text.matches("\\d+")) {
                episodeNums.add(text);
            } else {
                // \S{1} is any single non-space character, so "第12话" matches and "第012集" yields
                // "12" after Integer.valueOf drops the leading zero. "第12季上" does not match and is
                // dropped.
                if (text.matches("第\\d+\\S{1}")) {
                    String regex = "第(\\d+)\\S{1}";
                    Pattern p = Pattern.compile(regex);
                    Matcher m = p.matcher(text);
                    boolean matchFound = m.find();
                    if (matchFound) {
                        episodeNums.add(String.valueOf(Integer.valueOf(m.group(1))));
                    }
                }
            }
        }
        if (!TextUtils.isEmpty(playDateInfo) && !playDateInfo.trim().isEmpty() && !playDateInfo.equalsIgnoreCase("null")) {
            TextView mTextView = (TextView) findViewById(R.id.play_date_text);
            mTextView.setText("(" + playDateInfo + ")");
            mTextView.setVisibility(View.VISIBLE);
        }
        // The counts match only when every label was reduced. A single label such as "SP" hides
        // the grid and shows the recycler instead.
        if (episodeNums.size() == episodeNames.size()) {
            gridAdapter = new EpisodeGridAdapter(this, R.layout.item_episode_grid,
                    R.id.title2, episodeNums);
            gridView.setAdapter(gridAdapter);
            // The last tapped position is stored under the title in this activity's private
            // preferences and restored as the selection on the next visit.
            SharedPreferences set = this.getPreferences(Context.MODE_PRIVATE);
            int index = set.getInt(title, 0);
            gridAdapter.setSelectedPosition(index);
            gridView.setOnItemClickListener((parent, convertView, position, id) -> {
                gridAdapter.setSelectedPosition(position);
                // commit() writes synchronously before playback is requested.
                set.edit().putInt(title, position).commit();
                // Grid positions map one to one onto episodeIds because the grid is used only when
                // no label was dropped.
                String uid = episodeIds.get(position);
                loadPlayUrl(position, uid);
            });
        } else {
            gridView.setVisibility(View.GONE);
            loadEpisodeRecycler();
        }
    }

    /**
     * Shows every label as text. With a horizontal orientation, the span count is the number of
     * rows.
     */
    public final void loadEpisodeRecycler() {
        RecyclerView episodeRecyclerView = (RecyclerView) findViewById(R.id.episode_recycler);
        episodeRecyclerView.setVisibility(View.VISIBLE);
        StaggeredGridLayoutManager mLayoutManager;
        // More episodes get more rows
        if (episodeNames.size() < 4) {
            mLayoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.HORIZONTAL);
        } else {
            int span = 4;
            if (episodeNames.size() <= 9) {
                span = 2;
            } else if (episodeNames.size() > 9 && episodeNames.size() <= 15) {
                span = 3;
            }
            mLayoutManager = new StaggeredGridLayoutManager(span, StaggeredGridLayoutManager.HORIZONTAL);
        }
        episodeRecyclerView.setLayoutManager(mLayoutManager);
        DetailRecyclerViewAdapter adapter = new DetailRecyclerViewAdapter(this, episodeNames);
        // The adapter position indexes episodeIds directly, since this list shows every label in
        // order.
        adapter.setItemClickListener(position -> {
            String uid = episodeIds.get(position);
            String episode = episodeNames.get(position);
            loadPlayUrl(position, uid);
        });
        episodeRecyclerView.setAdapter(adapter);
    }

    /**
     * Looks up the m3u8 URL for one episode id. A non-zero code, or a missing object anywhere on
     * data.moviePlayInfo.m3u8, ends in an empty string, so the observer receives either a URL or
     * an empty result. position is used only to pick the label for the player title.
     */
    public final void loadPlayUrl(int position, String episode) {
        Observable.create((ObservableOnSubscribe<String>) emitter -> {
            try {
                RrClient api = null;
                String json = api.requestPlayInfo(dramaId, episode);
                JSONObject videoInfo = new JSONObject(json);
                String code = videoInfo.optString("code");
                if (code.matches("0+")) {
                    JSONObject data = videoInfo.optJSONObject("data");
                    JSONObject moviePlayInfo = data.optJSONObject("moviePlayInfo");
                    JSONObject m3u8 = moviePlayInfo.optJSONObject("m3u8");
                    String url = m3u8.optString("url");
                    emitter.onNext(url);
                } else {
                    emitter.onNext("");
                }
            } catch (Exception e) {
                e.printStackTrace();
                emitter.onNext("");
            }
            emitter.onComplete();
        }).compose(((LifecycleUtils) null).bindToLifecycle(this)).subscribe(new BaseObserver<String>(this) {
            @Override
            public void onSuccess(String result) {
                // An empty result shows a failure toast and starts nothing.
                if (!TextUtils.isEmpty(result)) {
                    String episode = episodeNames.get(position);
                    play(title, episode, result);
                } else {
                    ((ToastUtils) null).show("解析失败");
                }
            }
        });
    }
}
