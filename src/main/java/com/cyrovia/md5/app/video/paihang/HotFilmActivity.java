/*
 * Shows an iQiyi film ranking as a three-column grid with an optional inserted ad row. initData
 * emits either the JSON snapshot stored in SpUtil under "hot_film" or, when none exists, entries
 * scraped from the ranking page with Xsoup; a non-empty result is then saved as that snapshot.
 * initView creates the recycler, adapter and span lookup and requests an express ad, which
 * HotFilmAdapter inserts only into a list longer than six items. Tapping an entry opens
 * MainSiteParseFrag for its link.
 */
package com.cyrovia.md5.app.video.paihang;

import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pellarex.baselib.mvp.FragmentPresenter;
import com.pellarex.baselib.net.BaseObserver;
import com.pellarex.baselib.rx.LifecycleUtils;
import com.pellarex.baselib.util.DensityUtil;
import com.cyrovia.md5.util.HttpUtil;
import com.pellarex.baselib.util.SpUtil;
import com.cyrovia.md5.util.AppConstants;
import com.cyrovia.md5.util.ad.ExpressAdCallback;
import com.cyrovia.md5.util.ad.PointsManager;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.Gson;
import com.pellarex.baselib.base.BaseMvpActivity;
import com.pellarex.baselib.utils.GridItemDecoration;
import com.cyrovia.md5.R;
import com.cyrovia.md5.app.video.ListEntity;
import com.cyrovia.video.fragment.MainSiteParseFrag;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;

import org.jsoup.nodes.Element;

import java.util.LinkedList;
import java.util.List;

import us.codecraft.xsoup.Xsoup;

/**
 * 排行榜
 */
public class HotFilmActivity extends BaseMvpActivity {

    public String selectedTitle;
    public RecyclerView recyclerView;
    public HotFilmAdapter adapter;

    @Override
    public boolean isEventBusEnabled() {
        return false;
    }

    @Override
    public void handleIntent(Intent intent) {

    }

    @Override
    public FragmentPresenter createPresenter() {
        return null;
    }

    /**
     * Uses the adapter created in initView, so initView must run first.
     */
    @Override
    public void initListener() {
        adapter.setOnItemClickListener((adapter1, view, position) -> {
            ListEntity item = adapter.getItem(position);
            // Kept in a field as the last tapped title.
            selectedTitle = item.getTitle();
            // Opens the parse dialog with the entry link, the IQIYI_SITE constant and the title,
            // under the tag "parse".
            MainSiteParseFrag.newInstance(item.getLink(),AppConstants.IQIYI_SITE,selectedTitle).show(getSupportFragmentManager(),"parse");
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_hot_film;
    }

    @Override
    public void initData() {

        Observable.create((ObservableOnSubscribe<List<ListEntity>>) emitter -> {
            List<ListEntity> ints = new LinkedList<>();
            String url = "https://www.iqiyi.com/dianying_new/i_list_paihangbang.html";

            // Snapshot first: when a snapshot exists it is emitted and the method returns before
            // any network request, so the page is scraped again only while no snapshot is stored.
            String data = (String) SpUtil.get("hot_film", "");
            if (!TextUtils.isEmpty(data)) {
                ints =
                        new Gson().fromJson(data,
                                new HotFilmTypeToken(HotFilmActivity.this).getType());
                emitter.onNext(ints);
                emitter.onComplete();
                return;
            }

            String html = HttpUtil.get(url, false);
            // The base URI lets the abs: attributes resolve relative links; only the first
            // matching list element is read.
            List<Element> right = Xsoup.select(org.jsoup.Jsoup.parse(html, "https://www.iqiyi.com/"), "//ul[@data-widget-videolist=" +
                    "'videolist']").getElements();
            if (right != null && right.size() > 0) {
                Element rightxNode = right.get(0);
                // Five parallel lists are read; entry i combines element i of each, links set the
                // count, and a shorter list leaves that field unset for the remaining entries.
                List<String> links = Xsoup.select(rightxNode,
                        "//li/div[1]/a/@abs:href").list();
                List<String> titles = Xsoup.select(rightxNode,
                        "//li/div[1]/a/@title").list();
                List<String> thumbs = Xsoup.select(rightxNode,
                        "//li/div[1]/a/img/@abs:src").list();
                // The second div's text is stored as tag and the score span's text as score.
                List<String> scores = Xsoup.select(rightxNode,
                        "//li/div[2]/p/allText()").list();
                List<String> tags = Xsoup.select(rightxNode,
                        "//span[@class='score']/allText()").list();
                if (links != null && links.size() > 0) {
                    for (int i = 0; i < links.size(); i++) {
                        ListEntity visitedInfo = new ListEntity();
                        visitedInfo.setLink(links.get(i));
                        if (titles != null && i < titles.size())
                            visitedInfo.setTitle(titles.get(i));
                        if (thumbs != null && i < thumbs.size())
                            visitedInfo.setThumb(thumbs.get(i));
                        if (scores != null && i < scores.size())
                            visitedInfo.setTag(scores.get(i));
                        if (tags != null && i < tags.size())
                            visitedInfo.setScore(tags.get(i));

                        ints.add(visitedInfo);
                    }
                }
            }
            // Emits an empty list when nothing matched.
            emitter.onNext(ints);
            emitter.onComplete();

        }).compose(LifecycleUtils.bindLifecycle(this))
                .subscribe(new BaseObserver<List<ListEntity>>(HotFilmActivity.this){
                    @Override
                    public void onSuccess(List<ListEntity> value) {
                        // Only a non-empty list is saved, so an empty scrape leaves no snapshot
                        // and the next run scrapes again.
                        if(value!=null && value.size() > 0){
                            SpUtil.put("hot_film",new Gson().toJson(value));
                        }
                        adapter.setNewData(value);
                    }
                });
    }

    @Override
    public void initView() {
        recyclerView = findViewById(R.id.recycle);
        recyclerView.setBackgroundColor(Color.WHITE);
        // The same 6dp serves as cell gap, edge spacing and top padding.
        int gridSpace = DensityUtil.dp2px(this,6);
        recyclerView.setPadding(0, gridSpace, 0, 0);
        GridItemDecoration.Builder builder = new GridItemDecoration.Builder(this);
        builder.setColorResource(android.R.color.transparent);
        builder.setSpacing(gridSpace, gridSpace);
        builder.setEdgeSpacing(gridSpace);
        builder.setIncludeEdge(false);
        builder.setShowLastLine(true);
        recyclerView.addItemDecoration(builder.build());
        adapter = new HotFilmAdapter(new LinkedList<ListEntity>());
        recyclerView.setAdapter(adapter);
        final GridLayoutManager layoutManager = new GridLayoutManager(this, 3);
        // Ad rows span all three columns, as do positions where getItem returns null, such as
        // outside the data range; film entries take one column.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if(adapter.getItem(position) != null){
                    if(adapter.getItem(position).expressAd != null)
                        return layoutManager.getSpanCount();
                    return 1;
                }
                return layoutManager.getSpanCount();
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        // Only the first ad is used; if it loads while the list holds six or fewer items,
        // addExpressAd ignores it.
        new PointsManager().loadExpressAd(this, new ExpressAdCallback() {
            @Override
            public void onAdLoaded(List<cn.net.nianxiang.adsdk.ExpressAd> ads) {
                super.onAdLoaded(ads);
                if(ads!=null && ads.size()>0){
                    adapter.addExpressAd(ads.get(0));
                }
            }
        });
    }
}
