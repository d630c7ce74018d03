package com.cyrovia.md5.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.android.approval.file_choose.FileChooserResult;
import com.android.approval.file_choose.FolderChooserResult;
import com.cyrovia.md5.APP;
import com.cyrovia.md5.R;
import com.cyrovia.md5.app.home.HomeActivity;
import com.cyrovia.md5.app.home.ui.dashboard.DashboardFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.Serializable;
import java.nio.file.Files;
import java.util.Arrays;

/** The discover tab's slideshows, tools, the points-gated page and adding media to the album. */
@RunWith(RobolectricTestRunner.class)
public class DashboardTest extends HomeTestBase {

    @Test
    public void slideshowsAndToolsOpenTheirScreens() {
        HomeActivity home = home(R.id.navigation_dashboard);
        DashboardFragment tab = (DashboardFragment) home.fragments.get(1);
        tab.rootView.findViewById(R.id.btnMarriagePhoto).performClick();
        assertOpens(home, "app.videoeditor.WedActivity", "type", "wed", "title", "婚礼相册");
        tab.rootView.findViewById(R.id.baby).performClick();
        assertOpens(home, "app.videoeditor.WedActivity", "type", "baby", "title", "宝宝相册");
        assertEquals(Arrays.asList("encrpt", "shua", "spider", "editpic", "addToPicture"), tab.items);
        clickRow(tab.recyclerView, 0);
        assertOpens(home, "app.EncryptActivity");
        clickRow(tab.recyclerView, 2);
        assertOpens(home, "app.parse.DeepParseActivity");
        clickRow(tab.recyclerView, 3);
        assertOpens(home, "app.editpic.EditPicActivity");
        // the auto-next help page: VIP or 20 points
        clickRow(tab.recyclerView, 1);
        assertEquals("VIP会员或者积分大于20方可使用", await(ShadowToast::getTextOfLatestToast));
        assertNull(shadowOf(home).getNextStartedActivity());
        setVip(30);
        clickRow(tab.recyclerView, 1);
        assertOpens(home, "WebviewActivity", "title", "自动刷抖音", "url", "https://help.example/2020/08/13/auto-next/");
    }

    /** Picks the dialog's choice, answers the chooser it opens with the path. */
    private static void add(HomeActivity home, DashboardFragment tab, int which, String chooser, Serializable path) {
        clickRow(tab.recyclerView, 4);
        ListView choices = await(() -> ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof AlertDialog
                && d.isShowing() && ((AlertDialog) d).getListView() != null).map(d -> ((AlertDialog) d).getListView())
                .findFirst().orElse(null));
        choices.performItemClick(choices.getChildAt(which), which, which);
        ShadowActivity.IntentForResult opened = await(() -> shadowOf(home).getNextStartedActivityForResult());
        assertEquals("com.android.approval.file_choose." + chooser, opened.intent.getComponent().getClassName());
        shadowOf(home).receiveResult(opened.intent, Activity.RESULT_OK, new Intent().putExtra("result", path));
    }

    @Test
    public void aPickedFileOrAFoldersMediaGoToTheAlbum() throws Exception {
        HomeActivity home = home(R.id.navigation_dashboard);
        DashboardFragment tab = (DashboardFragment) home.fragments.get(1);
        File folder = new File(APP.context.getExternalFilesDir(null), "album");
        folder.mkdirs();
        for (String name : new String[]{"a.mp4", "b.JPG", "c.txt", "d.mp4.part"}) {
            Files.write(new File(folder, name).toPath(), new byte[]{1});
        }
        String file = new File(folder, "c.txt").getPath();
        add(home, tab, 0, "FileChooserActivity", new FileChooserResult(file));
        assertEquals("已添加到相册", await(ShadowToast::getTextOfLatestToast));
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(file));
        add(home, tab, 1, "FolderChooserActivity", new FolderChooserResult(folder.getPath()));
        // only the folder's videos and pictures, by the whole name, case aside
        assertEquals("已添加2个文件到相册", await(ShadowToast::getTextOfLatestToast));
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(new File(folder, "b.JPG").getPath()));
        assertFalse(ShadowMediaScannerConnection.getSavedPaths().contains(new File(folder, "d.mp4.part").getPath()));
    }
}
