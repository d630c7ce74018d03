package com.cyrovia.md5.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cyrovia.md5.R;
import com.cyrovia.md5.app.home.HomeActivity;
import com.cyrovia.md5.app.home.ui.home.HomeVideoFragment;
import com.cyrovia.md5.fragment.AppsFragment;
import com.cyrovia.md5.widget.FlowLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 4: the video tab's hot words and buttons; the apps tab's list once the config is loaded. */
@RunWith(RobolectricTestRunner.class)
public class VideoAndAppsTabTest extends HomeTestBase {

    private static Intent click(HomeActivity home, HomeVideoFragment tab, int id, String screen) {
        tab.rootView.findViewById(id).performClick();
        Intent started = nextStarted(home);
        assertEquals("com.cyrovia.md5." + screen, started.getComponent().getClassName());
        return started;
    }

    private static void assertFrame(Intent frame, String title, String frag) {
        assertEquals(title, frame.getStringExtra("title"));
        assertEquals(frag, frame.getStringExtra("frag"));
    }

    @Test
    public void hotWordsAndButtonsOpenSearchAndFrames() {
        HomeActivity home = home(R.id.navigation_tool);
        HomeVideoFragment tab = (HomeVideoFragment) home.fragments.get(2);
        FlowLayout words = tab.rootView.findViewById(R.id.search_flow_layout);
        // 20 hot words from the stand-in's library page, four fixed positions dropped
        await(() -> words.getChildCount() == 16);
        assertEquals("庆余年", ((TextView) words.getChildAt(0)).getText().toString());
        assertEquals("热辣滚烫", ((TextView) words.getChildAt(12)).getText().toString());
        assertEquals("孤注一掷", ((TextView) words.getChildAt(13)).getText().toString());
        words.getChildAt(1).performClick();
        Intent search = nextStarted(home);
        assertEquals("com.cyrovia.md5.app.video.SearchActivity", search.getComponent().getClassName());
        assertEquals("繁花", search.getStringExtra("key"));

        assertNull(click(home, tab, R.id.searchBar, "app.video.SearchActivity").getExtras());
        click(home, tab, R.id.hots, "app.video.paihang.HotFilmActivity");
        assertFrame(click(home, tab, R.id.mine, "app.FrameActivity"), "破解VIP", "pojie");
        assertFrame(click(home, tab, R.id.all, "app.FrameActivity"), "筛选", "filter");
        assertFrame(click(home, tab, R.id.selected, "app.FrameActivity"), "美剧&外剧", "meiju");
        int[] channels = {R.id.film, R.id.teleplay, R.id.shows, R.id.cartoon};
        for (int i = 0; i < channels.length; i++) {
            Intent channel = click(home, tab, channels[i], "app.FrameActivity");
            assertFrame(channel, "分类", "channel");
            assertEquals(i, channel.getIntExtra("index", -1));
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
