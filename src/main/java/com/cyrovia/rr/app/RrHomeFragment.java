/*
 * Shows a home feed of film sections for one channel at a time, with a row of channel tabs in the
 * list header, pull-to-refresh, and paging as the user scrolls. initView builds the views and
 * picks the starting tab, initListener wires the tab, refresh, load-more and click handlers, and
 * each of those calls initData for the current page and channel. initData fetches and parses the
 * feed on a background Observable and hands the rows to onSuccess, which either replaces the
 * shared sections list or appends to it. The page, currentChannel and loadGeneration fields are
 * shared by every handler, and loadGeneration keeps stale replies from reaching the list.
 */
package com.cyrovia.rr.app;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.pellarex.baselib.mvp.FragmentPresenter;
import com.pellarex.baselib.net.BaseObserver;
import com.pellarex.baselib.rx.LifecycleUtils;
import com.pellarex.baselib.util.SpUtil;
import com.cyrovia.md5.R;
import com.media.core.RrClient;

import com.google.android.material.tabs.TabLayout;
import com.pellarex.baselib.base.BaseFragment;
import com.cyrovia.md5.app.video.entity.FilmSection;

import io.reactivex.ObservableOnSubscribe;

import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RrHomeFragment extends BaseFragment {

    public SwipeRefreshLayout swipeRefreshLayout;
    public RecyclerView recyclerView;
    public RrHomeAdapter adapter;
    public View headerView;
    public TabLayout tabLayout;

    /**
     * Parallel to tabChannels by index: tab i shows tabNames[i] and carries tabChannels[i] as its
     * tag, so both arrays must keep the same length and order.
     */
    public String[] tabNames = {"美剧", "韩剧", "热门", "英剧", "日剧", "泰剧", "电影"};
    public String[] tabChannels = {"CHANNEL_USK", "CHANNEL_KR", "CHANNEL_INDEX", "CHANNEL_UK", "CHANNEL_JP", "CHANNEL_TH", "CHANNEL_MOVIE"};
    public String currentChannel;

    /**
     * The same list instance is given to the adapter in initView, so onSuccess clears and refills
     * it in place and then only needs notifyDataSetChanged.
     */
    public List<FilmSection> sections = new LinkedList<>();

    public int page = 1;
    public boolean endOfData = false;
    /**
     * Bumped on every page-1 load (first load, refresh, tab change). Each request captures the
     * value it started with, and replies are dropped if it has moved on.
     */
    private int loadGeneration;



    @Override
    public int getLayoutId() {
        return R.layout.fragment_rr_home;
    }

    @Override
    public void initData() {
        // Only a fresh first page starts a new generation. A load-more request shares the
        // generation of the list it extends, so its reply is still accepted.
        if (page == 1) {
            loadGeneration++;
        }
        // The values are copied into finals so that a later tab change or refresh cannot alter
        // what this request asks for or how its reply is treated.
        final int generation = loadGeneration;
        final int requestPage = page;
        final String requestChannel = currentChannel;
        io.reactivex.Observable.create((ObservableOnSubscribe<List<FilmSection>>) emit -> {
            String content = RrClient.getHomeData(requestPage, requestChannel);
            List<FilmSection> sectionsList = new LinkedList<>();
            try {
                // An empty reply emits an empty list. A missing "data" object throws inside the
                // try, and whatever was parsed up to that point is still emitted.
                if (!TextUtils.isEmpty(content)) {
                    JSONObject json = new JSONObject(content);
                    JSONObject data = json.optJSONObject("data");
                    // Written on the background thread and read in onSuccess to decide between
                    // loadMoreEnd and loadMoreComplete.
                    endOfData = data.optBoolean("isEnd", false);
                    JSONArray sections = data.optJSONArray("sections");
                    if (sections != null) {
                        for (int i = 0; i < sections.length(); i++) {
                            JSONObject obj = sections.getJSONObject(i);
                            String sectionsId = obj.optString("id");
                            String sectionName = obj.optString("name");
                            JSONArray series = obj.optJSONArray("sectionContents");
                            // Sections holding a single entry are skipped
                            if (series == null || series.length()==1) {
                                continue;
                            }

                            if (series != null && series.length() > 0) {
                                JSONObject o = series.getJSONObject(0);
                                // If the first entry has its own "series" array, the section holds
                                // sub-groups, and each sub-group becomes its own header plus
                                // content pair. Otherwise the whole section is one pair. In both
                                // cases a header row is always followed by its content row, which
                                // the header click handler relies on.
                                if (o != null && o.has("series")) {
                                    for (int j = 0; j < series.length(); j++) {
                                        JSONObject slef = series.getJSONObject(j);
                                        String innerId = slef.optString("id");
                                        String innerName = slef.optString("title");
                                        sectionsList.add(new FilmSection(true, innerName, innerId));
                                        JSONArray innerJSONArray = slef.optJSONArray("series");
                                        sectionsList.add(new FilmSection(innerJSONArray));
                                    }
                                } else {
                                    sectionsList.add(new FilmSection(true, sectionName, sectionsId));
                                    sectionsList.add(new FilmSection(series));
                                }
                            }

                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            emit.onNext(sectionsList);
            emit.onComplete();

        }).compose(LifecycleUtils.bindToLifecycle(this)).subscribe(new BaseObserver<List<FilmSection>>(this, false) {
            @Override
            public void onComplete() {
                super.onComplete();
                // Runs even for a dropped stale reply, so the spinner stops once any request
                // completes.
                swipeRefreshLayout.setRefreshing(false);
                onLoadFinished();
            }

            @Override
            public void onSuccess(List<FilmSection> filmSections) {
                // Replies from before the latest refresh or tab change are dropped.
                if (generation != loadGeneration) {
                    return;
                }
                if (filmSections != null) {
                    if (requestPage == 1) {
                        sections.clear();
                        sections.addAll(filmSections);
                        adapter.notifyDataSetChanged();
                    } else {
                        adapter.addData((Collection<FilmSection>) filmSections);
                    }

                }
                if (endOfData) {
                    adapter.loadMoreEnd();
                } else {
                    adapter.loadMoreComplete();
                }

            }
        });

    }

    // Hook run after every load; it does nothing at present
    public final void onLoadFinished() {

    }

    @Override
    public void initView() {
        // initListener calls initView itself, and this guard makes any second call a no-op so the
        // views and adapter are never rebuilt.
        if (swipeRefreshLayout != null) return;
        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.refresh_layout);
        swipeRefreshLayout.setBackgroundColor(Color.WHITE);
        swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_red_light, android.R.color.holo_orange_light,
                android.R.color.holo_green_light);
        swipeRefreshLayout.setRefreshing(true);



        headerView = getLayoutInflater().inflate(R.layout.header_rr_home, null);

        tabLayout = headerView.findViewById(R.id.tab_layout);
        for (int i = 0; i < tabNames.length; i++) {
            String tabName = tabNames[i];
            tabLayout.addTab(tabLayout.newTab().setText(tabName).setTag(tabChannels[i]));

        }
        currentChannel = tabChannels[0];
        // The stored preference only switches the start tab to the second channel. currentChannel
        // is set by hand because the tab listener is added later, in initListener, and so does not
        // fire for this selection.
        String spType = (String) SpUtil.get("videoModle", "meiju");
        if("hanju".equals(spType)){
            currentChannel = tabChannels[1];
            TabLayout.Tab tab2 = tabLayout.getTabAt(1);
            tabLayout.selectTab(tab2);

        }


        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        // Three columns; the header view added below sits above the grid items.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 3);
        recyclerView.setLayoutManager(gridLayoutManager);
        adapter = new RrHomeAdapter(sections);
        recyclerView.setAdapter(adapter);
        adapter.addHeaderView(headerView);
        adapter.bindToRecyclerView(recyclerView);

    }


    @Override
    public void initListener() {
        initView();
        // Maps the feed keys dramaId, title and coverUrl onto the id, title and cover keys that
        // RrAppDetailActivity reads from its "json" extra.
        adapter.setItemClickListener((callback, position, viewType) -> {
            try {
                JSONObject json = new JSONObject();
                JSONObject jsonObject = callback;
                json.put("id", jsonObject.optString("dramaId"));
                json.put("title", jsonObject.optString("title"));
                json.put("cover", jsonObject.optString("coverUrl"));

                Intent intent = new Intent(getActivity(), RrAppDetailActivity.class);
                intent.putExtra("json", json.toString());
                startActivity(intent);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        });

        adapter.setOnItemChildClickListener((adapter, view, position) -> {
            FilmSection entity = (FilmSection) adapter.getItem(position);

            if (entity.isHeader) {
                Bundle bundle = new Bundle();
                bundle.putString("title", entity.header);
                // Takes the content row that follows this header and passes its series array as
                // "json", along with the header text as "title", to RrMoreActivity.
                JSONArray series = ((FilmSection) adapter.getItem(position + 1)).t;
                bundle.putString("json", series.toString());
                launchActivity(RrMoreActivity.class, bundle);
            }
        });
        swipeRefreshLayout.setOnRefreshListener(() -> {
            // Resetting to page 1 makes initData start a new generation and replace the list
            // rather than append to it.
            page = 1;
            initData();

        });
        adapter.setOnLoadMoreListener(() -> {
            // The page counter moves forward before the request is made, so the request asks for
            // the next page and its reply is appended.
            page++;
            initData();


        }, recyclerView);

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                page = 1;
                String channel = null;
                Object obj = tab.getTag();
                // A tab with no tag keeps the previous channel but still reloads page 1.
                if(obj !=null){
                    channel = (String) tab.getTag();
                    currentChannel =channel;
                }

                initData();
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
    public FragmentPresenter createPresenter() {
        return null;
    }


    @Override
    public boolean isEventBusEnabled() {
        return false;
    }

}
