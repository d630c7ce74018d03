/*
 * Shows film categories in a three-column grid. initListener builds the views and adapter, then
 * initData fetches a JSON config and turns each category into a header row plus a content row for
 * the adapter. When loading completes, the refresh spinner stops and one express ad is requested
 * and attached to the first content row at or after position 2. Tapping a header opens a ranking
 * screen or a "more" screen. Tapping a film opens a parse dialog.
 */
package com.cyrovia.md5.app.video.frag;

import android.os.Bundle;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.cyrovia.md5.util.AppConstants;
import com.cyrovia.md5.util.HttpUtil;
import com.cyrovia.md5.util.ad.ExpressAdCallback;
import com.cyrovia.md5.util.ad.PointsManager;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.pellarex.baselib.rx.LifecycleUtils;
import com.pellarex.baselib.mvp.FragmentPresenter;
import com.pellarex.baselib.net.BaseObserver;
import com.pellarex.baselib.util.SpUtil;
import com.pellarex.baselib.base.BaseFragment;
import com.cyrovia.md5.R;
import com.cyrovia.md5.app.video.MoreFilmActivity;
import com.cyrovia.md5.app.video.adapter.FilmAdapter;
import com.cyrovia.md5.app.video.entity.FilmSection;
import com.cyrovia.md5.app.video.paihang.HotFilmActivity;
import com.cyrovia.video.fragment.MainSiteParseFrag;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FilmFragment extends BaseFragment {

    public RecyclerView recyclerView;
    public SwipeRefreshLayout refreshLayout;

    public FilmAdapter adapter;

    /**
     * Initial backing list handed to the adapter. Later loads replace the adapter's data through
     * setNewData rather than filling this list.
     */
    public List<FilmSection> sections = new LinkedList<>();

    public static FilmFragment newInstance() {
        Bundle args = new Bundle();

        FilmFragment fragment = new FilmFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.frag_film;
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
    public void initData() {
        // fetchFilmSections catches all of its exceptions, so a failed request emits an empty or
        // partial list instead of reaching onError.
        Observable.create((ObservableOnSubscribe<List<FilmSection>>) emitter -> {
            emitter.onNext(fetchFilmSections());
            emitter.onComplete();
        })

                .compose(LifecycleUtils.bindToLifecycle(this))
                .subscribe(new BaseObserver<List<FilmSection>>(this, false) {
                    // Pull-to-refresh also reaches this, so every refresh requests a new ad.
                    @Override
                    public void onComplete() {
                        super.onComplete();
                        refreshLayout.setRefreshing(false);
                        loadExpressAd();
                    }

                    @Override
                    public void onSuccess(List<FilmSection> filmSectionList) {
                        adapter.setNewData(filmSectionList);
                    }

                });
    }

    @Override
    public void initView() {
        // A film tap opens the parse dialog with that film's link and name.
        adapter.setOnFilmClickListener((view, name, link) -> {
            MainSiteParseFrag.newInstance(link, AppConstants.FILM_PARSE_TYPE, name)
                    .show(getChildFragmentManager(), "parse_video");
        });

        adapter.setOnItemChildClickListener((adapter1, view, position) -> {
            FilmSection section = (FilmSection) adapter.getItem(position);
            // Only header rows react to child clicks; content rows are ignored.
            if (section.isHeader) {
                if (section.header.equals(getString(R.string.hot_phb))) {
                    launchActivity(HotFilmActivity.class);
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putString("title", section.header);
                    // Relies on fetchFilmSections adding each header directly before its content
                    // row, so position + 1 holds that header's film array. The array is passed on
                    // as a JSON string.
                    FilmSection cur = (FilmSection) adapter.getItem(position + 1);
                    bundle.putString("json", cur.t.toString());
                    launchActivity(MoreFilmActivity.class, bundle);
                }
            }
        });

        // A pull-to-refresh repeats the whole load, including the ad request.
        refreshLayout.setOnRefreshListener(this::initData);
    }

    @Override
    public void initListener() {
        // Creates the views and the adapter. initView dereferences both, so this must run before
        // it.
        refreshLayout = rootView.findViewById(R.id.pull_refresh);
        refreshLayout.setColorSchemeResources(android.R.color.holo_red_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_green_light);
        // The spinner shows from the start and stays until the first load completes.
        refreshLayout.setRefreshing(true);
        recyclerView = rootView.findViewById(R.id.recyclerview);
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 3);
        recyclerView.setLayoutManager(layoutManager);

        adapter = new FilmAdapter(sections);
        recyclerView.setAdapter(adapter);
    }

    public final List<FilmSection> fetchFilmSections() {
        List<FilmSection> sectionList = new ArrayList<>();
        try {
            String json;
            // A stored preference picks one of two config URLs, with "guoju" as the default when
            // the key is unset.
            String videoModel = (String) SpUtil.get("videoModle", "guoju");
            if ("guoju".equals(videoModel)) {
                //国剧
                json = HttpUtil.get("https://cdn.example/config/data/qy_film_gc.json", true);
            } else {
                json = HttpUtil.get("https://cdn.example/config/data/qy_film_mj.json", true);

            }
            // Expects an array of objects with headName, headLink and items fields.
            JSONArray array = new JSONArray(json);

            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                String headName = object.optString("headName");
                String headLink = object.optString("headLink");

                // Each object becomes two rows. Two objects give four rows: header, content,
                // header, content.
                sectionList.add(new FilmSection(true, headName, headLink));
                // optJSONArray gives null when items is absent or not an array, so a content row
                // can wrap null.
                JSONArray array2 = object.optJSONArray("items");
                sectionList.add(new FilmSection(array2));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sectionList;
    }

    public final void loadExpressAd() {
        PointsManager manager = new PointsManager();
        manager.loadExpressAd(getActivity(), new ExpressAdCallback() {
            @Override
            public void onAdLoaded(List<cn.net.nianxiang.adsdk.ExpressAd> list) {
                super.onAdLoaded(list);
                if (list != null && list.size() > 0) {
                    // Starts at index 2 and walks forward past header rows. With rows header,
                    // content, header, content, index 2 is a header, so the ad lands on index 3.
                    int ADPos = 2;
                    if (adapter.getItemCount() > 2) {
                        for (; ((FilmSection) adapter.getItem(ADPos)).isHeader; ADPos++) {
                            //自加
                        }
                        ((FilmSection) adapter.getItem(ADPos)).expressAd = list.get(0);
                        adapter.notifyItemChanged(ADPos);
                    }

                }

            }
        });

    }
}
