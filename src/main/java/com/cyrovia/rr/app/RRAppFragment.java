/*
 * Searches by keyword through RrClient and shows the returned seasonList JSON objects in a
 * three-column grid with pull-to-refresh. Tapping an item opens RrAppDetailActivity with that
 * object's JSON text. A subclass supplies the first query through getQuery, later keywords arrive
 * as SearchEvents on the main thread, and a refresh reruns the stored keyword. loadSeasons decodes
 * the response, keeps only objects from a successful code, and on success swaps results for the
 * new list so that later clears act on the data the adapter holds.
 */
package com.cyrovia.rr.app;

import android.content.Intent;
import android.text.TextUtils;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.pellarex.baselib.net.BaseObserver;
import com.pellarex.baselib.mvp.FragmentPresenter;
import com.pellarex.baselib.rx.LifecycleUtils;
import com.pellarex.baselib.util.DensityUtil;
import com.pellarex.baselib.util.ToastUtils;
import com.cyrovia.md5.R;
import com.media.core.RrClient;
import com.cyrovia.search.event.SearchEvent;

import com.pellarex.baselib.base.BaseFragment;
import com.pellarex.baselib.utils.GridItemDecoration;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

public abstract class RRAppFragment extends BaseFragment {

    public SwipeRefreshLayout swipeRefresh;
    public RecyclerView recyclerView;
    public List<JSONObject> results = new LinkedList<>();
    public RrSearchAdapter searchAdapter;

    public String keyword;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_rr_app;
    }

    @Override
    public boolean isEventBusEnabled() {
        return true;
    }

    @Override
    public void initData() {
        String query = getQuery();
        if (!TextUtils.isEmpty(query)) {
            search(new SearchEvent(query));
        }
    }

    /**
     * A null or empty query skips the first search, leaving the grid empty until a SearchEvent
     * arrives.
     */
    public abstract String getQuery();

    @Override
    public void initListener() {
        initView();
        swipeRefresh.setOnRefreshListener(() -> {
            results.clear();
            searchAdapter.notifyDataSetChanged();
            // A refresh reuses the last keyword, which is still null if no search has happened
            // yet.
            loadSeasons(keyword);
        });

        searchAdapter.setOnItemClickListener((baseAdapter, view, position) -> {
            JSONObject json = searchAdapter.getItem(position);
            Intent intent = new Intent(getActivity(), RrAppDetailActivity.class);
            intent.putExtra("json", json.toString());
            startActivity(intent);
        });
    }

    @Override
    public FragmentPresenter createPresenter() {
        return null;
    }

    @Override
    public void initView() {
        // Returning early once the views are bound keeps a second call from adding another
        // decoration, adapter or set of colors.
        if (swipeRefresh != null) return;
        
        // 初始化下拉刷新
        swipeRefresh = rootView.findViewById(R.id.swipe_refresh);
        swipeRefresh.setColorSchemeResources(
                android.R.color.holo_red_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_green_light);

        // 初始化RecyclerView
        recyclerView = rootView.findViewById(R.id.recycler_view);
        int verticalPadding = DensityUtil.dp2px(getActivity(), 8);
        recyclerView.setPadding(0, verticalPadding, 0, 0);
        
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 3);
        recyclerView.setLayoutManager(layoutManager);
        addItemDecoration(recyclerView);

        // 设置适配器
        searchAdapter = new RrSearchAdapter(results);
        recyclerView.setAdapter(searchAdapter);
        // Binding the adapter to the view lets it place the empty layout and load-more state in
        // this RecyclerView.
        searchAdapter.bindToRecyclerView(recyclerView);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void search(SearchEvent event) {
        // 避免重复搜索
        if (keyword != null && keyword.equals(event.getKeyword()) && results.size() > 0) {
            return;
        }
        
        keyword = event.getKeyword();
        // Clearing and notifying before the request removes the previous keyword's grid while the
        // new one loads.
        results.clear();
        searchAdapter.notifyDataSetChanged();
        
        loadSeasons(keyword);
    }

    public void addItemDecoration(RecyclerView recyclerView) {
        int padding = DensityUtil.dp2px(getActivity(), 4);
        GridItemDecoration.Builder builder = new GridItemDecoration.Builder(getActivity());
        builder.setColorResource(android.R.color.transparent);
        builder.setSpacing(padding, padding);
        builder.setEdgeSpacing(padding);
        builder.setShowTopEdge(false);
        builder.setShowLastLine(true);
        recyclerView.addItemDecoration(builder.build());
    }

    public final void loadSeasons(String keyword) {
        try {
            Observable.just(keyword)
                .map(s -> {
                    String jsonResponse = RrClient.search(s);
                    jsonResponse = RrClient.decode(jsonResponse);
                    List<JSONObject> list = new ArrayList<>();
                    JSONObject jsonObject = new JSONObject(jsonResponse);
                    String code = jsonObject.optString("code");
                    // The code counts as success when it is one or more zeros, e.g. "0" or "000".
                    // Any other code, including an absent one read as an empty string, yields an
                    // empty list and so the empty view.
                    if (code.matches("0+")) {
                        JSONObject data = jsonObject.optJSONObject("data");
                        JSONArray seasonList = data.optJSONArray("seasonList");
                        for (int i = 0; i < seasonList.length(); i++) {
                            list.add(seasonList.getJSONObject(i));
                        }
                    }
                    return list;
                })
                .compose(LifecycleUtils.bindToLifecycle(this))
                .doOnSubscribe(disposable -> {
                    swipeRefresh.setRefreshing(true);
                })
                .doFinally(() -> {
                    swipeRefresh.setRefreshing(false);
                })
                .subscribe(new BaseObserver<List<JSONObject>>(null) {
                    @Override
                    public void onSuccess(List<JSONObject> list) {
                        if (list != null && list.size() > 0) {
                            // results is reassigned to the list the adapter now holds, so
                            // results.clear() in refresh and search empties the displayed data.
                            searchAdapter.setNewData(results = list);
                        } else {
                            searchAdapter.setEmptyView(R.layout.layout_empty, recyclerView);
                        }
                        // Each search returns a single page, so load-more is disabled and marked
                        // as ended.
                        searchAdapter.setEnableLoadMore(false);
                        searchAdapter.loadMoreEnd();
                    }
                    
                    @Override
                    public void onFailure(String code, String msg, boolean reLogin) {
                        // A failure only shows the message and leaves the existing grid in place.
                        ToastUtils.show(msg);
                    }
                });
        } catch (Exception e) {
            // RxJava's Observable.just throws on a null keyword, as on a refresh before any
            // search, and this branch then stops the spinner, which doFinally would otherwise have
            // done.
            e.printStackTrace();
            swipeRefresh.setRefreshing(false);
        }
    }
}
