/*
 * Shows search results driven by EventBus: a SearchEvent sets the keyword, clears the results and
 * calls loadData. loadData builds the search URL, fetches and filters the response in
 * parseResults, then appends matches to the results list that QySearchAdapter displays. initView
 * uses refreshLayout and adapter, which initListener creates, so initListener must have run first.
 * Tapping a result turns its albumDocInfo into a BajieBean plus a list of episode entries. It then
 * opens the detail screen through an intent action limited to this app's package.
 */
package com.cyrovia.video.fragment;

import android.content.Intent;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.pellarex.baselib.mvp.FragmentPresenter;
import com.pellarex.baselib.net.BaseObserver;
import com.pellarex.baselib.rx.LifecycleUtils;
import com.pellarex.baselib.util.DensityUtil;
import com.pellarex.baselib.util.ToastUtils;
import com.cyrovia.md5.util.HttpUtil;
import com.cyrovia.md5.R;
import com.cyrovia.search.event.SearchEvent;
import com.cyrovia.video.api.ApiUrls;

import com.pellarex.baselib.base.BaseFragment;
import com.pellarex.baselib.utils.LinearItemDecoration;
import com.cyrovia.video.adapter.QySearchAdapter;
import com.cyrovia.video.model.entity.BajieBean;
import com.cyrovia.video.model.entity.DetailSerieEntity;

import io.reactivex.Observable;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 搜索结果
 */
public class QiYiSearchFrag extends BaseFragment {

    public SwipeRefreshLayout refreshLayout;
    public RecyclerView recyclerView;

    public QySearchAdapter adapter;
    public String keyword;
    /**
     * Only the value 1 is ever assigned here, and page 1 makes loadData show the refresh spinner.
     */
    public int page = 1;
    /**
     * The adapter is built on this same list, so clear and addAll change what it shows once it is
     * notified.
     */
    public List<JSONObject> results = new LinkedList<>();

    @Override
    public int getLayoutId() {
        return R.layout.fragment_qy_search;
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
    public void initView() {
        // Pull to refresh resets to page 1, drops the current results and reloads the same
        // keyword.
        refreshLayout.setOnRefreshListener(() -> {
            page = 1;
            results.clear();
            loadData();
        });

        adapter.setOnItemClickListener((adapter, view, position) -> {
            JSONObject item = (JSONObject) adapter.getItem(position);
            JSONObject albumObj = item.optJSONObject("albumDocInfo");
            String id = albumObj.optString("albumId");
            String channel = albumObj.optString("channel");
            String name = QySearchAdapter.getTitle(item);
            Intent intent = new Intent("com.cyrovia.video.iqiyi.detail");
            intent.setPackage(getActivity().getPackageName());
            BajieBean bajie = new BajieBean();
            // The part of channel after the first comma becomes the category id. parseResults
            // keeps only channels of the form name, comma, more text.
            String tagStr = channel.split(",")[1];
            bajie.setVod_server(albumObj.optString("siteId"));
            bajie.setVod_cid(tagStr);
            bajie.setVod_id(id);
            bajie.setVod_name(name);
            bajie.setVod_url(albumObj.optString("albumLink"));
            bajie.setVod_pic(albumObj.optString("albumVImage"));
            bajie.setVod_actor(albumObj.optString("star"));
            bajie.setVod_continu(albumObj.optString("score"));
            bajie.setVod_type(albumObj.optString("region"));
            bajie.setVod_director(albumObj.optString("director"));
            bajie.setVod_content(albumObj.optString("description"));
            bajie.setVod_total(albumObj.optInt("itemTotalNumber"));

            JSONArray tmpVideoJsonArray = albumObj.optJSONArray("videoinfos");
            if (tmpVideoJsonArray != null) {
                ArrayList<DetailSerieEntity> tmpSeries = new ArrayList<DetailSerieEntity>();
                for (int i = 0; i < tmpVideoJsonArray.length(); i++) {
                    JSONObject itemObj = tmpVideoJsonArray.optJSONObject(i);
                    String title = itemObj.optString("itemTitle");
                    if(title != null){
                        // name is quoted as a literal, so characters like ( or . in a title
                        // keep no regex meaning. The optional "_" after the name is removed with it.
                        title = title.replaceFirst(Pattern.quote(name) + "_?", "");
                    }
                    // Outside the 综艺 channel the stripped title is replaced by itemNumber. In 综艺,
                    // a title such as name + "_第1期" becomes "第1期".
                    if (channel != null && !channel.contains("综艺")) {
                        title = itemObj.optString("itemNumber");
                    }
                    DetailSerieEntity entity = new DetailSerieEntity(title,
                            itemObj.optString("itemLink"),
                            itemObj.optString("itemHImage"));
                    entity.setTag(itemObj.optString("year"));
                    tmpSeries.add(entity);
                }
                // The episode list is attached only when videoinfos exists. ArrayList travels as a
                // Serializable extra.
                intent.putExtra("videoinfos", tmpSeries);
            }

            intent.putExtra("entity", bajie);
            startActivity(intent);
        });
    }

    @Override
    public void initData() {

    }

    @Override
    public void initListener() {
        // The early return means the views, adapter and divider are set up only once, even if this
        // method runs again.
        if (refreshLayout != null) {
            return;
        }

        // refreshLayout
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh);
        refreshLayout.setColorSchemeResources(
                android.R.color.holo_red_light, android.R.color.holo_orange_light,
                android.R.color.holo_green_light);

        // recyclerView
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new QySearchAdapter(results);
        recyclerView.setAdapter(adapter);
        // The empty layout appears while results is empty.
        adapter.setEmptyView(R.layout.layout_empty, recyclerView);

        // Divider
        float dividerHeight = DensityUtil.dp2px(getActivity(), 8.0F);
        LinearItemDecoration.Builder divider = new LinearItemDecoration.Builder(getActivity());
        divider.setPadding(dividerHeight);
        divider.setHeight(1.0F);
        divider.setColor(0xffcccccc);
        divider.setShowLastLine(false);
        LinearItemDecoration itemDecoration = divider.build();
        recyclerView.addItemDecoration(itemDecoration);

    }

    public void onAdapterAttached(QySearchAdapter adapter) {}

    public final void loadData() {

        try {
            // The keyword is URL-encoded as UTF-8 before being placed in the URL. A null keyword
            // makes encode throw, and the catch below only logs it, so nothing loads.
            Observable.just(String.format(ApiUrls.QY_SEARCH_URL,
                    URLEncoder.encode(keyword, "utf-8")))
                    .map(s -> parseResults(s))
                    .compose(LifecycleUtils.bind(this))
                    .doOnSubscribe(disposable -> {
                        // The spinner is shown only when loading the first page.
                        if (page == 1) {
                            refreshLayout.setRefreshing(true);
                        }
                    })
                    .doFinally(() -> {
                        // doFinally hides the spinner after success, failure or disposal.
                        refreshLayout.setRefreshing(false);
                    })
                    .subscribe(new BaseObserver<LinkedList<JSONObject>>(null) {
                        @Override
                        public void onSuccess(LinkedList<JSONObject> results) {
                            // A null or empty batch leaves the list and adapter untouched.
                            if (results != null && results.size() > 0) {
                                QiYiSearchFrag.this.results.addAll(results);
                                adapter.notifyDataSetChanged();
                            }
                            // onAdapterAttached is an empty hook that subclasses can override. It
                            // runs when there are results or an empty view.
                            if (QiYiSearchFrag.this.results.size() != 0 ||
                                    adapter.getEmptyViewCount() != 0) {
                                onAdapterAttached(adapter);
                            }
                            refreshLayout.requestFocus();
                        }

                        @Override
                        public void onFailure(String code, String msg, boolean canRetry) {
                            ToastUtils.show(msg);
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void search(SearchEvent event) {
        keyword = event.getKeyword();
        page = 1;
        results.clear();
        adapter.notifyDataSetChanged();
        loadData();
    }

    /**
     * Takes the request URL, not results, and fetches it. Only docinfos entries with an
     * albumDocInfo, videoDocType 1 and a channel such as "电影,1" are kept. "资讯,1" or a bare "电影" is
     * dropped. Any error, including a missing docinfos array, is logged, and the items gathered so
     * far are returned.
     */
    public final LinkedList<JSONObject> parseResults(String results) {
        LinkedList<JSONObject> qiyiSearchResults = new LinkedList<>();
        try {
            String resultJson = HttpUtil.get(results, true);
            JSONObject rootObj = new JSONObject(resultJson);
            JSONArray items = rootObj.optJSONArray("docinfos");
            for (int i = 0; i < items.length(); i++) {
                JSONObject item = items.getJSONObject(i);
                JSONObject albumObj = item.optJSONObject("albumDocInfo");
                if (albumObj == null) {
                    continue;
                }
                int videoDocType = albumObj.optInt("videoDocType");
                String channel = albumObj.optString("channel");
                if (channel.matches("(电影|电视剧|综艺|动漫|网络电影),.+") &&
                        videoDocType == 1) {
                    qiyiSearchResults.add(item);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return qiyiSearchResults;
    }
}
