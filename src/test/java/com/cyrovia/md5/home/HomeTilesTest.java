package com.cyrovia.md5.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.cyrovia.md5.R;
import com.cyrovia.md5.app.home.HomeActivity;
import com.cyrovia.md5.app.home.ui.home.HomeFragment;
import com.cyrovia.standin.StandInServer;
import com.pellarex.baselib.util.SpUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** The home tab's tiles, the config's hide list and ad tiles, the storage permission. */
@RunWith(RobolectricTestRunner.class)
public class HomeTilesTest extends HomeTestBase {

    /** The home tab once the config's ad tile has come last. */
    private static HomeFragment tab(HomeActivity home) {
        HomeFragment tab = (HomeFragment) home.fragments.get(0);
        await(() -> tab.items.get(tab.items.size() - 1).startsWith("{"));
        return tab;
    }

    @Test
    public void eachTileOpensItsScreen() {
        SpUtil.put("isShowVideo", true);
        HomeActivity home = home(R.id.navigation_home);
        HomeFragment tab = tab(home);
        String[][] tiles = {{"onekey", "app.videoeditor.OneKeyDoneActivity"},
                {"shortvideo", "app.parse.shortvideo.ParseShortVideoActivity"}, {"editor", "app.videoeditor.EditorEnterActivity"},
                {"watermark", "ScanVideoActivity"}, {"md5", "app.md5.Md5Activity"}, {"record", "record.EnterRecordActivity"},
                {"iqiyi", "app.parse.IqiyiActivity"}, {"parse", "app.ParseVideoActivity"}, {"m3u8", "app.m3u8.M3U8Activity"},
                {"dlna", "app.dlna.DLNAActivity"}};
        for (int i = 0; i < tiles.length; i++) {
            assertEquals(tiles[i][0], tab.items.get(i));
            clickRow(tab.recyclerView, i);
            assertNull(tiles[i][0], assertOpens(home, tiles[i][1]).getExtras());
        }
        clickRow(tab.recyclerView, tiles.length);
        Intent ad = nextStarted(home);
        assertEquals(Intent.ACTION_VIEW, ad.getAction());
        assertEquals("https://ad.example/landing", ad.getDataString());
    }

    @Test
    public void configHidesTiles() {
        server.route("config.example/json/md5.json", r -> StandInServer.text(
                "<textarea>{\"home_config\":{\"hide\":[\"dlna\",\"watermark\"],\"ads\":[{\"adLink\":\"weixin:\"}]}}</textarea>"));
        HomeFragment tab = tab(home(R.id.navigation_home));
        assertEquals(Arrays.asList("onekey", "shortvideo", "editor", "md5", "record", "parse", "m3u8", "{\"adLink\":\"weixin:\"}"),
                tab.items);
        assertEquals(8, tab.adapter.getItemCount());
    }

    @Test
    public void withoutStoragePermissionATapOnlyAsksForIt() {
        denyStorage();
        HomeActivity home = home(R.id.navigation_home);
        HomeFragment tab = tab(home);
        while (shadowOf(home).getNextStartedActivity() != null) ;
        clickRow(tab.recyclerView, 4);
        assertNull(shadowOf(home).getNextStartedActivity());
        assertEquals(152, shadowOf(home).getLastRequestedPermission().requestCode);
        // no film tile before the config check allows video
        assertFalse(tab.items.contains("iqiyi"));
    }
}
