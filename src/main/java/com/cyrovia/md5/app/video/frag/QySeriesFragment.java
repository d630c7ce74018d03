/*
 * Shows a three-column grid of videos for one channel, built from the iQiyi recommend-list API.
 * initData first emits a snapshot stored in SpUtil under "<channelId>_data", if one exists, and
 * then a fresh result from fetchChannelList; each emission replaces the adapter contents.
 * fetchChannelList picks a category filter from the "videoModle" preference for DRAMA_CHANNEL,
 * SERIES_CHANNEL and channel 6, and sends every other channel to the unpaged fetchRecommendList.
 * Both fetch methods read the raw response from JsonCache before going to the network and map the
 * list entries to BajieBean. The load-more listener set in initView bumps page and fetches again.
 */
package com.cyrovia.md5.app.video.frag;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pellarex.baselib.mvp.FragmentPresenter;
import com.pellarex.baselib.net.BaseObserver;
import com.pellarex.baselib.rx.LifecycleUtils;
import com.pellarex.baselib.util.JsonCache;
import com.pellarex.baselib.util.DensityUtil;
import com.pellarex.baselib.util.SpUtil;
import com.cyrovia.md5.util.AppConstants;
import com.cyrovia.md5.util.HttpUtil;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pellarex.baselib.base.BaseFragment;
import com.pellarex.baselib.utils.GridItemDecoration;
import com.cyrovia.md5.APP;
import com.cyrovia.md5.R;
import com.cyrovia.md5.app.video.adapter.VideoHomeAdapter;
import com.cyrovia.video.model.entity.BajieBean;
import com.cyrovia.video.model.entity.IqiyiFilmListEntity;
import com.cyrovia.video.model.entity.IqiyiSeriesListEntity;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 爱奇艺频道视频列表，按所选地区筛选
 */
public class QySeriesFragment extends BaseFragment {

    public RecyclerView recyclerView;
    public VideoHomeAdapter adapter;
    /**
     * Read from the "channelId" argument with a default of 1; it picks the fetch path in
     * fetchChannelList and is written into every bean's vod_cid and the snapshot key.
     */
    public int channelId;
    /**
     * Backing list handed to the adapter at creation; data that arrives later goes in through
     * setNewData.
     */
    public List<BajieBean> videoList = new LinkedList<>();
    /**
     * Page number sent as page_id by fetchSeriesList; it starts at 1, only the load-more listener
     * increments it, and nothing resets it within one fragment instance.
     */
    public int page = 1;

    @Override
    public void initListener() {
        // Creates the view and adapter that initView later attaches the load-more listener to, so
        // this needs to run before initView.
        channelId = getArguments().getInt("channelId", 1);
        recyclerView = rootView.findViewById(R.id.recycle);
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 3);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new VideoHomeAdapter(R.layout.album_view, videoList);
        recyclerView.setAdapter(adapter);
        // Edge spacing is included only if the adapter already has header views at this point.
        setupDecoration(recyclerView, adapter.getHeaderLayoutCount() > 0);
    }

    @Override
    public int getLayoutId() {
        return R.layout.svo_recycle_empty;
    }

    /**
     * Stores the channel in the arguments bundle under the same "channelId" key that initListener
     * reads back.
     */
    public static QySeriesFragment newInstance(int channelId) {
        Bundle args = new Bundle();
        args.putInt("channelId", channelId);
        QySeriesFragment fragment = new QySeriesFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void initData() {
        // The emitter can emit twice: first the stored snapshot, then the network result, so the
        // grid shows old data quickly and is replaced when the fetch finishes. A failure while
        // parsing the snapshot reaches the catch before any fetch, so no fresh data is loaded on
        // that run.
        Observable.create((ObservableOnSubscribe<List<BajieBean>>) emitter -> {
            try {
                String data = (String) SpUtil.get(channelId + "_data", "");
                if (!TextUtils.isEmpty(data)) {
                    List<BajieBean> tops = new Gson().fromJson(data, new SeriesCacheType(QySeriesFragment.this).getType());
                    emitter.onNext(tops);
                }

                // Runs even when a snapshot was emitted; on a non-empty result the fetch methods
                // also overwrite that snapshot for the next start.
                List<BajieBean> beans = fetchChannelList();
                emitter.onNext(beans);
                emitter.onComplete();
            } catch (Exception e) {
                e.printStackTrace();
                emitter.onError(e);
            }
        }).compose(LifecycleUtils.bindLifecycle(this))
                .subscribe(new BaseObserver<List<BajieBean>>(null) {
                    @Override
                    public void onComplete() {
                        super.onComplete();
                    }

                    @Override
                    public void onSuccess(List<BajieBean> value) {
                        // Called once per emission; each call replaces the whole list rather than
                        // appending to it.
                        adapter.setNewData(value);
                    }
                });
    }

    /**
     * Returns early when any decoration is already present so repeated calls do not stack spacing;
     * otherwise adds a transparent 4dp gap between cells and, when includeEdge is true, around the
     * grid edge.
     */
    public void setupDecoration(RecyclerView recyclerView, boolean includeEdge) {
        if (recyclerView.getItemDecorationCount() > 0) return;
        int gridSpace = DensityUtil.dp2px(APP.context, 4);
        GridItemDecoration.Builder builder = new GridItemDecoration.Builder(APP.context);
        builder.setColorResource(android.R.color.transparent);
        builder.setSpacing(gridSpace, gridSpace);
        builder.setEdgeSpacing(gridSpace);
        builder.setIncludeEdge(includeEdge);
        builder.setShowLastLine(true);
        recyclerView.addItemDecoration(builder.build());
    }

    public final List<BajieBean> fetchChannelList() throws JSONException {
        // A missing preference counts as "guoju".
        String videoModle = (String) SpUtil.get("videoModle", "guoju");
        // For each of the three channels the filter has three cases: "hanju" gets the first id,
        // "guoju" gets an empty filter so no three_category_id is sent, and any other value gets
        // the second id.
        if (channelId == AppConstants.DRAMA_CHANNEL) {
            String three_category_id;
            if ("hanju".equals(videoModle)) three_category_id = "17;must";
            else if (!"guoju".equals(videoModle)) three_category_id = "18;must";
            else three_category_id = "";

            return fetchSeriesList(channelId, three_category_id);
        } else if (channelId == AppConstants.SERIES_CHANNEL) {
            String three_category_id;
            if ("hanju".equals(videoModle)) three_category_id = "1106;must";
            else if (!"guoju".equals(videoModle)) three_category_id = "38;must";
            else three_category_id = "";
            return fetchSeriesList(channelId, three_category_id);
        } else if (channelId == 6) {

            String three_category_id;
            if ("hanju".equals(videoModle)) three_category_id = "33306;must";
            else if (!"guoju".equals(videoModle)) three_category_id = "154;must";
            else three_category_id = "";
            return fetchSeriesList(channelId, three_category_id);

        }
        // Channels outside these three get the fixed recommend list, whose URL always asks for
        // channel 1 and page 1.
        return fetchRecommendList();
    }

    /**
     * 奇艺推荐接口，没有分页
     */
    public final List<BajieBean> fetchRecommendList() throws JSONException {

        //不分页
        String url = "https://pcw-api.iqiyi.com/search/recommend/list?channel_id=" + 1 +
                "&data_type=1&mode=11&page_id=1&ret_num=48";
        // A cached body shorter than 10 characters is treated as missing and replaced by a network
        // request.
        String result = JsonCache.getInstance(APP.context).get(url);

        if (TextUtils.isEmpty(result) || result.length() < 10) {
            result = HttpUtil.get(url, false);
        }
        JSONObject jsonObject = new JSONObject(result);
        JSONObject data = jsonObject.optJSONObject("data");
        /*实体类列表*/
        JSONArray jsonArray = data.optJSONArray("list");
        List<IqiyiFilmListEntity> listEntities = new Gson().fromJson(jsonArray.toString(), new TypeToken<List<IqiyiFilmListEntity>>() {
        }.getType());
        List<BajieBean> resultLists = new ArrayList<>();
        // Only a non-empty list writes the response cache and the SpUtil snapshot, so an empty
        // answer leaves the previous snapshot in place.
        if (listEntities != null && listEntities.size() > 0) {
            for (int i = 0; i < listEntities.size(); i++) {
                IqiyiFilmListEntity info = listEntities.get(i);
                BajieBean bajieBean = new BajieBean();
                bajieBean.setVod_cid("" + channelId);
                bajieBean.setVod_name(info.getName());
                bajieBean.setVod_title(info.getFocus());
                bajieBean.setVod_url(info.getPlayUrl());
                // Score goes into vod_continu here, while fetchSeriesList puts score in vod_stars.
                bajieBean.setVod_continu("" + info.getScore());
                bajieBean.setVod_content(info.getDescription());
                IqiyiFilmListEntity.PeopleBean peopleBean = info.getPeople();
                if (peopleBean != null) {
                    List<IqiyiFilmListEntity.PeopleBean.MainCharactorBean> main_charactor = peopleBean.getMain_charactor();
                    if (main_charactor != null) {
                        StringBuilder builder = new StringBuilder();
                        for (IqiyiFilmListEntity.PeopleBean.MainCharactorBean charactorBean : main_charactor) {
                            // The separator is added before every name but the first, so names "A"
                            // and "B" give "A,B".
                            if (!builder.toString().isEmpty()) builder.append(",");
                            builder.append(charactorBean.getName());
                        }
                        bajieBean.setVod_actor(builder.toString());
                    }
                }
                List<String> categories = info.getCategories();
                // List.toString gives the bracketed form, for example "[x, y]".
                bajieBean.setVod_hits(categories.toString());
                List<String> imageSize = info.getImageSize();
                String imageUrl = info.getImageUrl();
                // With more than three sizes the third-from-last is used: sizes [s1, s2, s3, s4]
                // pick s2 and turn "p.jpg" into "p_s2.jpg"; every ".jpg" in the URL is replaced.
                if (imageSize != null && imageSize.size() > 3) {
                    String size = imageSize.get(imageSize.size() - 3);
                    imageUrl = imageUrl.replace(".jpg", "_" + size + ".jpg");
                }
                bajieBean.setVod_pic(imageUrl);
                resultLists.add(bajieBean);
            }
            // The raw response is cached under its URL with a lifetime argument of 3600.
            JsonCache.getInstance(APP.context).put(url, result, 3600);
            SpUtil.put(channelId + "_data", new Gson().toJson(resultLists));

        }
        return resultLists;
    }

    /**
     * The channelId parameter builds the URL, while this.channelId tags the beans and the snapshot
     * key; fetchChannelList passes the field, so both match.
     */
    public final List<BajieBean> fetchSeriesList(int channelId, String three_category_id) throws JSONException {
        // Unlike fetchRecommendList, the page field goes into page_id, so load-more requests later
        // pages of 48.
        String url = "https://pcw-api.iqiyi.com/search/recommend/list?channel_id=" + channelId +
                "&data_type=1&mode=24&page_id=" + page + "&ret_num=48";
        // The filter is appended only when fetchChannelList chose a non-empty id.
        if (!TextUtils.isEmpty(three_category_id)) url = url.concat("&three_category_id=" + three_category_id);
        String result = JsonCache.getInstance(APP.context).get(url);

        if (TextUtils.isEmpty(result) || result.length() < 10) {
            result = HttpUtil.get(url, false);
        }
        JSONObject jsonObject = new JSONObject(result);
        JSONObject data = jsonObject.optJSONObject("data");
        /*实体类列表*/
        JSONArray jsonArray = data.optJSONArray("list");
        List<IqiyiSeriesListEntity> listEntities = new Gson().fromJson(jsonArray.toString(), new TypeToken<List<IqiyiSeriesListEntity>>() {
        }.getType());
        List<BajieBean> resultLists = new ArrayList<>();
        if (listEntities != null && listEntities.size() > 0) {
            for (int i = 0; i < listEntities.size(); i++) {
                IqiyiSeriesListEntity info = listEntities.get(i);
                BajieBean bajieBean = new BajieBean();
                bajieBean.setVod_cid("" + this.channelId);
                bajieBean.setVod_id("" + info.getAlbumId());
                bajieBean.setVod_name(info.getTitle());
                bajieBean.setVod_title(info.getFocus());
                bajieBean.setVod_stars("" + info.getScore());
                bajieBean.setVod_url(info.getPlayUrl());
                // For example videoCount 40 with latestOrder 40 gives "40集全", latestOrder 12 gives
                // "更新至12集", and when both are 0 the text is "更新至0集".
                if (this.channelId == 4 || this.channelId == 2) {
                    int latestOrder = info.getLatestOrder();
                    int videoCount = info.getVideoCount();
                    if (videoCount == latestOrder && latestOrder > 0) {
                        bajieBean.setVod_continu(videoCount + "集全");
                    } else {
                        bajieBean.setVod_continu("更新至" + latestOrder + "集");
                    }
                } else if (this.channelId == 6) {
                    // period 前4位为年份，"-" 之后为期数
                    String period = info.getPeriod();
                    // A period without "-" leaves both the episode text and the year unset.
                    if (!TextUtils.isEmpty(period)) {
                        if (period.contains("-")) {
                            int i1 = period.indexOf("-");
                            bajieBean.setVod_continu(period.substring(i1 + 1) + "期");
                            bajieBean.setVod_year(period.substring(0, 4));
                        }
                    }
                    // Overwrites the albumId set above, so entries on this channel carry sourceId
                    // as vod_id.
                    bajieBean.setVod_id("" + info.getSourceId());
                } else bajieBean.setVod_continu(info.getFocus());
                bajieBean.setVod_content(info.getDescription());
                IqiyiSeriesListEntity.PeopleBean peopleBean = info.getPeople();
                if (peopleBean != null) {
                    List<IqiyiSeriesListEntity.PeopleBean.MainCharactorBean> main_charactor = peopleBean.getMain_charactor();
                    if (main_charactor != null) {
                        StringBuilder builder = new StringBuilder();
                        for (IqiyiSeriesListEntity.PeopleBean.MainCharactorBean charactorBean : main_charactor) {
                            if (!builder.toString().isEmpty()) builder.append(",");
                            builder.append(charactorBean.getName());
                        }
                        bajieBean.setVod_actor(builder.toString());
                    }
                }
                List<String> categories = info.getCategories();
                bajieBean.setVod_hits(categories.toString());
                List<String> imageSize = info.getImageSize();
                String imageUrl = info.getImageUrl();
                // Same size rule as in fetchRecommendList.
                if (imageSize != null && imageSize.size() > 3) {
                    String size = imageSize.get(imageSize.size() - 3);
                    imageUrl = imageUrl.replace(".jpg", "_" + size + ".jpg");
                }
                bajieBean.setVod_pic(imageUrl);
                resultLists.add(bajieBean);
            }
            JsonCache.getInstance(APP.context).put(url, result, 3600);
            // Each page overwrites this snapshot, so initData later shows only the last page
            // loaded.
            SpUtil.put(this.channelId + "_data", new Gson().toJson(resultLists));

        }
        return resultLists;
    }

    @Override
    public boolean isEventBusEnabled() {
        return false;
    }

    @Override
    public FragmentPresenter createPresenter() {
        return null;
    }

    @Override
    public void initView() {
        // page rises before the fetch, so the first load-more asks for page 2; it is not lowered
        // when a fetch fails, so the next attempt asks for the page after.
        adapter.setOnLoadMoreListener(() -> {
            page++;
            Observable.create((ObservableOnSubscribe<List<BajieBean>>) emitter -> {
                try {
                    // Goes through fetchChannelList again, so channels served by
                    // fetchRecommendList receive the same unpaged list again.
                    List<BajieBean> beans = fetchChannelList();
                    emitter.onNext(beans);
                    emitter.onComplete();
                } catch (Exception e) {
                    e.printStackTrace();
                    emitter.onError(e);
                }
            }).compose(LifecycleUtils.bindLifecycle(QySeriesFragment.this))
                    .subscribe(new SeriesListObserver(QySeriesFragment.this, null));

        }, recyclerView);
    }

}
