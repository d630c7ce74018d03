/*
 * Runs a site search described by a downloaded JSON config and shows the results in a three-column
 * grid. initData fetches the plugin page named in the arguments, takes the JSON from its highlight
 * block into config, then searches with the keyword held by a hosting SearchActivity. Searches
 * also arrive as SearchEvent and on pull-to-refresh. loadSearchResults builds the URL from
 * search_format, and parseResults fetches it and extracts titles, links and thumbnails with XPath
 * rules from search_rule. initView uses refreshLayout and adapter, which initListener creates, so
 * initListener has to run first. Any search before config is set throws inside loadSearchResults,
 * where the exception is caught and only the spinner is stopped.
 */
package com.cyrovia.md5.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.pellarex.baselib.mvp.FragmentPresenter;
import com.pellarex.baselib.net.BaseObserver;
import com.pellarex.baselib.rx.LifecycleUtils;
import com.pellarex.baselib.util.ToastUtils;
import com.cyrovia.md5.util.ad.PointsManager;
import com.cyrovia.md5.util.ad.ExpressAdCallback;
import com.cyrovia.md5.util.FileDownloader2;
import com.cyrovia.md5.util.HttpUtil;
import com.cyrovia.search.event.SearchEvent;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.pellarex.baselib.base.BaseFragment;
import com.cyrovia.md5.R;
import com.cyrovia.md5.app.video.CommonDetailActivity;
import com.cyrovia.md5.app.video.ListEntity;
import com.cyrovia.md5.app.video.SearchActivity;
import com.cyrovia.md5.app.video.adapter.ResListAdapter;

import io.reactivex.Observable;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.jsoup.Jsoup;
import us.codecraft.xsoup.Xsoup;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.nodes.Document;

public class SearchFrag2 extends BaseFragment {

    public SwipeRefreshLayout refreshLayout;
    /**
     * Keys read from it: search_format, root, isPost and search_rule (with title, link and img).
     * The whole object is also forwarded to the detail screen.
     */
    public JSONObject config;
    /**
     * The last searched keyword, which pull-to-refresh reuses.
     */
    public String keyword;
    public RecyclerView recyclerView;
    public ResListAdapter adapter;

    /**
     * Only the initial backing list. setNewData later swaps in other lists, which is why search
     * also clears adapter.getData() and not just this list.
     */
    public List<ListEntity> entities = new LinkedList<>();

    /**
     * plugUrl travels in the arguments so that initData can read it back after the fragment is
     * recreated.
     */
    public static SearchFrag2 newInstance(String plugUrl){
        Bundle args = new Bundle();
        args.putString("plugUrl",plugUrl);
        SearchFrag2 fragment = new SearchFrag2();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public boolean isEventBusEnabled() {
        return true;
    }

    @Override
    public void initView() {
        refreshLayout.setOnRefreshListener(() -> loadSearchResults(keyword));
        adapter.setOnItemClickListener((adapter, view, position) -> {
            ListEntity entity = this.adapter.getItem(position);
            String link = entity.getLink();
            String title = entity.getTitle();
            Intent intent = new Intent(getActivity(), CommonDetailActivity.class);
            intent.putExtra("entity",entity);
            intent.putExtra("url",link);
            intent.putExtra("title",title);
            // The full config is passed as a JSON string so the detail screen can apply the same
            // rules.
            intent.putExtra("argsJson",config.toString());
            startActivity(intent);
        });
    }

    @Override
    public void initListener() {
        // Makes setup run once. Later calls keep the existing views and adapter.
        if(refreshLayout!=null) return;
        refreshLayout = rootView.findViewById(R.id.swipeRefreshLayout);
        refreshLayout.setColorSchemeResources(android.R.color.holo_red_light, android.R.color.holo_orange_light, android.R.color.holo_green_light);
        recyclerView =  rootView.findViewById(R.id.recyclerView);

        adapter = new ResListAdapter(entities);
        recyclerView.setAdapter(adapter);

        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 3);
        // 广告项占满一整行
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Besides ad rows, any position with no data item also spans all three columns.
                // Example: with a span count of 3, a normal result takes 1 column, while an ad row
                // or an empty position takes 3.
                if(getAdapter(SearchFrag2.this).getItem(position)!=null){
                    if(getAdapter(SearchFrag2.this).getItem(position).expressAd!=null)
                        return layoutManager.getSpanCount();
                    else return 1;
                }
                return layoutManager.getSpanCount();
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        adapter.bindToRecyclerView(recyclerView);
    }

    @Override
    public void initData() {
        Log.d("SearchFrag2", "initData() called");
        try {
            String plugUrl = getArguments().getString("plugUrl");
            Observable.just(plugUrl).map(s -> {
                // 插件页面中 highlight 区块的文本是 JSON 配置
                String result = HttpUtil.get(plugUrl,true);
                if(TextUtils.isEmpty(result) || result.length()<=10)
                    result="";
                else {
                    result = Xsoup.select(result, "//div[@class='highlight']/allText()").get();
                }
                if(TextUtils.isEmpty(result)) result="";
                return result;
            }).compose(LifecycleUtils.bindToLifecycle(this)).subscribe(new BaseObserver<String>(null) {
                @Override
                public void onSuccess(String result) {
                    Log.d("SearchFrag2", "onSuccess() called with: result = [" + result + "]");
                    if (!TextUtils.isEmpty(result)) {
                        try {
                            // Invalid JSON is only logged, and config keeps its previous value.
                            config = new JSONObject(result);
                            String searchKeyword = readSearchKeyFromActivity();
                            // With no keyword from the activity, nothing is searched until a
                            // SearchEvent or a refresh arrives.
                            if(!TextUtils.isEmpty(searchKeyword))
                                search(new SearchEvent(searchKeyword));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns "" when the host isn't a SearchActivity, when its key is empty, or when reading the
     * key throws.
     */
    public final String readSearchKeyFromActivity() {
        try {
            FragmentActivity activity = getActivity();
            if(activity instanceof  SearchActivity){
                String keyFromActivity = ((SearchActivity) activity).getSearchKey();
                if(!TextUtils.isEmpty(keyFromActivity)){
                    return keyFromActivity;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    @Override
    public int getLayoutId() {
        return R.layout.frg_search;
    }

    @Override
    public FragmentPresenter createPresenter() {
        return null;
    }

    /**
     * Delivered on the main thread, where the adapter and views are touched.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void search(SearchEvent searchKeyword){
        this.keyword=searchKeyword.getKeyword();
        // Old results are cleared before loading, so they disappear while the new request runs.
        entities.clear();
        adapter.getData().clear();
        adapter.notifyDataSetChanged();
        loadSearchResults(keyword);
    }

    public final void loadSearchResults(String keyword) {
        try {
            // getString throws if the key is missing, and the catch below then just stops the
            // spinner.
            String searchFormat = config.getString("search_format");
            if(TextUtils.isEmpty(searchFormat)) return;
            // Example: search_format "/s?q=%s" with keyword "a b" gives "/s?q=a+b", because
            // URLEncoder encodes a space as "+". The root is then prepended because the format
            // doesn't start with "http".
            String searchFinalUrl = String.format(searchFormat, URLEncoder.encode(keyword, "utf-8"));
            boolean haveRoot = searchFormat.startsWith("http");
            if(!haveRoot){
                searchFinalUrl = config.getString("root") + searchFinalUrl;
            }
            Observable.just(searchFinalUrl).map(s -> {
                // Defaults to GET when isPost is absent.
                boolean isPost = config.optBoolean("isPost", false);
                return parseResults(s,isPost);
            }).compose(LifecycleUtils.bindToLifecycle(this))
                    .doOnSubscribe(disposable -> {
                        refreshLayout.setRefreshing(true);
                    }).doFinally(() -> refreshLayout.setRefreshing(false))
                    .subscribe(new BaseObserver<List<ListEntity>>(null) {
                        @Override
                        public void onSuccess(List<ListEntity> entities) {
                            if(entities!=null && entities.size()>0) {
                                getAdapter(SearchFrag2.this).setNewData(entities);
                                // An ad is requested only when there are results. The callback
                                // adds one ad entity, which the span lookup stretches across the
                                // full row.
                                new PointsManager().loadExpressAd(getActivity(), new ExpressAdCallback() {
                                    @Override
                                    public void onAdLoaded(List<cn.net.nianxiang.adsdk.ExpressAd> mobTemplates) {
                                        super.onAdLoaded(mobTemplates);
                                        // 结果不足 6 条时广告放在末尾，否则插到第 6 条的位置
                                        if(mobTemplates!=null && mobTemplates.size()>0){
                                            ListEntity adEntity = new ListEntity();
                                            adEntity.expressAd=mobTemplates.get(0);
                                            if(getAdapter(SearchFrag2.this).getItemCount()<=6)
                                            getAdapter(SearchFrag2.this).addData(adEntity);
                                            else getAdapter(SearchFrag2.this).addData(6,adEntity);
                                        }
                                    }
                                });
                            }
                            else {
                                // No results: clears the list and shows the empty layout.
                                getAdapter(SearchFrag2.this).setNewData(new ArrayList<>());
                                getAdapter(SearchFrag2.this).setEmptyView(R.layout.empty_view, getRecyclerView(SearchFrag2.this));
                            }
                            // Results come as a single page, so load-more is switched off and
                            // marked finished.
                            getAdapter(SearchFrag2.this).setEnableLoadMore(false);
                            getAdapter(SearchFrag2.this).loadMoreEnd();
                        }

                        @Override
                        public void onFailure(String code, String msg, boolean restart) {
                            ToastUtils.show(msg);
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
            // Resets the spinner when an exception is thrown before the Observable is subscribed.
            refreshLayout.setRefreshing(false);
        }
    }

    /**
     * Despite its name, html first holds the request URL and is replaced by the fetched page. root
     * is passed to Jsoup as the base URI for the document.
     */
    public final List<ListEntity> parseResults(String html,boolean isPost) {
        List<ListEntity> entities = new LinkedList<>();
        try {
            if(isPost)
                html= FileDownloader2.post(html);
            else html=HttpUtil.get(html,true);
            Document doc = Jsoup.parse(html,config.getString("root"));
            JSONObject result = config.getJSONObject("search_rule");
            List<String> titles = Xsoup.select(doc, result.getString("title")).list();
            List<String> urls = Xsoup.select(doc, result.getString("link")).list();
            List<String> thumbs = Xsoup.select(doc, result.getString("img")).list();
            // The three lists are matched by index, and urls sets the count. If titles or thumbs
            // is shorter, get throws, the catch ends the loop and the entities built so far are
            // returned.
            for (int i = 0; i < urls.size(); i++) {
                ListEntity entity = new ListEntity();
                entity.setTitle(titles.get(i));
                entity.setLink(urls.get(i));
                entity.setThumb(thumbs.get(i));
                entities.add(entity);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return entities;
    }

    /**
     * Static setter that returns the config it stored.
     */
    public static JSONObject setConfig(SearchFrag2 frag, JSONObject config) {
        frag.config = config;
        return config;
    }

    public static ResListAdapter getAdapter(SearchFrag2 frag) {
        return frag.adapter;
    }

    /**
     * Static wrapper around readSearchKeyFromActivity, so it returns "" under the same conditions.
     */
    public static String getSearchKey(SearchFrag2 frag) {
        return frag.readSearchKeyFromActivity();
    }

    public static RecyclerView getRecyclerView(SearchFrag2 frag) {
        return frag.recyclerView;
    }

}
