package com.cyrovia.md5.parse;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Environment;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.cyrovia.md5.R;
import com.cyrovia.md5.app.parse.PicFilterListActivity;
import com.cyrovia.md5.app.parse.SingleImgeFragment;
import com.cyrovia.md5.app.parse.bean.ImageItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PictureListTest extends ParseTestBase {

    private PicFilterListActivity openList() {
        Intent intent = new Intent().putExtra("title", "示例相册").putStringArrayListExtra("list", new ArrayList<>(Arrays.asList(
                "https://img.example/p/400x300.png", "https://img.example/p/160x120.png", "https://img.example/p/320x240.png")));
        PicFilterListActivity activity = Robolectric.buildActivity(PicFilterListActivity.class, intent).setup().get();
        await(() -> activity.items.stream().allMatch(i -> i.size > 0));
        return activity;
    }

    @Test
    public void picturesShowSizesFilterSortPreviewAndSave() throws Exception {
        PicFilterListActivity activity = openList();
        RecyclerView list = activity.recyclerView;
        ImageItem first = activity.items.get(0);
        assertEquals(400, first.width);
        assertEquals(served("img.example/p/400x300.png").length, first.size);
        list.getAdapter().notifyDataSetChanged();
        TextView resolution = await(() -> list.findViewHolderForAdapterPosition(0)).itemView.findViewById(R.id.timeTv);
        await(() -> "400x300".equals(resolution.getText().toString()));

        activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_filter));
        AlertDialog filter = await(() -> (AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog());
        ((EditText) filter.findViewById(R.id.etMinSize)).setText("");
        ((EditText) filter.findViewById(R.id.etMinWidth)).setText("300");
        filter.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(() -> activity.adapter.getData().size() == 2);

        activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_sortBySize));
        assertEquals("https://img.example/p/400x300.png", activity.adapter.getData().get(0).url);

        list.getAdapter().notifyDataSetChanged();
        clickInRow(list, 1, R.id.downBtn);
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        File saved = new File(pictures, "320x240.png");
        await(saved::exists);
        assertArrayEquals(served("img.example/p/320x240.png"), Files.readAllBytes(saved.toPath()));

        activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_copyAll));
        await(() -> "下载完毕".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(new File(pictures, "400x300.png").exists());

        clickInRow(list, 0, 0);
        SingleImgeFragment preview = await(() -> (SingleImgeFragment) activity.getSupportFragmentManager().findFragmentByTag("picture"));
        assertTrue(new File(preview.getArguments().getString("thumb")).exists());

        activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_filter));
        AlertDialog reset = await(() -> (AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog());
        reset.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        await(() -> activity.adapter.getData().size() == 3);
    }
}
