/*
 * Builds a video home screen of fixed buttons that open search, ranking, filter and category
 * screens, plus a hot-keyword area filled from a web page. Most buttons open FrameActivity, with a
 * "frag" extra naming which content to show and a "title" extra. initData calls loadHotWords,
 * which downloads the page, pulls link titles with an XPath query through Xsoup, and sends the
 * list through an Observable into fillFlowLayout. Tapping a keyword opens SearchActivity with that
 * keyword.
 */
package com.cyrovia.md5.app.home.ui.home;

import android.content.Intent;

import com.pellarex.baselib.mvp.FragmentPresenter;
import com.pellarex.baselib.net.BaseObserver;
import com.pellarex.baselib.rx.LifecycleUtils;
import com.cyrovia.md5.util.HttpUtil;

import com.pellarex.baselib.base.BaseFragment;
import com.cyrovia.md5.R;
import com.cyrovia.md5.app.FrameActivity;
import com.cyrovia.md5.app.video.SearchActivity;
import com.cyrovia.md5.app.video.paihang.HotFilmActivity;
import com.cyrovia.md5.widget.FlowLayout;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;

import java.util.ArrayList;
import java.util.List;

import us.codecraft.xsoup.Xsoup;

public class HomeVideoFragment extends BaseFragment {

    @Override
    public int getLayoutId() {
        return R.layout.fragment_home_video;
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
        rootView.findViewById(R.id.searchBar).setOnClickListener(v -> {
            startActivity(new Intent(getActivity(), SearchActivity.class));
        });

        rootView.findViewById(R.id.mine).setOnClickListener(v -> {
            Intent intent = new Intent(getActivity(), FrameActivity.class);
            intent.putExtra("title", "破解VIP");
            intent.putExtra("frag", "pojie");
            startActivity(intent);
        });

        rootView.findViewById(R.id.hots).setOnClickListener(v -> {
            startActivity(new Intent(getActivity(), HotFilmActivity.class));
        });

        rootView.findViewById(R.id.all).setOnClickListener(v -> {
            Intent intent = new Intent(getActivity(), FrameActivity.class);
            intent.putExtra("title", "筛选");
            intent.putExtra("frag", "filter");
            startActivity(intent);
        });

        rootView.findViewById(R.id.film).setOnClickListener(v -> {
            // Each of the four category buttons passes its own index to openChannel: 0, 1, 2 and 3
            // in button order.
            openChannel(0);
        });
        rootView.findViewById(R.id.teleplay).setOnClickListener(v -> {
            openChannel(1);
        });
        rootView.findViewById(R.id.shows).setOnClickListener(v -> {
            openChannel(2);
        });
        rootView.findViewById(R.id.cartoon).setOnClickListener(v -> {
            openChannel(3);
        });
        rootView.findViewById(R.id.selected).setOnClickListener(v -> {
            Intent intent = new Intent(getActivity(), FrameActivity.class);
            intent.putExtra("title", "美剧&外剧");
            intent.putExtra("frag", "meiju");
            startActivity(intent);
        });
    }

    @Override
    public void initData() {
        loadHotWords();
    }

    @Override
    public void initListener() {
    }

    public final void loadHotWords() {
        Observable.create((ObservableOnSubscribe<List<String>>) emitter -> {
            try {
                // HttpUtil.get is called inside the Observable body, and any exception from the
                // fetch or the XPath query is printed, so the stream just completes with no value.
                String html = HttpUtil.get("https://www.iqiyi.com/lib/", true);
                List<String> hots = Xsoup.select(html, "//div[@data-block-name~='电视剧|电影|综艺|动漫']/div[2]//ul[1]/li/a/@title")
                        .list();
                // The four titles are read before removeAll, so removing them cannot shift the
                // positions still to be read. removeAll drops every equal title, so with 25
                // distinct titles 21 remain, and fewer if one of them repeats elsewhere. Lists
                // shorter than 20 are kept whole.
                if (hots != null && hots.size() >= 20) {
                    // drop four fixed positions from the hot list
                    List<String> filters = new ArrayList<>();
                    filters.add(hots.get(19));
                    filters.add(hots.get(18));
                    filters.add(hots.get(14));
                    filters.add(hots.get(13));
                    hots.removeAll(filters);
                }
                if (hots != null) {
                    emitter.onNext(hots);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // onComplete is called on every path, so the observer gets 0 or 1 lists and then
            // completion.
            emitter.onComplete();
        }).compose(LifecycleUtils.bind(this)).subscribe(new BaseObserver<List<String>>(null) {
            @Override
            public void onSuccess(List<String> hotwords) {
                fillFlowLayout(hotwords);
            }
        });
    }

    /**
     * The "channel" content gets the index as an int extra, with 0 to 3 coming from the category
     * buttons.
     */
    public final void openChannel(int index) {
        Intent intent = new Intent(getActivity(), FrameActivity.class);
        intent.putExtra("title", "分类");
        intent.putExtra("frag", "channel");
        intent.putExtra("index", index);
        startActivity(intent);
    }

    public final void fillFlowLayout(List<String> keys) {
        FlowLayout flowLayout = rootView.findViewById(R.id.search_flow_layout);
        // Clearing first keeps a second load from appending to the keywords already shown.
        flowLayout.clear();
        flowLayout.setItems(keys);
        flowLayout.setOnItemClickListener(key -> {
            Intent intent = new Intent(getActivity(), SearchActivity.class);
            intent.putExtra("key", key);
            startActivity(intent);
        });
    }

}
