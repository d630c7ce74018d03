package com.cyrovia.md5.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cyrovia.md5.R;
import com.cyrovia.md5.app.FrameActivity;
import com.cyrovia.md5.app.home.HomeActivity;
import com.cyrovia.md5.app.home.ui.home.HomeVideoFragment;
import com.cyrovia.md5.app.video.frag.QyMediaFragment;
import com.cyrovia.md5.app.video.frag.QySeriesFragment;
import com.cyrovia.md5.fragment.AppsFragment;
import com.cyrovia.md5.widget.FlowLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The video tab's hot words and buttons; the apps tab's list once the config is loaded. */
@RunWith(RobolectricTestRunner.class)
public class VideoAndAppsTabTest extends HomeTestBase {

    @Test
    public void hotWordsAndButtonsOpenSearchAndFrames() {
        HomeActivity home = home(R.id.navigation_tool);
        HomeVideoFragment tab = (HomeVideoFragment) home.fragments.get(2);
        FlowLayout words = tab.rootView.findViewById(R.id.search_flow_layout);
        // 20 hot words from the stand-in's library page, four fixed positions (13, 14, 18, 19) dropped
        await(() -> words.getChildCount() == 16);
        assertEquals("热辣滚烫", ((TextView) words.getChildAt(12)).getText().toString());
        assertEquals("孤注一掷", ((TextView) words.getChildAt(13)).getText().toString());
        words.getChildAt(1).performClick();
        assertOpens(home, "app.video.SearchActivity", "key", "繁花");
        int[] ids = {R.id.searchBar, R.id.hots, R.id.mine, R.id.all, R.id.selected, R.id.film, R.id.teleplay, R.id.shows, R.id.cartoon};
        String[][] opens = {{"app.video.SearchActivity"}, {"app.video.paihang.HotFilmActivity"},
                {"app.FrameActivity", "title", "破解VIP", "frag", "pojie"}, {"app.FrameActivity", "title", "筛选", "frag", "filter"},
                {"app.FrameActivity", "title", "美剧&外剧", "frag", "meiju"}};
        String[] labels = {"精选", "电视剧", "综艺", "动漫"};
        String[] firstShows = {null, "长安十二时辰", "周末歌会", "机甲少年"};
        for (int i = 0; i < ids.length; i++) {
            tab.rootView.findViewById(ids[i]).performClick();
            String[] screen = i < opens.length ? opens[i] : new String[]{"app.FrameActivity", "title", "分类", "frag", "channel"};
            android.content.Intent started = assertOpens(home, screen[0], java.util.Arrays.copyOfRange(screen, 1, screen.length));
            if (i < 2) assertNull(started.getExtras());
            if (i >= opens.length) {
                int page = i - opens.length;
                assertEquals(page, started.getIntExtra("index", -1));
                // the channel screen opens on that page: its tab's label and, past the films, its channel's shows
                FrameActivity frame = Robolectric.buildActivity(FrameActivity.class, started).setup().get();
                QyMediaFragment media = (QyMediaFragment) frame.getSupportFragmentManager().findFragmentById(R.id.frame_container);
                assertEquals(page, media.viewPager.getCurrentItem());
                assertEquals(labels[page], media.tabLayout.getTabAt(page).getText().toString());
                if (page > 0) {
                    QySeriesFragment list = (QySeriesFragment) media.fragments.get(page);
                    assertEquals(firstShows[page], await(() -> list.adapter.getData().isEmpty() ? null : list.adapter.getItem(0).getVod_name()));
                }
            }
        }
    }

    @Test
    public void appsTabListsTheConfigsApps() {
        HomeActivity home = home(R.id.navigation_app);
        AppsFragment apps = (AppsFragment) home.fragments.get(3);
        RecyclerView list = await(() -> apps.gridAdapter.getHeaderLayoutCount() > 0
                ? (RecyclerView) apps.rootView.findViewById(R.id.nav_list) : null);
        assertEquals(3, list.getAdapter().getItemCount());
    }
}
