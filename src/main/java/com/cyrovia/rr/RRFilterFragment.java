/*
 * Shows a three-column grid of BajieBean items, with three horizontal filter rows (category,
 * region, genre) placed in the grid adapter's header. initListener first calls initView, which
 * builds the grid, its adapter and the filter rows. It then wires load-more, which advances page,
 * and a long-press logger. loadData reads each row's selected position and calls BajieApi.filter
 * with those positions and the current page. Page 1 results replace the list and later pages are
 * appended. Tapping any filter resets page to 1 and reloads, and loadData depends on initView
 * having already given the three rows their FilterAdapters.
 */
package com.cyrovia.rr;

import com.cyrovia.video.adapter.FilterAdapter;
import com.cyrovia.video.model.entity.BajieBean;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pellarex.baselib.net.BaseObserver;
import com.pellarex.baselib.mvp.FragmentPresenter;
import com.pellarex.baselib.rx.LifecycleUtils;
import com.pellarex.baselib.util.DensityUtil;
import com.media.core.BajieApi;
import com.cyrovia.md5.R;

import com.pellarex.baselib.base.BaseFragment;
import com.pellarex.baselib.utils.GridItemDecoration;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public class RRFilterFragment extends BaseFragment {

    public RecyclerView gridRecyclerView;

    public static String[] types = {
            "all", "movie", "series", "veriety", "documentary", "cartoon"
    };
    public static String[] typeNames = {
            "全部", "美剧", "韩剧", "日剧", "英剧", "国产剧"
    };
    public static String[] regions = {
            "all", "usk", "kr", "jp", "uk", "chn"
    };
    public static String[] genres = {
            "all", "plot", "comedy", "action", "love", "crime", "war", "terror"
    };
    public static String[] genreNames = {
            "全部", "剧情", "喜剧", "动作", "爱情", "犯罪", "战争", "恐怖"
    };
    public RecyclerView typeFilterView;
    public RecyclerView regionFilterView;
    public RecyclerView genreFilterView;

    public BajieListAdapter listAdapter;
    public List<BajieBean> beans = new ArrayList<>();

    public String[] categoryNames = {"全部", "电影", "电视剧", "综艺", "纪录片", "动漫"};
    public int page = 1;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_rr_filter;
    }

    @Override
    public void initData() {
        // 初始加载数据
        loadData();
    }

    @Override
    public void initListener() {
        initView();
        // 设置上拉加载
        listAdapter.setOnLoadMoreListener(() -> {
            page++;
            loadData();
        }, gridRecyclerView);
        
        // 设置长按事件
        listAdapter.setOnItemLongClickListener((adapter, view, position) -> {
            // The long press only logs the item's name and id, and returning true marks the event
            // as consumed.
            BajieBean item = listAdapter.getItem(position);
            Log.e("RRFilterFragment", "onItemLongClick: " + item.getVod_name()
                    + "," + item.getVod_id());
            return true;
        });
    }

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
        // Returning early once the grid is bound keeps a second call from adding another
        // decoration, adapter and header.
        if (gridRecyclerView != null) return;
        gridRecyclerView = rootView.findViewById(R.id.recycler_view);
        
        int spacing = DensityUtil.dp2px(getActivity(), 4);
        GridItemDecoration.Builder builder = new GridItemDecoration.Builder(getActivity());
        builder.setColorResource(android.R.color.transparent);
        builder.setSpacing(spacing, spacing);
        builder.setEdgeSpacing(spacing);
        builder.setShowTopEdge(true);
        builder.setShowLastLine(true);
        GridItemDecoration gridItemDecoration = builder.build();
        gridRecyclerView.addItemDecoration(gridItemDecoration);
        
        // 设置适配器
        listAdapter = new BajieListAdapter(beans);
        // The first flag keeps the header, and with it the filter rows, visible while the empty
        // view is shown.
        listAdapter.setHeaderFooterEmpty(true, false);
        GridLayoutManager glm = new GridLayoutManager(getActivity(), 3);
        gridRecyclerView.setLayoutManager(glm);
        gridRecyclerView.setAdapter(listAdapter);
        
        // 初始化筛选栏
        View headerView = LayoutInflater.from(getActivity()).inflate(R.layout.header_rr_filter, null);
        typeFilterView = headerView.findViewById(R.id.rv_type);
        regionFilterView = headerView.findViewById(R.id.rv_region);
        genreFilterView = headerView.findViewById(R.id.rv_genre);
        
        setupFilter(typeFilterView, categoryNames);
        // The region row displays typeNames, and only the selected index, not the label, is sent
        // to the API.
        setupFilter(regionFilterView, typeNames);
        setupFilter(genreFilterView, genreNames);
        
        listAdapter.addHeaderView(headerView);
    }

    /**
     * 加载数据
     */
    public final void loadData() {
        // Filters are sent as row indexes, e.g. tapping the third genre label gives genre 2, and
        // the cast assumes setupFilter installed a FilterAdapter on each row.
        int category = ((FilterAdapter)typeFilterView.getAdapter()).getSelectedPosition();
        int region = ((FilterAdapter)regionFilterView.getAdapter()).getSelectedPosition();
        int genre = ((FilterAdapter)genreFilterView.getAdapter()).getSelectedPosition();
        // The page is captured so a response can be matched against page when it arrives, e.g. a
        // page 3 reply arriving after a filter tap reset page to 1 is dropped.
        final int requestPage = page;
        
        Observable.create((ObservableOnSubscribe<List<BajieBean>>) emitter -> {
            List<BajieBean> list = BajieApi.getInstance()
                .filter(category, region, genre, requestPage);
            emitter.onNext(list);
            emitter.onComplete();
        })
        .compose(LifecycleUtils.bindToLifecycle(this))
        .subscribe(new BaseObserver<List<BajieBean>>(null) {
            @Override
            public void onSuccess(List<BajieBean> list) {
                // A null result, or one for a page that is no longer current, leaves the grid as it was.
                if (list == null || requestPage != page) {
                    return;
                }

                // On page 1 the adapter's backing list beans is refilled in place, while later
                // pages go through addData, which appends and notifies.
                if(page == 1) {
                    beans.clear();
                    beans.addAll(list);
                    listAdapter.notifyDataSetChanged();
                } else {
                    listAdapter.addData((Collection<BajieBean>) list);
                }

                // An empty batch shows the empty layout and calls loadMoreEnd, so an empty page 4
                // stops further load-more requests.
                if (list.size() == 0) {
                    listAdapter.setEmptyView(R.layout.layout_empty, gridRecyclerView);
                    listAdapter.loadMoreEnd();
                } else {
                    listAdapter.loadMoreComplete();
                    // onDataLoaded runs only after a non-empty first page, not after appended
                    // pages.
                    if(page == 1) {
                        onDataLoaded();
                    }
                }
            }
        });
    }

    public final void onDataLoaded() {
    }

    /**
     * Each row gets a horizontal layout and a FilterAdapter over a fixed-size view of the array,
     * and a tap marks that position, redraws the row, restarts from page 1 and reloads with all
     * three current selections.
     */
    public final void setupFilter(RecyclerView recyclerView, String[] items) {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), 
                LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);

        List<String> list = Arrays.asList(items);
        FilterAdapter adapter = new FilterAdapter(list);
        recyclerView.setAdapter(adapter);
        
        adapter.setOnItemClickListener((baseAdapter, view, position) -> {
            adapter.setSelectedPosition(position);
            adapter.notifyDataSetChanged();
            page = 1;
            loadData();
        });
    }
}
