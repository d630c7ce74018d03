package com.cyrovia.md5.media;

import static com.cyrovia.md5.media.MediaTestSupport.row;
import static com.cyrovia.md5.media.MediaTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cyrovia.md5.R;
import com.cyrovia.md5.app.select.PreviewActivity;
import com.cyrovia.md5.app.select.SelectMediaActivity;
import com.cyrovia.md5.app.select.ui.main.SelectVideoFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The picker's video tab, narrowed to one album; taps then act on the videos shown. */
@RunWith(RobolectricTestRunner.class)
public class AlbumFilterTest {
    private static final String[] VIDEO = {"_id", "_data", "bucket_display_name", "duration"};

    @Test
    public void albumFilterNarrowsTheGridAndTapsPickAndPreviewTheShownVideos() {
        MediaTestSupport.FakeMediaStore.install();
        Object[][] videos = {{3, "/v/c.mp4", "B", 3000}, {2, "/v/b.mp4", "A", 2000}, {1, "/v/a.mp4", "B", 1000}};
        for (Object[] v : videos) MediaTestSupport.FakeMediaStore.add(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, VIDEO, v);

        SelectMediaActivity picker = Robolectric.buildActivity(SelectMediaActivity.class, new Intent()).setup().get();
        SelectVideoFragment tab = (SelectVideoFragment) picker.pagerAdapter.getItem(0);
        waitUntil(() -> tab.adapter.getItemCount() == 3);

        picker.formatView.performClick();
        RecyclerView albums = ShadowDialog.getLatestDialog().findViewById(R.id.allMedia);
        int b = "B".equals(SelectVideoFragment.allVideos.get(0).optString("name")) ? 0 : 1;
        assertEquals("2", ((TextView) row(albums, b).findViewById(R.id.count)).getText().toString());
        row(albums, b).performClick();
        assertEquals("B", picker.formatView.getText().toString());
        assertEquals(2, tab.adapter.getItemCount());

        row(tab.recyclerView, 1).findViewById(R.id.check_view).performClick();
        assertEquals("/v/a.mp4", picker.getSelectList().get(0));

        row(tab.recyclerView, 1).performClick();
        Intent preview = shadowOf(picker).getNextStartedActivity();
        assertEquals(PreviewActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals("/v/a.mp4", preview.getStringExtra("path"));

        PreviewActivity screen = Robolectric.buildActivity(PreviewActivity.class, preview).setup().get();
        screen.findViewById(R.id.play).performClick();
        assertEquals(View.VISIBLE, screen.videoView.getVisibility());
        assertTrue(screen.imageView.getVisibility() != View.VISIBLE);
    }
}
