package com.cyrovia.md5.rr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cyrovia.md5.R;
import com.cyrovia.md5.app.FrameActivity;
import com.cyrovia.md5.app.video.SearchActivity;
import com.cyrovia.md5.app.video.frag.FilterFragment;
import com.cyrovia.md5.app.video.frag.RrSearchFrag;
import com.cyrovia.md5.video.VideoTests;
import com.cyrovia.rr.RRDetailActivity;
import com.cyrovia.rr.RRFilterFragment;
import com.cyrovia.rr.app.RrAppDetailActivity;
import com.cyrovia.rr.app.RrHomeFragment;
import com.cyrovia.rr.app.RrMoreActivity;
import com.cyrovia.video.model.entity.BajieBean;
import com.chad.library.adapter.base.BaseQuickAdapter;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

/** The overseas dramas (RR): home feed, detail, search tab; the Bajie filter and its detail. */
public class RrTest extends VideoTests {

    /** The home screen's tiles open FrameActivity with a title and the fragment's key. */
    static FrameActivity frame(String title, String frag) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FrameActivity.class)
                .putExtra("title", title).putExtra("frag", frag);
        return Robolectric.buildActivity(FrameActivity.class, intent).setup().get();
    }

    static <A extends Activity> A open(Class<A> screen, Intent intent) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void theHomeFeedPagesThroughAChannelOpensAFilmAndASectionsGrid() throws Exception {
        FrameActivity activity = frame("美剧&外剧", "meiju");
        RrHomeFragment home = (RrHomeFragment) activity.getSupportFragmentManager().findFragmentById(R.id.frame_container);
        assertEquals(7, home.tabLayout.getTabCount());
        // US dramas: three categories, two sections a page: the second page ends the feed
        waitFor(() -> loadMoreEnded(home.recyclerView));
        assertEquals(6, home.sections.size());
        assertEquals("犯罪", home.sections.get(0).header);
        assertEquals("剧情", home.sections.get(4).header);

        home.recyclerView.scrollToPosition(2);
        waitFor(() -> home.recyclerView.findViewHolderForAdapterPosition(2) != null);
        RecyclerView films = home.recyclerView.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.film_recycler);
        List<JSONObject> crime = ((BaseQuickAdapter<JSONObject, ?>) films.getAdapter()).getData();
        tap(films, "1004".equals(crime.get(0).getString("dramaId")) ? 0 : 1, 0);
        JSONObject film = new JSONObject(shadowOf(activity).getNextStartedActivity().getStringExtra("json"));
        assertEquals("1004", film.getString("id"));
        assertEquals("迈阿密警探", film.getString("title"));

        tap(home.recyclerView, 3, R.id.header_more);
        RrMoreActivity more = open(RrMoreActivity.class, shadowOf(activity).getNextStartedActivity());
        assertEquals(2, more.adapter.getData().size());
        tap(more.recyclerView, 0, 0);
        Intent detail = shadowOf(more).getNextStartedActivity();
        assertEquals(RrAppDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(more.adapter.getData().get(0).getLink(), new JSONObject(detail.getStringExtra("json")).getString("id"));

        home.tabLayout.getTabAt(1).select(); // Korean dramas: one section
        waitFor(() -> home.sections.size() == 2 && "爱情".equals(home.sections.get(0).header));
    }

    @Test
    public void theDetailListsTheEpisodesPlaysOneAndRemembersIt() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RrAppDetailActivity.class)
                .putExtra("json", "{\"id\":\"1001\",\"title\":\"纽约夜行者\",\"cover\":\"\"}");
        RrAppDetailActivity detail = open(RrAppDetailActivity.class, intent);
        waitFor(() -> detail.gridAdapter != null);
        assertEquals("主演：艾米,杰克", text(detail, R.id.actor_text));
        assertEquals("国家：美国", text(detail, R.id.area_text));
        assertEquals("(每周五更新)", text(detail, R.id.play_date_text));
        GridView grid = detail.findViewById(R.id.episode_grid);
        assertEquals(8, grid.getCount());
        grid.performItemClick(null, 2, 2);
        Intent player = playerStarted(detail, "https://media.example/rr/1001_3.m3u8");
        assertEquals("纽约夜行者 第3集", player.getStringExtra("title"));

        RrAppDetailActivity again = open(RrAppDetailActivity.class, intent);
        waitFor(() -> again.gridAdapter != null);
        assertEquals(2, again.gridAdapter.getSelectedPosition());
    }

    @Test
    public void aMovieHasOnePlayButton() {
        RrAppDetailActivity detail = open(RrAppDetailActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                RrAppDetailActivity.class).putExtra("json", "{\"id\":\"5002\",\"title\":\"太空救援\"}"));
        waitFor(() -> detail.findViewById(R.id.movie_play).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, detail.findViewById(R.id.episode_grid).getVisibility());
        detail.findViewById(R.id.movie_play).performClick();
        playerStarted(detail, "https://media.example/rr/5002_1.m3u8");
    }

    @Test
    public void theOverseasTabFindsTheKeywordsSeasonsAndAKeywordWithoutAnyClearsThem() throws Exception {
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
        // The screen's start runs its delayed search check after 100 ms, before anyone could type;
        // tapping earlier would search the typed keyword twice.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        activity.searchInput.setText("纽约");
        activity.findViewById(R.id.btn_search).performClick();
        activity.tabLayout.getTabAt(1).select();
        RrSearchFrag rr = (RrSearchFrag) activity.fragments.get(1);
        waitFor(() -> rr.searchAdapter.getData().size() == 2);
        tap(rr.recyclerView, 0, 0);
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(RrAppDetailActivity.class.getName(), detail.getComponent().getClassName());
        JSONObject season = new JSONObject(detail.getStringExtra("json"));
        assertEquals("1001", season.getString("id"));
        assertEquals("艾米,杰克", season.getString("actor"));

        activity.searchInput.setText("不存在的剧");
        activity.findViewById(R.id.btn_search).performClick();
        waitFor(() -> rr.searchAdapter.getEmptyViewCount() == 1);
        assertTrue(rr.searchAdapter.getData().isEmpty());
    }

    @Test
    public void theBajieFilterPagesNarrowsByCategoryAndAPosterPlaysThroughTheParseService() {
        FrameActivity activity = frame("筛选", "filter");
        FilterFragment filter = (FilterFragment) activity.getSupportFragmentManager().findFragmentById(R.id.frame_container);
        filter.tabLayout.getTabAt(1).select();
        RRFilterFragment bajie = filter.rrFilterFragment;
        waitFor(() -> loadMoreEnded(bajie.gridRecyclerView) && bajie.beans.size() == 11); // pages of six

        tap(bajie.gridRecyclerView, 1, R.id.iv_poster);
        RRDetailActivity detail = open(RRDetailActivity.class, shadowOf(activity).getNextStartedActivity());
        waitFor(() -> detail.episodeAdapter != null);
        assertEquals("类型：电视剧", text(detail, R.id.tv_type));
        assertEquals("(8/10集)", text(detail, R.id.tv_remarks));
        assertEquals("类型：犯罪", text(detail, R.id.tv_genre));
        GridView grid = detail.findViewById(R.id.grid_episodes);
        assertEquals(8, grid.getCount());
        grid.performItemClick(null, 1, 1);
        playerStarted(detail, "https://media.example/rr/1001_2.m3u8");
        assertEquals(1, detail.getPreferences(Context.MODE_PRIVATE).getInt("纽约夜行者", 0));

        tap(bajie.typeFilterView, 1, 0); // 电影
        waitFor(() -> bajie.beans.size() == 2);
        assertEquals("太空救援", bajie.beans.get(1).getVod_name());
    }

    @Test
    public void anEpisodeTheParseServiceRefusesIsReportedAndNothingPlays() {
        BajieBean bean = new BajieBean();
        bean.vod_id = "2001";
        bean.vod_name = "首尔之春";
        bean.vod_url = "01$unknown";
        RRDetailActivity detail = open(RRDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), RRDetailActivity.class).putExtra("entity", bean));
        waitFor(() -> detail.episodeAdapter != null);
        GridView grid = detail.findViewById(R.id.grid_episodes);
        assertEquals(17, grid.getCount()); // the bean's own episode, then the library's sixteen
        grid.performItemClick(null, 0, 0);
        waitFor(() -> "解析失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(null, shadowOf(detail).getNextStartedActivity());
    }
}
