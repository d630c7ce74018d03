/*
 * Shows a video's detail page and its episode list, then opens a parsing dialog for the episode
 * the user picks. Header text and the cover come from the serialized entity read in handleIntent.
 * initData then picks one episode source: a single play button, the iqiyi album APIs (with page or
 * year tabs), or the passed-in episode list, which is topped up from a youku search and then a
 * "qq" page scrape. Every loader ends in showSeries, which replaces the shared lists field and
 * rebuilds the RecyclerView adapter. playVideo turns an episode into a title and a parse mode for
 * MainSiteParseFrag.
 */
package com.cyrovia.video.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.gyf.immersionbar.ImmersionBar;

import com.cyrovia.md5.util.HttpUtil;
import com.pellarex.baselib.mvp.FragmentPresenter;
import com.pellarex.baselib.net.BaseObserver;
import com.pellarex.baselib.rx.LifecycleUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.tabs.TabLayout;
import com.pellarex.baselib.base.BaseMvpActivity;
import com.cyrovia.video.adapter.DetailRecyclerViewAdapter;
import com.cyrovia.video.fragment.MainSiteParseFrag;
import com.cyrovia.video.model.entity.BajieBean;
import com.cyrovia.video.model.entity.DetailSerieEntity;
import com.cyrovia.md5.R;
import com.pellarex.baselib.util.BlurUtils;
import com.cyrovia.video.api.CategoryIds;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

public class QyDetailActivity extends BaseMvpActivity {
    public Toolbar toolbar;
    public TabLayout tabLayout;
    public String currentTitle;
    /**
     * Default placeholder text, shown only while no entity content overwrites it.
     */
    public String content = "暂无";
    public String director = "";
    public String actor="";
    public String type="";
    public String description="";
    public String alias="";
    public String status="";
    /**
     * Extra update text from the entity; when non-empty it is appended to the title and shown in
     * its own view.
     */
    public String continueInfo;
    
    public String videoName;

    /**
     * Shared episode list that the grid adapter and its click handler both read; showSeries swaps
     * in a new list object rather than copying into it.
     */
    public List<DetailSerieEntity> lists = new ArrayList<>();
    /**
     * Used in the shown code only as the downscale divisor for the blurred header background.
     */
    public int pageSize = 8;
    public String picUrl = "";
    /**
     * Last episode number from the first iqiyi page, used as the upper bound of the last tab
     * label.
     */
    public int latestOrder = 1;
    public BajieBean bajieBean;


    @Override
    public void initData() {

        // vod_cid must be a numeric string; it selects the branch here and the layout later in
        // refreshSeriesList.
        Integer type = Integer.valueOf(bajieBean.getVod_cid());
        if (CategoryIds.DIRECT_PLAY == type) {
            findViewById(R.id.play_button).setVisibility(View.VISIBLE);
            findViewById(R.id.series_list).setVisibility(View.GONE);
            findViewById(R.id.play_button).setOnClickListener((v)->{
                playVideo(bajieBean.getVod_name(), bajieBean.getVod_url());
            });
        } else {
            // A "qq" server value also enables the page-scrape fallback inside loadYoukuSeries.
            String vodServer=bajieBean.getVod_server();
            if("iqiyi".equalsIgnoreCase(vodServer) || TextUtils.isEmpty(vodServer)){ //如果vod_server==iqiyi 或者vod_server为空，采取iqiyi的处理方式

                loadIqiyiSeries(type);
            }else{
                // Episodes passed in by the caller are shown at once; the youku lookup below only
                // replaces them if it returns a non-empty list.
                List<DetailSerieEntity> detailSerieEntities = (List<DetailSerieEntity>) getIntent().getSerializableExtra("videoinfos");
                int totalSize = bajieBean.getVod_total();
                lists.addAll(detailSerieEntities);
                showSeries(lists);
                //数量不足时，重新获取完整剧集列表
                if(detailSerieEntities.size()<totalSize && detailSerieEntities.size()>0){
                    String vodUrl = detailSerieEntities.get(0).getLink();
                    // The first episode link is handed on so that, for "qq", loadQqSeries can
                    // scrape that page if the youku search finds nothing.
                    loadYoukuSeries("qq".equalsIgnoreCase(vodServer), vodUrl);
                }
            }


        }

        // Caught so that a failure while filling the header views does not escape initData after
        // the episode loading has started.
        try {
            updateDetailViews();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void initListener() {
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // 这里处理点击事件的逻辑
                int currentPage = tab.getPosition();
                // Tab position is zero-based and the API page is one-based, so tab 1 (label
                // "31-60") requests page=2 with size=30, matching the 30-per-tab labels.
                Observable.create((ObservableOnSubscribe<List<DetailSerieEntity>>) (e) -> {

                    String videoJson = HttpUtil.get("https://pcw-api.iqiyi.com/albums/album/avlistinfo?aid=" + bajieBean.getVod_id() + "&page=" + (currentPage + 1) + "&size=30&callback=",true);

                    JSONObject videoJsonObject = new JSONObject(videoJson).optJSONObject("data");

                    JSONArray epsodelist = videoJsonObject.optJSONArray("epsodelist");
                    // With no epsodelist, nothing is emitted and the stream never completes, so
                    // the current list stays on screen.
                    if (epsodelist != null) {
                        List<DetailSerieEntity> lists=new ArrayList<>();
                        for (int i = 0; i < epsodelist.length(); i++) {
                            JSONObject epsodeObject = epsodelist.optJSONObject(i);

                            DetailSerieEntity detailSerieEntity = new DetailSerieEntity(epsodeObject.optString("order"), epsodeObject.optString("playUrl"), epsodeObject.optString("imageUrl"));
                            lists.add(detailSerieEntity);
                        }
                        e.onNext(lists);
                        e.onComplete();

                    }



                }).compose(LifecycleUtils.bind(QyDetailActivity.this)).subscribe(new BaseObserver<List<DetailSerieEntity>>(QyDetailActivity.this,false) {
                    @Override
                    public void onSuccess(List<DetailSerieEntity> o) {
                        showSeries(o);
                    }
                });



            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

    }



    @Override
    public void initView() {
        initToolbar();
        tabLayout = findViewById(R.id.tab_layout);
        ImmersionBar.with(this).init();
        actorText= findViewById(R.id.actor_text);
        directorText= findViewById(R.id.director_text);
        descriptionText= findViewById(R.id.description_text);
        typeText= findViewById(R.id.type_text);
        aliasText= findViewById(R.id.alias_text);
        coverImage= findViewById(R.id.cover_image);
        contentView=findViewById(R.id.header_background);
        // Loads picUrl as a raw Bitmap so the same image can fill the cover view and be blurred
        // for the header background.
        RequestBuilder<Bitmap> bitmapImageRequest = Glide.with(this).asBitmap();
        bitmapImageRequest
                .load(picUrl);

        bitmapImageRequest.into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                try {
                    coverImage.setImageBitmap(resource);
                    int radius = 25;
                    // Downscales before blurring to cut the blur cost: an 800x600 cover becomes
                    // 100x75 with pageSize 8, then is blurred with radius 25.
                    final Bitmap outBitmap = Bitmap.createScaledBitmap(resource, resource.getWidth() / pageSize, resource.getHeight() / pageSize, false);

                    final Bitmap blurBitmap = BlurUtils.blur(outBitmap, radius);
                    contentView.setBackgroundDrawable(new BitmapDrawable(blurBitmap));

                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }

        });

    }
    public ImageView coverImage;
    public View contentView;
    public TextView actorText;
    public TextView directorText;
    public TextView descriptionText;
    public TextView typeText;
    public TextView aliasText;

    private void initToolbar() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(v -> {
            finish();
        });
        // initExtra has an empty body here; it is called after the navigation listener is set and
        // before the collapsing title is cleared.
        initExtra();
        CollapsingToolbarLayout collapsingToolbarLayout = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);
        // Clears the collapsing title, since the name is shown in title_text by updateDetailViews.
        collapsingToolbarLayout.setTitle("");

    }

    /**
     * Turns the status string into a short label and then always rebuilds the episode grid,
     * whether or not a label was shown.
     */
    public final void updateStatus() {
        if (!TextUtils.isEmpty(status)) {
            TextView statusTxt = (TextView) findViewById(R.id.status_text);
            if (status.contains("完结")) {
                statusTxt.setText("(" + "已完结" + ")");
                statusTxt.setVisibility(View.VISIBLE);
            } else if (status.contains("更新至") || status.contains("/")) {
                //更新至8/12
                Pattern p = Pattern.compile("(\\d+)");
                Matcher m = p.matcher(status);
                String first=  "";
                while (m.find()) {
                    if(TextUtils.isEmpty(first)){
                        first=m.group(1);
                    }else {

                        statusTxt.setText(String.format("(%s/%s集)", first,m.group(1)));
                        statusTxt.setVisibility(View.VISIBLE);
                    }


                }
            }

        }
        refreshSeriesList();
    }

    /**
     * Builds a new adapter over the current lists each time, so it must be called again whenever
     * the lists field is replaced.
     */
    public final void refreshSeriesList() {

        RecyclerView grid = findViewById(R.id.series_list);
        String vodCid = bajieBean.getVod_cid();
        // Variety shows use a horizontal single row; every other category uses a 5-column grid.
        boolean isZy = ("" + CategoryIds.VARIETY).equals(vodCid);
        grid.setLayoutManager(isZy ? new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false) : new GridLayoutManager(this, 5));
        DetailRecyclerViewAdapter adapter = new DetailRecyclerViewAdapter( lists, isZy);
        adapter.setOnItemClickListener((adapter1, view, position) -> {
            // Reads the lists field when the click happens, which is the same list the adapter was
            // built with unless showSeries ran in between.
            DetailSerieEntity serieEntity = lists.get(position);
            playVideo(serieEntity.getTitle(), serieEntity.getLink());
            // Moves the highlight to the tapped item and redraws the whole list so the previous
            // highlight is cleared.
            adapter.setSelectedPosition(position);
            adapter.notifyDataSetChanged();

        });
        grid.setAdapter(adapter);
    }

    /**
     * Fills the header from the fields set in handleIntent and hides each optional line whose
     * value is empty, then hands off to updateStatus, which rebuilds the episode grid.
     */
    public void updateDetailViews() {

        TextView viewName = (TextView) findViewById(R.id.title_text);
        viewName.setText(videoName);
        if (!TextUtils.isEmpty(continueInfo)) {
            // The update text is added to the title in pink, after two spaces, on top of the plain
            // name set just above.
            Spanned spanned = Html.fromHtml("<font color=\"#FF4081\">" + continueInfo + "</font>");

            TextView tip = (TextView) findViewById(R.id.title_text);

            tip.append("  ");
            tip.append(spanned);

            TextView episodeName = (TextView) findViewById(R.id.continue_text);
            episodeName.setText(" " + continueInfo);

        }
        if(TextUtils.isEmpty(actor)){
            actorText.setVisibility(View.GONE);
        }else{
            actorText.setText("主演："+actor);
        }
        if(TextUtils.isEmpty(director)){
            directorText.setVisibility(View.GONE);
        }else{
            directorText.setText("导演："+director);
        }
        if(TextUtils.isEmpty(description)){
            descriptionText.setVisibility(View.GONE);
        }else{
            descriptionText.setText(description);
        }
        if(TextUtils.isEmpty(type)){
            typeText.setVisibility(View.GONE);
        }else{
            typeText.setText("类型："+type);
        }
        if(TextUtils.isEmpty(alias)){
            aliasText.setVisibility(View.GONE);
        }else{
            aliasText.setText(alias);
        }
        // Content is parsed as HTML, so markup in the entity text is rendered rather than shown
        // literally.
        if (!TextUtils.isEmpty(content)) {
            TextView description = (TextView) findViewById(R.id.content_text);
            description.setText(Html.fromHtml(content));
        }
        updateStatus();

    }

    /**
     * Annotated as a main-thread EventBus subscriber, though isEventBusEnabled returns false; the
     * loaders here call it directly from their observers.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void showSeries(List<DetailSerieEntity> o) {

        // Null or empty results are ignored, so a failed or empty load leaves the current episodes
        // in place instead of blanking the grid.
        if (o != null && o.size() > 0) {
            lists = o;
            refreshSeriesList();
        }


    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_qy_detail;
    }

    /**
     * Scrapes a page for the object that follows LIST_INFO and builds one entry per vid, with
     * 1-based titles and links made by putting each vid in place of the first vid in the url.
     */
    public final void loadQqSeries(final String url) {
        Observable.create((ObservableOnSubscribe<List<DetailSerieEntity>>) (e) -> {
            List<DetailSerieEntity> lists=new ArrayList<>();
            String html = HttpUtil.get(url, true);
            // The lazy ".+?" skips to the first "{", and "\S+" stops at whitespace, so only
            // compact JSON with no spaces is captured.
            String regexStr2 = "LIST_INFO.+?(\\{\\S+\\})";
            Pattern pattern2 = Pattern.compile(regexStr2);
            Matcher matcher2 = pattern2.matcher(html);
            if (matcher2.find()) {
                String listInfoJson = matcher2.group(1).trim();
                JSONObject listInfo = new JSONObject(listInfoJson);
                String firstClipListVid = listInfo.optString("firstClipListVid");
                JSONArray videoArr = listInfo.optJSONArray("vid");
                for (int i = 0; i < videoArr.length(); i++) {
                    String vid = videoArr.optString(i);

                    // The list stops when firstClipListVid shows up again after index 0; vids from
                    // that point on are not added as episodes.
                    if(vid.equals(firstClipListVid) && i > 0 ){
                        break;
                    }

                    int title = i + 1;
                    // replaceFirst treats the first vid as a regex; a url that does not contain it
                    // is left unchanged, so every entry gets the same link.
                    String link = url.replaceFirst(videoArr.optString(0), vid);
                    DetailSerieEntity detailSerieEntity = new DetailSerieEntity("" + title, link, null);
                    lists.add(detailSerieEntity);
                }
                e.onNext(lists);
            }
            // When LIST_INFO is not found, the stream completes without emitting, so onSuccess is
            // not called and the grid is unchanged.
            e.onComplete();

        }).compose(LifecycleUtils.bind(this)).subscribe(new BaseObserver<List<DetailSerieEntity>>(this) {
            @Override
            public void onSuccess(List<DetailSerieEntity>  list) {
                showSeries(list);
            }
        });


    }

    public final void playVideo(@Nullable String title, String url) {
        // A digits-only title such as "5" becomes the episode label "第5集"; any other title,
        // including null, is used as it is.
        if(title!=null && TextUtils.isDigitsOnly(title)){
            currentTitle = "第"+title+"集";
        }else{
            currentTitle=title;
        }
        String showTitle = videoName;
        // The label is appended only when the video name does not already contain it, which avoids
        // a name like "Show 第5集 第5集".
        if (!videoName.contains(currentTitle)) {
            showTitle += " " + currentTitle;
        }

        String parseMode = CategoryIds.PARSE_DEFAULT;
        // One to twelve non-space characters before ".youku.com" match hosts such as
        // "v.youku.com", which get the youku parse mode; any other url uses the default.
        if (url.matches("https?://\\S{1,12}\\.youku.com.+")) { //优酷链接使用单独的解析方式
            parseMode = CategoryIds.PARSE_YOUKU;
        }
        MainSiteParseFrag mainSiteParseFrag = MainSiteParseFrag.newInstance(url, parseMode, showTitle);
        mainSiteParseFrag.show(getSupportFragmentManager(), "parse_video");

    }

    @Override
    public void handleIntent(Intent intent) {
        // Reads the "entity" extra from getIntent() rather than from the intent parameter; without
        // it, every field keeps its default.
        bajieBean = (BajieBean) getIntent().getSerializableExtra("entity");
        if (bajieBean != null) {
            videoName = bajieBean.getVod_name();
            content = bajieBean.getVod_content();
            continueInfo = bajieBean.getVod_continu();
            picUrl = bajieBean.getVod_pic();
            actor=bajieBean.getVod_actor();
            director=bajieBean.getVod_director();
            type=bajieBean.getVod_type();
            if(!TextUtils.isEmpty(type)){
                // Drops square brackets from the type, so "[Drama]" becomes "Drama".
                type= type.replace("[","").replace("]","");
            }
        }

    }

    @Override
    public boolean isEventBusEnabled() {
        return false;
    }

    @Override
    public FragmentPresenter createPresenter() {
        return null;
    }

    /**
     * Finds the show by name through youku search, then loads its episode list; it always emits
     * exactly one list, which may be empty, so the observer can fall back to loadQqSeries for "qq"
     * sources.
     */
    public final void loadYoukuSeries(boolean isQq, final String url) {



        Observable.create((ObservableOnSubscribe<List<DetailSerieEntity>>) (e)->{
            //爬取youku的映射关系
            String subtitle = String.format("https://search.youku.com/api/search?keyword=%s", URLEncoder.encode(videoName, "utf-8"));
            String search = HttpUtil.get(subtitle,true);
            List<DetailSerieEntity> lists=new ArrayList<>();
            JSONObject searchObj = new JSONObject(search);
            JSONArray videoList = searchObj.optJSONArray("pageComponentList");
            if(videoList!=null){
                // The first pass only records whether an exact displayName match exists; the
                // second pass then accepts only exact matches if one was found, or else the first
                // title that contains videoName.
                boolean found = false;

                for (int i = 0; i < videoList.length(); i++) {
                    JSONObject videoData = videoList.optJSONObject(i);
                    JSONObject commonData = videoData.optJSONObject("commonData");
                    if(commonData!=null){
                        JSONObject titleDTO = commonData.optJSONObject("titleDTO");
                        String title=titleDTO.optString("displayName");
                        if(title!=null&&title.equals(videoName)){
                            found=true;
                            break;
                        }
                    }
                }
                for (int i = 0; i < videoList.length(); i++) {
                    JSONObject videoData = videoList.optJSONObject(i);
                    JSONObject commonData = videoData.optJSONObject("commonData");
                    if(commonData!=null){
                        JSONObject titleDTO = commonData.optJSONObject("titleDTO");
                        String title=titleDTO.optString("displayName");
                        boolean match=false;
                        if(title!=null&&found){
                            match=title.equals(videoName);
                        }else{
                            match= title.contains(videoName);
                        }
                        if(match){
                            String showId = commonData.optString("showId");
                            // isYouku defaults to 1, so an entry without the flag gets its episode
                            // links rebuilt from videoId.
                            int isYouku = commonData.optInt("isYouku",1);
                            boolean is=isYouku==1;
                            String serUrl  = String.format("https://search.youku.com/api/search?appScene=show_episode&keyword=%s&showIds=%s&appCaller=h5", URLEncoder.encode(title, "utf-8"), showId);
                            String detailHtml = HttpUtil.get(serUrl,true);
                            JSONObject detailObj = new JSONObject(detailHtml);
                            JSONArray serisesList = detailObj.optJSONArray("serisesList");
                            for (int j = 0; j < serisesList.length(); j++) {
                                JSONObject seriesInfo = serisesList.optJSONObject(j);
                                String displayName = seriesInfo.optString("title");
                                String pageUrl = seriesInfo.optString("url");
                                String id = seriesInfo.optString("videoId");

                                if (is) {
                                    //youku合集是采用的youku地址
                                    pageUrl = String.format("https://v.youku.com/v_show/id_%s", id);
                                }
                                // Episode titles are positional (j+1), not the episode's own
                                // title, so playVideo shows them as numbered episodes.
                                DetailSerieEntity detailSerieEntity = new DetailSerieEntity(""+(j+1), pageUrl, null);
                                lists.add(detailSerieEntity);
                            }
                            if (lists.size() > 0) {
                                e.onNext(lists);
                            }
                            // Only the first matching show is used; later matches are not
                            // searched.
                            break;
                            
                        }

                        


                    }
                }

                
            }

            // Emits an empty list when nothing was found, so onSuccess still runs and can trigger
            // the page-scrape fallback.
            if (lists.size()==0){
                e.onNext(lists);
            }

            e.onComplete();
        }).compose(LifecycleUtils.bind(this)).subscribe(new BaseObserver<List<DetailSerieEntity>>(this) {
            @Override
            public void onSuccess(List<DetailSerieEntity> list) {
                if(list==null || list.size()==0){
                    if(isQq){
                        loadQqSeries(url);
                    }
                }else{
                    showSeries(list);
                }

            }
        });

    }

    /**
     * Page count from the first iqiyi episode request; one tab is built per page.
     */
    public int total = 1;

    public final void loadIqiyiSeries(Integer cid) {
        // Series and animation are paged 30 per request; variety shows are grouped by year; other
        // categories load nothing here.
        if (CategoryIds.TV_SERIES == cid || CategoryIds.ANIMATION == cid) {
            Observable.create((ObservableOnSubscribe<List<DetailSerieEntity>>) (e)->{
                String videoJson = HttpUtil.get("https://pcw-api.iqiyi.com/albums/album/avlistinfo?aid=" + bajieBean.getVod_id() + "&page=1&size=30&callback=",true);

                JSONObject videoJsonObject = new JSONObject(videoJson).optJSONObject("data");

                JSONArray epsodelist = videoJsonObject.optJSONArray("epsodelist");
                if (epsodelist != null) {
                    // latestOrder and total are set before onNext so the observer can build the
                    // tab labels from them.
                    latestOrder = videoJsonObject.optInt("latestOrder");
                    total = videoJsonObject.optInt("page");
                    List<DetailSerieEntity> lists=new ArrayList<>();

                    for (int i = 0; i < epsodelist.length(); i++) {
                        JSONObject epsodeObject = epsodelist.optJSONObject(i);
                        DetailSerieEntity detailSerieEntity = new DetailSerieEntity(epsodeObject.optString("order"), epsodeObject.optString("playUrl"), epsodeObject.optString("imageUrl"));
                        lists.add(detailSerieEntity);
                    }
                    e.onNext(lists);
                    e.onComplete();

                }



            }).compose(LifecycleUtils.bind(QyDetailActivity.this)).subscribe(new BaseObserver<List<DetailSerieEntity>>(QyDetailActivity.this,true) {
                @Override
                public void onSuccess(List<DetailSerieEntity> list) {
                     showSeries(list);
                    // Tabs are built only once and only for multiple pages. For example, total 3
                    // and latestOrder 75 give "1-30", "31-60" and "61-75"; the last tab ends at
                    // latestOrder instead of a multiple of 30.
                    if (total > 1 && tabLayout.getTabCount() == 0) {

                        tabLayout.removeAllTabs();
                        for (int i = 1; i <= total; i++) {
                            if (i == total) {
                                tabLayout.addTab(tabLayout.newTab().setText((i - 1) * 30 + 1 + "-" + latestOrder));

                            } else {
                                tabLayout.addTab(tabLayout.newTab().setText((i - 1) * 30 + 1 + "-" + (i * 30)));

                            }

                        }

                    }                }
            });



        } else if (CategoryIds.VARIETY == cid) { //综艺显示剧情二级列表
            // Requests this year and the one before in a single call and keys the parsed episode
            // lists by year.
            Observable.create((ObservableOnSubscribe<Map<Integer, List<DetailSerieEntity>>>) (e)->{

                String vodYear =bajieBean.getVod_year();
                int year;
                // A missing or non-numeric vod_year falls back to the current calendar year.
                if(vodYear!=null && TextUtils.isDigitsOnly(vodYear)){
                    year=Integer.valueOf(vodYear);
                }else {
                    Calendar calendar = Calendar.getInstance();
                    year = calendar.get(Calendar.YEAR);

                }
                int prevYear = year - 1;
                // A LinkedHashMap keeps insertion order, so when both years have episodes the
                // later year comes first and becomes the default tab.
                Map<Integer, List<DetailSerieEntity>> map = new LinkedHashMap<>();

                String videoJson = HttpUtil.get("https://pcw-api.iqiyi.com/album/source/svlistinfo?cid=6&sourceid=" + bajieBean.getVod_id() + "&timelist=" + year + "%2C" + prevYear + "&callback=",true);
                JSONObject videoJsonObject = new JSONObject(videoJson).optJSONObject("data");
                JSONArray data;

                data = videoJsonObject.optJSONArray("" + year);
                if (data != null) {
                    List<DetailSerieEntity> detailSerieEntities = parseSeriesArray(data);
                    // A year whose list is empty is left out of the map, so the map may hold zero,
                    // one or two years.
                    if (detailSerieEntities != null && detailSerieEntities.size() > 0) {
                        map.put(year, detailSerieEntities);

                    }


                }
                JSONArray lastData = videoJsonObject.optJSONArray("" + (year - 1));
                if (lastData != null) {
                    List<DetailSerieEntity> detailSerieEntities = parseSeriesArray(lastData);
                    if (detailSerieEntities != null && detailSerieEntities.size() > 0) {
                        map.put(year - 1, detailSerieEntities);

                    }


                }

                e.onNext(map);
                e.onComplete();
            }).compose(LifecycleUtils.bind(QyDetailActivity.this)).subscribe(new BaseObserver<Map<Integer,List<DetailSerieEntity>>>(QyDetailActivity.this,true) {
                @Override
                public void onSuccess(Map<Integer,List<DetailSerieEntity>> map) {
                    Integer firstYear;
                    Iterator<Integer> iterator = map.keySet().iterator();
                    // With an empty map, the fallback year has no entry, so map.get returns null
                    // and showSeries leaves the grid unchanged.
                    if(iterator.hasNext()){
                        firstYear= iterator.next();
                    }else{
                        firstYear=2021;
                    }

                    showSeries(map.get(firstYear));
                    // Year tabs appear only when both years have episodes; the page listener from
                    // initListener is removed first so it cannot fire iqiyi page requests for a
                    // variety show.
                    if (map.size() > 1) {

                        tabLayout.clearOnTabSelectedListeners();

                        // The year is captured into a final copy for the listener. For example,
                        // 2023 gives tabs "2023" and "2022"; tab 0 shows the first year and any
                        // other tab shows the year before.
                        tabLayout.addTab(tabLayout.newTab().setText("" + firstYear));
                        tabLayout.addTab(tabLayout.newTab().setText("" + (firstYear - 1)));

                       final Integer year=firstYear;
                        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                            @Override
                            public void onTabSelected(TabLayout.Tab tab) {
                                int index = tab.getPosition();
                                if (index == 0) {
                                    showSeries(map.get(year));
                                } else {
                                    showSeries(map.get(year - 1));
                                }

                            }

                            @Override
                            public void onTabUnselected(TabLayout.Tab tab) {

                            }

                            @Override
                            public void onTabReselected(TabLayout.Tab tab) {

                            }
                        });


                    }

                }
            });

        }


    }

    /**
     * Turns an iqiyi variety array into entries that use shortTitle and playUrl, and returns an
     * empty list for null input.
     */
    public final List<DetailSerieEntity> parseSeriesArray(JSONArray data) {
        List<DetailSerieEntity> detailSerieEntities = new ArrayList<>();
        if (data == null) {
            return detailSerieEntities;
        }

        for (int j = 0; j < data.length(); j++) {
            JSONObject videoObject = data.optJSONObject(j);
            String imageUrl = videoObject.optString("imageUrl");
            JSONArray imageSize = videoObject.optJSONArray("imageSize");
            // Index 4 of imageSize is used only when at least five sizes exist, and is inserted
            // before ".jpg": "a.jpg" with size "480_270" becomes "a_480_270.jpg".
            if (imageSize != null && imageSize.length() > 4) {
                imageUrl = imageUrl.replace(".jpg", "_" + imageSize.optString(4) + ".jpg");
            }
            DetailSerieEntity detailSerieEntity = new DetailSerieEntity(videoObject.optString("shortTitle"), videoObject.optString("playUrl"), imageUrl);
            String period = videoObject.optString("period");
            // Keeps the text after the first "-" and adds the issue suffix, so "2023-05-12"
            // becomes "05-12" plus the suffix; a period with no "-" is stored unchanged.
            if (!TextUtils.isEmpty(period) && period.contains("-")) {
                period = period.substring(period.indexOf("-") + 1) + "期";
            }
            detailSerieEntity.setTag(period);

            detailSerieEntities.add(detailSerieEntity);

        }
        return detailSerieEntities;

    }



    /**
     * Called from initToolbar; the body is empty here.
     */
    public final void initExtra(){

    }
 }
