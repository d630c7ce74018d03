package com.cyrovia.md5.md5tools;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;

import com.cyrovia.md5.R;
import com.cyrovia.md5.ScanVideoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

/** The no-watermark scan, opened as the home screen's "watermark" tile opens it. */
@RunWith(RobolectricTestRunner.class)
public class ScanVideoTest {
    private final File root = Environment.getExternalStorageDirectory();

    /** The list of the tab (0 = 抖音, 3 = 下载), shown by tapping the tab. */
    private static RecyclerView page(ScanVideoActivity activity, int tab) {
        TabLayout tabs = activity.findViewById(R.id.tabs);
        tabs.getTabAt(tab).select();
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f.getArguments().getInt("section_number") == tab + 1) {
                return f.getView().findViewById(R.id.listview);
            }
        }
        throw new AssertionError("no page " + tab);
    }

    private static EditText editText(View view) {
        if (view instanceof EditText) return (EditText) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            EditText found = editText(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    @Test
    public void listsCachedVideosOverTheLimitCopiesAndPlaysThem() throws Exception {
        File cache = new File(root, "Android/data/com.ss.android.ugc.aweme/cache/cache");
        File big = Media.mp4(cache, "v1", 400 * 1024);
        Media.mp4(cache, "small", 0); // under 300 KB: left out

        ScanVideoActivity activity = Robolectric.buildActivity(ScanVideoActivity.class).setup().get();
        RecyclerView list = page(activity, 0);
        assertEquals(1, list.getAdapter().getItemCount());

        Screens.row(list, 0).findViewById(R.id.downBtn).performClick();
        File copy = new File(root, "Download/md5/v1.mp4");
        assertArrayEquals(Files.readAllBytes(big.toPath()), Files.readAllBytes(copy.toPath()));

        Screens.row(list, 0).performClick();
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals(Uri.fromFile(big), play.getData());
    }

    @Test
    public void theDownloadTabChangesTheMd5AndRenames() throws Exception {
        File video = Media.mp4(new File(root, "Download/md5"), "d.mp4", 400 * 1024);
        String before = Media.md5(video);
        ScanVideoActivity activity = Robolectric.buildActivity(ScanVideoActivity.class).setup().get();
        RecyclerView list = page(activity, 3); // 下载

        Screens.row(list, 0).performLongClick();
        AlertDialog menu = Screens.dialog();
        Screens.choose(0); // 修改md5
        Media.await(() -> !before.equals(md5Quiet(video)) && Screens.dialog() != menu); // then its notice
        Screens.press(AlertDialog.BUTTON_POSITIVE); // 播放
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals("content", play.getData().getScheme());

        Screens.row(list, 0).performLongClick();
        Screens.choose(1); // 重命名
        EditText name = editText(Screens.dialog().getWindow().getDecorView());
        name.setText("renamed.mp4");
        Screens.press(AlertDialog.BUTTON_POSITIVE);
        assertFalse(video.exists());
        File renamed = new File(video.getParent(), "renamed.mp4");
        assertNotEquals(before, Media.md5(renamed));
        assertEquals("renamed.mp4", ((TextView) Screens.row(list, 0).findViewById(R.id.nameTv)).getText().toString());
    }

    private static String md5Quiet(File f) {
        try {
            return Media.md5(f);
        } catch (Exception e) {
            return "";
        }
    }
}
