package com.cyrovia.md5.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.cyrovia.md5.app.home.HomeActivity;
import com.cyrovia.md5.app.home.ui.home.HomeFragment;
import com.cyrovia.standin.StandInServer;
import com.pellarex.baselib.util.SpUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

/** Job 2: the home tab's tiles, the config's hide list and ad tiles, the storage permission. */
@RunWith(RobolectricTestRunner.class)
public class HomeTilesTest extends HomeTestBase {

    private static HomeFragment tab(HomeActivity home) {
        HomeFragment tab = (HomeFragment) home.fragments.get(0);
        // the config load ends with its ad tile last
        await(() -> tab.items.get(tab.items.size() - 1).startsWith("{"));
        return tab;
    }

    @Test
    public void eachTileOpensItsScreen() {
        SpUtil.put("isShowVideo", true);
        HomeActivity home = home();
        HomeFragment tab = tab(home);
        Map<String, String> screens = new LinkedHashMap<>();
        screens.put("onekey", "app.videoeditor.OneKeyDoneActivity");
        screens.put("shortvideo", "app.parse.shortvideo.ParseShortVideoActivity");
        screens.put("editor", "app.videoeditor.EditorEnterActivity");
        screens.put("watermark", "ScanVideoActivity");
        screens.put("md5", "app.md5.Md5Activity");
        screens.put("record", "record.EnterRecordActivity");
        screens.put("iqiyi", "app.parse.IqiyiActivity");
        screens.put("parse", "app.ParseVideoActivity");
        screens.put("m3u8", "app.m3u8.M3U8Activity");
        screens.put("dlna", "app.dlna.DLNAActivity");
        assertEquals(Arrays.asList(screens.keySet().toArray()), tab.items.subList(0, screens.size()));
        int position = 0;
        for (Map.Entry<String, String> tile : screens.entrySet()) {
            clickRow(tab.recyclerView, position++);
            Intent started = nextStarted(home);
            assertEquals(tile.getKey(), "com.cyrovia.md5." + tile.getValue(), started.getComponent().getClassName());
            assertNull(tile.getKey(), started.getExtras());
        }
        // the config's ad tile opens its link
        clickRow(tab.recyclerView, position);
        Intent ad = nextStarted(home);
        assertEquals(Intent.ACTION_VIEW, ad.getAction());
        assertEquals("https://ad.example/landing", ad.getDataString());
    }

    @Test
    public void configHidesTiles() {
        server.route("config.example/json/md5.json", r -> StandInServer.text(
                "<textarea>{\"home_config\":{\"hide\":[\"dlna\",\"watermark\"],\"ads\":[{\"adLink\":\"weixin:\"}]}}</textarea>"));
        HomeFragment tab = tab(home());
        assertEquals(Arrays.asList("onekey", "shortvideo", "editor", "md5", "record", "parse", "m3u8", "{\"adLink\":\"weixin:\"}"),
                tab.items);
        assertEquals(8, tab.adapter.getItemCount());
    }

    @Test
    public void withoutStoragePermissionATapOnlyAsksForIt() {
        shadowOf((android.app.Application) com.cyrovia.md5.APP.context).denyPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        HomeActivity home = home();
        HomeFragment tab = tab(home);
        while (shadowOf(home).getNextStartedActivity() != null) ;
        clickRow(tab.recyclerView, 4);
        assertNull(shadowOf(home).getNextStartedActivity());
        assertEquals(152, shadowOf(home).getLastRequestedPermission().requestCode);
        assertFalse(tab.items.contains("iqiyi"));
        assertTrue(tab.items.contains("dlna"));
    }
}
