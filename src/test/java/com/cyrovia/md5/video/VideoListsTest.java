package com.cyrovia.md5.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.cyrovia.md5.R;
import com.cyrovia.md5.app.video.QyDetailAdActivity;
import com.cyrovia.md5.app.video.frag.QySeriesFragment;
import com.cyrovia.md5.app.video.paihang.HotFilmActivity;
import com.cyrovia.search.event.SearchEvent;
import com.cyrovia.video.fragment.QiYiSearchFrag;
import com.cyrovia.video.fragment.QyFilterFragment;
import com.cyrovia.video.model.entity.BajieBean;
import com.cyrovia.video.model.entity.DetailSerieEntity;
import com.pellarex.baselib.util.SpUtil;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

public class VideoListsTest extends VideoTests {

    @Test
    public void theRankingListsFilmsByScoreKeepsThemAndAFilmPlays() {
        HotFilmActivity activity = Robolectric.buildActivity(HotFilmActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.recycle);
        waitFor(() -> activity.adapter.getData().size() == 3);
        assertEquals("雨夜追凶", activity.adapter.getItem(1).getTitle());
        assertTrue(((String) SpUtil.get("hot_film", "")).contains("笑面人生"));
        tap(list, 0, 0);
        playerStarted(activity, "https://media.example/video/101_1.m3u8");
    }

    @Test
    public void aChannelListsItsShowsLoadsMoreUntilTheEndAndACardOpensTheDetail() {
        QySeriesFragment fragment = host(QySeriesFragment.newInstance(2));
        waitFor(() -> fragment.adapter.getData().size() == 2);
        assertEquals("65集全", fragment.adapter.getItem(0).getVod_continu());
        assertEquals("更新至12集", fragment.adapter.getItem(1).getVod_continu());
        RecyclerView list = fragment.recyclerView;
        waitFor(() -> fragment.page == 2 && loadMoreEnded(list));

        tap(list, 0, R.id.iv);
        Intent detail = shadowOf(fragment.getActivity()).getNextStartedActivity();
        assertEquals(QyDetailAdActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("201", ((BajieBean) detail.getSerializableExtra("entity")).getVod_id());
    }

    @Test
    public void theFilterNarrowsByAreaAndTypeAndAChannelStartsOver() {
        QyFilterFragment fragment = host(new QyFilterFragment());
        waitFor(() -> fragment.adapter.getData().size() == 3 && loadMoreEnded(fragment.gridView));
        tap(fragment.areaView, 1, 0);
        waitFor(() -> fragment.adapter.getData().size() == 2 && loadMoreEnded(fragment.gridView));
        tap(fragment.typeView, 1, 0);
        waitFor(() -> fragment.adapter.getData().size() == 1 && loadMoreEnded(fragment.gridView));
        assertEquals("笑面人生", fragment.adapter.getItem(0).getVod_name());

        tap(fragment.channelView, 1, 0);
        waitFor(() -> fragment.adapter.getData().size() == 2 && loadMoreEnded(fragment.gridView));
        tap(fragment.gridView, 1, 0);
        Intent detail = shadowOf(fragment.getActivity()).getNextStartedActivity();
        assertEquals("com.cyrovia.video.iqiyi.detail", detail.getAction());
        assertEquals("长安十二时辰", ((BajieBean) detail.getSerializableExtra("entity")).getVod_name());
    }

    @Test
    public void theIqiyiSearchListsAlbumsAndOpensOneWithItsEpisodes() {
        QiYiSearchFrag fragment = host(new QiYiSearchFrag());
        EventBus.getDefault().post(new SearchEvent("找不到的片"));
        waitFor(() -> fragment.adapter.getEmptyViewCount() == 1 && !fragment.refreshLayout.isRefreshing());
        EventBus.getDefault().post(new SearchEvent("江湖"));
        waitFor(() -> fragment.results.size() == 1);
        tap(fragment.recyclerView, 0, 0);
        Intent detail = shadowOf(fragment.getActivity()).getNextStartedActivity();
        assertEquals("com.cyrovia.video.iqiyi.detail", detail.getAction());
        BajieBean bean = (BajieBean) detail.getSerializableExtra("entity");
        assertEquals("qq", bean.getVod_server());
        assertEquals(4, bean.getVod_total());
        List<DetailSerieEntity> episodes = (List<DetailSerieEntity>) detail.getSerializableExtra("videoinfos");
        assertEquals("https://v.qq.com/x/cover/c701/q7b.html", episodes.get(1).getLink());
    }
}
