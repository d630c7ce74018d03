/*
 * Shows one video's detail page. handleIntent takes the listed entity from the intent. loadDetail
 * then runs parseDetail, which fetches the page and fills the shared public fields using XPath
 * rules. bindDetail writes those fields into the views, builds the episode picker and loads the
 * cover. Subclasses can swap the default rules in parseArgsJson, which runs at the start of
 * parseDetail. Tapping an episode opens a parse dialog for its link, and a PlaySelectEvent
 * carrying exactly one URL starts the player.
 */
package com.cyrovia.md5.app.video;

import android.content.Context;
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
import com.bumptech.glide.request.transition.Transition;
import com.gyf.immersionbar.ImmersionBar;
import com.pellarex.baselib.net.BaseObserver;
import com.pellarex.baselib.rx.LifecycleUtils;
import com.cyrovia.md5.util.HttpUtil;
import com.pellarex.baselib.util.BlurUtils;
import com.cyrovia.md5.app.video.adapter.EpisodeGridAdapter;

import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.gyf.immersionbar.BarHide;
import com.pellarex.baselib.base.BaseMvpActivity;
import com.cyrovia.md5.R;
import com.cyrovia.md5.app.video.adapter.DetailRecyclerViewAdapter;
import com.cyrovia.video.fragment.MainSiteParseFrag;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import us.codecraft.xsoup.Xsoup;

import org.greenrobot.eventbus.ThreadMode;
import org.jsoup.nodes.Document;

import com.pellarex.baselib.mvp.FragmentPresenter;
import com.cyrovia.player.VideoPlayer2;

public class DetailActivity extends BaseMvpActivity {

    public TextView directorView;
    public TextView actorView;
    public TextView areaView;
    public TextView typeView;
    public TextView updateView;
    public ImageView coverView;
    public String link;
    public String title;
    /**
     * Placeholders survive whenever a selector returns null, and bindDetail hides a row only for
     * an empty value, so these rows stay visible with the placeholder text.
     */
    public String description = "暂无";
    public String actors = "未知";
    public String director = "未知";
    public String type = "";
    public String area = "";
    public String updateInfo = "";
    public String thumb = "";
    /**
     * Comes from the entity's tag in handleIntent and is read by showEpisodeGrid to build the
     * finished or progress label.
     */
    public String status = "";
    public String remark;
    /**
     * The two lists are filled pairwise in parseDetail, so index i of the names matches index i of
     * the links, and both click handlers rely on that.
     */
    public ArrayList<String> episodeNames = new ArrayList<>();
    public ArrayList<String> episodeLinks = new ArrayList<>();
    public ListEntity entity;
    /**
     * The cover is shrunk by this factor before blurring; for example, an 800x1200 bitmap becomes
     * 100x150.
     */
    public int sampleSize = 8;
    public View backgroundView;
    /**
     * Also serves as the SharedPreferences key under which the last tapped grid episode index is
     * stored.
     */
    public String pageLink;
    public EpisodeGridAdapter episodeAdapter;
    /**
     * Passed to Jsoup as the base URI, so "abs:" attribute rules resolve relative URLs against it.
     */
    public String baseUrl;
    public String introXPath = "//div[@class='movie-detail']/allText()",
            thumbXPath = "//img[@data-toggle='lightbox']/@abs:data-image",
            episodeXPath = "//ul[@class='clearfix']/li/a";
    /**
     * Position matters: parseDetail maps rules 0 to 4 onto director, actors, area, type and
     * updateInfo.
     */
    public List<String> attributeXPaths = Arrays.asList("//div[@class^='col-md-9']/p[1]/allText()",
            "//div[@class~='col-md-9']/p[2]/allText()", "//div[@class^='col-md-9']/p[3]/allText()",
            "//div[@class^='col-md-9']/p[4]/allText()", "//div[@class^='col-md-9']/p[5]/allText()");
    public Toolbar toolbar;

    private void initToolbar() {
        toolbar = findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(view -> finish());
        CollapsingToolbarLayout toolbarLayout = findViewById(R.id.collapsingToolbar);
        // The empty-string prefix turns a null title into the text "null" instead of failing.
        toolbarLayout.setTitle("" + title);
    }

    @Override
    public void initData() {
        loadDetail();
    }

    /**
     * Hook that is empty here; overriding classes set baseUrl and the XPath fields before the page
     * is fetched.
     */
    public void parseArgsJson() {
    }

    @Override
    public void initListener() {

    }

    /**
     * Caches the views that bindDetail fills, so it must run before loadDetail delivers its
     * result.
     */
    @Override
    public void initView() {
        initToolbar();
        ImmersionBar.with(this)
                .fullScreen(true)
                .hideBar(BarHide.FLAG_HIDE_STATUS_BAR)
                .init();

        directorView = findViewById(R.id.director);
        actorView = findViewById(R.id.actor);
        areaView = findViewById(R.id.area);
        typeView = findViewById(R.id.type);
        updateView = findViewById(R.id.update_info);
        coverView = findViewById(R.id.iv_cover);
        backgroundView = findViewById(R.id.v_background);
    }

    /**
     * Reduces each episode name to a bare number so the compact grid can be used. For example,
     * "12" stays "12", "第03集" becomes "3" because Integer.valueOf drops the leading zero, and "预告"
     * matches neither pattern and is skipped.
     */
    public final void showEpisodeGrid() {
        GridView episodeGrid = findViewById(R.id.explosive);
        ArrayList<String> dsflfdl = new ArrayList<>();
        for (int j = 0; j < episodeNames.size(); j++) {
            String episodeName = episodeNames.get(j).trim();
            if (episodeName.matches("\\d+")) {
                dsflfdl.add(episodeName);
            } else if (episodeName.matches("第\\d+\\S{1}")) {
                Pattern c = Pattern.compile("第(\\d+)\\S{1}");
                Matcher m = c.matcher(episodeName);
                if (m.find()) {
                    dsflfdl.add(String.valueOf(Integer.valueOf(m.group(1))));
                }
            }
        }
        if (!TextUtils.isEmpty(status)) {
            TextView statusView = findViewById(R.id.status);
            if (status.contains("完结")) {
                statusView.setText("(已完结)");
                statusView.setVisibility(View.VISIBLE);
            } else if (status.contains("更新至") || status.contains("/")) {
                Pattern pat1 = Pattern.compile("(\\d+)");
                Matcher mc1 = pat1.matcher(status);
                String tempStr = "";
                while (mc1.find()) {
                    if (TextUtils.isEmpty(tempStr)) {
                        tempStr = mc1.group(1);
                    } else {
                        statusView.setText(String.format("(%s/%s集)", tempStr, mc1.group(1)));
                        statusView.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
        // The grid is used only when every name was converted; a single skipped name sends all
        // episodes to the list instead.
        if (dsflfdl.size() == episodeNames.size()) {
            episodeAdapter = new EpisodeGridAdapter(this, R.layout.item_episode_grid, R.id.title2, dsflfdl);
            episodeGrid.setAdapter(episodeAdapter);
            // Restores the last tapped position for this page, defaulting to the first episode.
            int lastEpisodeIndex = getPreferences(Context.MODE_PRIVATE).getInt(pageLink, 0);
            episodeAdapter.setSelectedPosition(lastEpisodeIndex);
            episodeGrid.setOnItemClickListener((parent, view, position, id) -> {
                episodeAdapter.setSelectedPosition(position);
                // commit writes synchronously, so the stored position is saved before the parse
                // dialog opens.
                getPreferences(Context.MODE_PRIVATE).edit().putInt(pageLink, position).commit();

                // The grid position can index episodeLinks directly because, with equal sizes, the
                // numeric labels line up one-for-one with the names.
                playEpisode(position, episodeLinks.get(position));
            });
        } else {
            episodeGrid.setVisibility(View.GONE);
            showEpisodeList();
        }
    }

    public final void showEpisodeList() {
        RecyclerView epList = findViewById(R.id.ep_list);
        epList.setVisibility(View.VISIBLE);
        StaggeredGridLayoutManager mStaggeredGridLayoutManager;
        // The span count is the number of rows in the horizontal layout: 1 row for fewer than 4
        // episodes, 2 for 4 to 9, 3 for 10 to 15, and 4 above 15.
        if (episodeNames.size() < 4) {
            mStaggeredGridLayoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.HORIZONTAL);
        } else if (episodeNames.size() > 9 && episodeNames.size() <= 15) {
            mStaggeredGridLayoutManager = new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.HORIZONTAL);
        } else {
            mStaggeredGridLayoutManager = new StaggeredGridLayoutManager(episodeNames.size() > 9 ? 4 : 2, StaggeredGridLayoutManager.HORIZONTAL);
        }
        epList.setLayoutManager(mStaggeredGridLayoutManager);
        DetailRecyclerViewAdapter recyclerViewAdapter = new DetailRecyclerViewAdapter(this, episodeNames);
        // The position indexes both the names and the links, which parseDetail keeps aligned.
        recyclerViewAdapter.setItemClickListener(position -> {
            String link = episodeLinks.get(position);
            String eName = episodeNames.get(position);
            playEpisode(position, link);
        });
        epList.setAdapter(recyclerViewAdapter);
    }

    public final void loadDetail() {
        // The map step performs the fetch and parse; its "" result only signals completion, after
        // which onSuccess binds the views. The chain is tied to the activity lifecycle.
        Observable.just("")
                .map(s -> {
                    parseDetail();
                    return "";
                })
                .compose(LifecycleUtils.bindToLifecycle(this))
                .subscribe(new BaseObserver<String>(this) {
                    @Override
                    public void onSuccess(String s) {
                        bindDetail();
                    }
                });
    }

    /**
     * All steps share one try. A failed fetch or parse stops the remaining steps, but fields set
     * so far keep their values, and because the exception is swallowed, loadDetail still calls
     * bindDetail.
     */
    public final void parseDetail() {
        try {
            parseArgsJson();
            String html = HttpUtil.get(link, true);
            Document doc = org.jsoup.Jsoup.parse(html, baseUrl);
            String intro = Xsoup.select(doc, introXPath).get();
            if (intro != null) {
                description = intro;
            }
            String thumb2 = Xsoup.select(doc, thumbXPath).get();
            // Only absolute http(s) values replace the thumbnail that handleIntent copied from the
            // entity.
            if (!TextUtils.isEmpty(thumb2) && thumb2.startsWith("http")) {
                thumb = thumb2;
            }
            ArrayList episodes = Xsoup.select(doc, episodeXPath).getElements();
            if (episodes != null) {
                for (int i = 0; i < episodes.size(); i++) {
                    org.jsoup.nodes.Element al = (org.jsoup.nodes.Element) episodes.get(i);
                    try {
                        // The raw href is stored, so a relative link stays relative when it is
                        // passed to the parse dialog.
                        episodeLinks.add(al.attr("href"));
                        episodeNames.add(al.text());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            if (attributeXPaths != null) {
                // With up to five rules, each rule's text goes straight into the field at its
                // index; with more, rules are read as label/value pairs.
                if (attributeXPaths.size() <= 5) {
                    for (int i = 0; i < attributeXPaths.size(); i++) {
                        String attrStr = Xsoup.select(doc, attributeXPaths.get(i)).get();
                        if (attrStr != null) {
                            switch (i) {
                                case 0:
                                    director = attrStr;
                                    break;
                                case 1:
                                    actors = attrStr;
                                    break;
                                case 2:
                                    area = attrStr;
                                    break;
                                case 3:
                                    type = attrStr;
                                    break;
                                case 4:
                                    updateInfo = attrStr;
                                    break;
                            }
                        }
                    }
                } else {
                    // Rules come in pairs: an even rule gives the label, the following odd rule its value
                    StringBuilder sb = new StringBuilder();
                    for (int i = 0; i < attributeXPaths.size(); i++) {
                        String attrStr = Xsoup.select(doc, attributeXPaths.get(i)).get();
                        if (attrStr != null) {
                            // Example: label "Director：" and value "X" produce "Director:X",
                            // because both ASCII and full-width colons are stripped before one ":"
                            // is appended. Odd indices above 9 are built but not stored.
                            if (i % 2 == 0) {
                                sb = new StringBuilder();
                                sb.append(attrStr.replaceAll(":|：", "")).append(":");
                            } else {
                                sb.append(attrStr);
                                switch (i) {
                                    case 1:
                                        director = sb.toString();
                                        break;
                                    case 3:
                                        actors = sb.toString();
                                        break;
                                    case 5:
                                        area = sb.toString();
                                        break;
                                    case 7:
                                        type = sb.toString();
                                        break;
                                    case 9:
                                        updateInfo = sb.toString();
                                        break;
                                }

                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void bindDetail() {
        TextView titleTxv = findViewById(R.id.title2);
        titleTxv.setText(title);

        // The remark is appended to the title in pink via an HTML font tag and is also written to
        // its own view.
        if (!TextUtils.isEmpty(remark)) {
            String color = "<font color=\"#FF4081\">";
            Spanned sp = Html.fromHtml(color + remark + "</font>");

            TextView t3 = findViewById(R.id.title2);
            t3.append("  ");
            t3.append(sp);
            TextView statusTv = findViewById(R.id.remark);
            statusTv.setText(" " + remark);
        }
        if (TextUtils.isEmpty(director)) {
            directorView.setVisibility(View.GONE);
        } else {
            directorView.setText("" + director);
        }
        if (TextUtils.isEmpty(actors)) {
            actorView.setVisibility(View.GONE);
        } else {
            actorView.setText("" + actors);
        }
        if (TextUtils.isEmpty(area)) {
            areaView.setVisibility(View.GONE);
        } else {
            areaView.setText("" + area);
        }
        if (TextUtils.isEmpty(type)) {
            typeView.setVisibility(View.GONE);
        } else {
            typeView.setText("" + type);
        }
        if (TextUtils.isEmpty(updateInfo)) {
            updateView.setVisibility(View.GONE);
        } else {
            updateView.setText("" + updateInfo);
        }
        // The description is rendered as HTML, so markup from the scraped intro is interpreted
        // rather than shown.
        if (!TextUtils.isEmpty(description)) {
            TextView plotTv = findViewById(R.id.plot);
            plotTv.setText(Html.fromHtml(description));
        }

        // Runs after the fields are bound, because it reads episodeNames and status, which
        // parseDetail and handleIntent filled.
        showEpisodeGrid();

        com.bumptech.glide.RequestBuilder<Bitmap> requestBuilder = Glide.with(DetailActivity.this).asBitmap();
        requestBuilder.load(thumb);
        requestBuilder.into(new com.bumptech.glide.request.target.SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                try {
                    coverView.setImageBitmap(resource);
                    // An image narrower or shorter than sampleSize pixels gives a zero dimension,
                    // which makes createScaledBitmap throw; the Throwable catch leaves the cover
                    // set but the background unblurred.
                    Bitmap rvb = Bitmap.createScaledBitmap(resource, resource.getWidth() / sampleSize, resource.getHeight() / sampleSize, false);
                    Bitmap b = BlurUtils.blur(rvb, 25);
                    backgroundView.setBackgroundDrawable(new BitmapDrawable(b));
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Runs on the main thread. It ignores a null or empty URL list and plays only when exactly one
     * URL arrives; two or more URLs do nothing here.
     */
    @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN)
    public void showPlaySelect(PlaySelectEvent event) {
        ArrayList<String> videoUrls = event.urls;
        if (videoUrls == null || videoUrls.size() <= 0) {
            return;
        }
        if (event.urls.size() == 1) {
            String videoUrl = event.urls.get(0);
            VideoPlayer2.play(DetailActivity.this, title, videoUrl);
        }
    }

    @Override
    public boolean isEventBusEnabled() {
        // Enables EventBus for this activity, which showPlaySelect depends on to receive
        // PlaySelectEvent.
        return true;
    }

    @Override
    public FragmentPresenter createPresenter() {
        return null;
    }

    public final void playEpisode(int position, String link) {
        // Hands the episode link and the title to the parse dialog, tagged "parse_video".
        MainSiteParseFrag.newInstance(link, com.cyrovia.md5.util.AppConstants.PARSE_TYPE, title).show(getSupportFragmentManager(), "parse_video");
    }

    @Override
    public void handleIntent(Intent intent) {
        // Reads from getIntent() rather than from the parameter.
        entity = (ListEntity) getIntent().getSerializableExtra("entity");
        if (entity != null) {
            pageLink = entity.getLink();
            link = entity.getLink();
            // Site root: everything before the first path slash
            baseUrl = link.substring(0, link.indexOf("/", 10));
            title = entity.getTitle();
            status = entity.getTag();
            thumb = entity.getThumb();
            // These entity values are defaults that parseDetail may overwrite with scraped ones.
            type = entity.getType();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_detail;
    }

}
