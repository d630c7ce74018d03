package com.cyrovia.md5.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.cyrovia.md5.R;
import com.cyrovia.md5.app.FrameActivity;
import com.cyrovia.md5.app.home.HomeActivity;
import com.cyrovia.md5.app.home.ui.home.HomeVideoFragment;
import com.cyrovia.md5.app.video.CommonDetailActivity;
import com.cyrovia.md5.app.video.ListEntity;
import com.cyrovia.md5.app.video.MoreFilmActivity;
import com.cyrovia.md5.app.video.SearchActivity;
import com.cyrovia.md5.app.video.SearchHistory;
import com.cyrovia.md5.app.video.frag.FilmFragment;
import com.cyrovia.md5.app.video.frag.FilterFragment;
import com.cyrovia.md5.app.video.frag.QyMediaFragment;
import com.cyrovia.md5.app.video.frag.QySearchFrag;
import com.cyrovia.md5.app.video.paihang.HotFilmActivity;
import com.cyrovia.md5.fragment.SearchFrag2;
import com.cyrovia.md5.util.ChannelUtil;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.Collections;

/** SearchActivity's overseas tab and the filter's second tab are RR screens. */
public class SearchAndFeedTest extends VideoTests {

    static FrameActivity frame(String title, String frag, int index) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FrameActivity.class)
                .putExtra("title", title).putExtra("frag", frag).putExtra("index", index);
        return Robolectric.buildActivity(FrameActivity.class, intent).setup().get();
    }

    /** The home screen a test opened: destroyed after it, so its tabs leave the event bus. */
    private ActivityController<HomeActivity> home;

    @After
    public void closeHome() {
        if (home != null) home.pause().stop().destroy();
        EventBus.getDefault().removeAllStickyEvents();
    }

    @Test
    public void theKeywordIsKeptEveryTabSearchesAndTheHistorySearchesAgain() {
        // as the program starts: the home screen loads the config (its plugin sites), the video tab's search bar
        home = Robolectric.buildActivity(HomeActivity.class).setup();
        waitFor(() -> !ChannelUtil.getChannels().isEmpty());
        home.get().bottomNav.setSelectedItemId(R.id.navigation_tool);
        ((HomeVideoFragment) home.get().fragments.get(2)).rootView.findViewById(R.id.searchBar).performClick();
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class,
                shadowOf(home.get()).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200)); // the start-up key check has run
        assertEquals(View.VISIBLE, activity.resultLayout.getVisibility());
        assertEquals(View.GONE, activity.tabLayout.getVisibility());
        assertEquals("来源3", activity.tabLayout.getTabAt(2).getText().toString());

        activity.searchInput.setText("长安");
        activity.findViewById(R.id.btn_search).performClick();
        assertEquals(Collections.singletonList("长安"), new SearchHistory(activity).getAll());
        assertEquals(View.VISIBLE, activity.tabLayout.getVisibility());
        QySearchFrag aggregate = (QySearchFrag) activity.fragments.get(0);
        waitFor(() -> aggregate.results.size() == 1);
        activity.tabLayout.getTabAt(2).select();
        SearchFrag2 plugin = (SearchFrag2) activity.fragments.get(2);
        waitFor(() -> plugin.adapter != null && plugin.adapter.getData().size() == 1);
        tap(plugin.recyclerView, 0, 0);
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(CommonDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("https://film.example/detail/201.html", ((ListEntity) detail.getSerializableExtra("entity")).getLink());
        assertTrue(detail.getStringExtra("argsJson").contains("detail_rule"));

        activity.searchInput.setText("");
        assertEquals(View.VISIBLE, activity.resultLayout.getVisibility());
        activity.historyFlow.getChildAt(0).performClick();
        assertEquals("长安", activity.searchInput.getText().toString());
        activity.findViewById(R.id.btn_clear_history).performClick();
        assertTrue(new SearchHistory(activity).getAll().isEmpty());
    }

    @Test
    public void theChannelScreenOpensOnItsTabAndTheFeedLeadsToMoreRankingAndPlay() {
        FrameActivity activity = frame("分类", "channel", 2);
        QyMediaFragment media = (QyMediaFragment) activity.getSupportFragmentManager().findFragmentById(R.id.frame_container);
        waitFor(() -> media.viewPager != null);
        assertEquals(2, media.viewPager.getCurrentItem());
        assertEquals(2, media.tabLayout.getSelectedTabPosition());
        FilmFragment film = (FilmFragment) media.fragments.get(0);
        waitFor(() -> film.adapter.getData().size() == 8);

        tap(film.recyclerView, 0, R.id.more);
        assertEquals(HotFilmActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        tap(film.recyclerView, 2, R.id.more);
        Intent more = shadowOf(activity).getNextStartedActivity();
        assertEquals("电影", more.getStringExtra("title"));
        MoreFilmActivity grid = Robolectric.buildActivity(MoreFilmActivity.class, more).setup().get();
        assertEquals(2, grid.filmAdapter.getData().size());
        tap(grid.recyclerView, 1, 0);
        playerStarted(grid, "https://media.example/video/103_1.m3u8");

        RecyclerView strip = film.recyclerView.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.list);
        tap(strip, 0, 0);
        playerStarted(activity, "https://media.example/video/101_1.m3u8");
    }

    @Test
    public void theFilterScreenShowsTheIqiyiFilterAndItsSearchButtonOpensSearch() {
        FrameActivity activity = frame("筛选", "filter", 0);
        FilterFragment filter = (FilterFragment) activity.getSupportFragmentManager().findFragmentById(R.id.frame_container);
        waitFor(() -> filter.qyFilterFragment.adapter != null && filter.qyFilterFragment.adapter.getData().size() == 3);
        filter.rootView.findViewById(R.id.btn_search).performClick();
        assertEquals(SearchActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
