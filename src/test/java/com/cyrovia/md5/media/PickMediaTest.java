package com.cyrovia.md5.media;

import static com.cyrovia.md5.media.MediaTestSupport.row;
import static com.cyrovia.md5.media.MediaTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cyrovia.md5.R;
import com.cyrovia.md5.app.select.SelectMediaActivity;
import com.cyrovia.md5.app.select.ui.main.SelectAudioFragment;
import com.cyrovia.md5.app.select.ui.main.SelectFileFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/** The app's own picker, opened the way Md5Activity / Mp3ToAac open it for an mp3. */
@RunWith(RobolectricTestRunner.class)
public class PickMediaTest {
    private static final String[] AUDIO = {"_id", "_data", "title", "_size", "duration"};

    private SelectMediaActivity openMp3Picker() {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        SelectMediaActivity.selectAudio(caller, 606, "mp3");
        Intent intent = shadowOf(caller).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(SelectMediaActivity.class, intent).setup().get();
    }

    private static String name(RecyclerView list, int position) {
        return ((TextView) row(list, position).findViewById(R.id.name)).getText().toString();
    }

    @Test
    public void audioTabListsTheStoresMp3sAndReturnsThePick() {
        MediaTestSupport.FakeMediaStore.install();
        Object[][] audios = {{1, "/m/a.mp3", "a", "10", "1000"}, {2, "/m/b.m4a", "b", "10", "1000"}, {3, "/m/c.mp3", "c", "10", "1000"}};
        for (Object[] a : audios) MediaTestSupport.FakeMediaStore.add(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, AUDIO, a);

        SelectMediaActivity picker = openMp3Picker();
        SelectAudioFragment tab = (SelectAudioFragment) picker.pagerAdapter.getItem(0);
        waitUntil(() -> tab.adapter != null);
        assertEquals(2, tab.adapter.getItemCount());
        assertEquals("c.mp3", name(tab.recyclerView, 1));

        row(tab.recyclerView, 1).performClick();
        picker.findViewById(R.id.ok).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals("/m/c.mp3", SelectMediaActivity.obtainRs(shadowOf(picker).getResultIntent()));
    }

    @Test
    public void fileTabOpensFoldersGoesUpOnBackAndReturnsTheFile() throws Exception {
        MediaTestSupport.FakeMediaStore.install();
        File music = new File(Environment.getExternalStorageDirectory(), "Music");
        music.mkdirs();
        File song = new File(music, "song.mp3");
        song.createNewFile();

        SelectMediaActivity picker = openMp3Picker();
        picker.viewPager.setCurrentItem(1);
        SelectFileFragment files = picker.pagerAdapter.getFileFragment();
        assertEquals("内部存储", name(files.recyclerView, 0));
        row(files.recyclerView, 0).performClick();
        waitUntil(() -> files.adapter.getItemCount() > 0 && files.adapter.getItem(0).equals(music));
        row(files.recyclerView, 0).performClick();
        waitUntil(() -> files.adapter.getItem(0).equals(song));

        picker.onBackPressed();
        waitUntil(() -> files.adapter.getItem(0).equals(music));
        assertFalse(picker.isFinishing());

        row(files.recyclerView, 0).performClick();
        waitUntil(() -> files.adapter.getItem(0).equals(song));
        row(files.recyclerView, 0).performClick();
        picker.findViewById(R.id.ok).performClick();

        assertTrue(picker.isFinishing());
        assertEquals(song.getAbsolutePath(), SelectMediaActivity.obtainRs(shadowOf(picker).getResultIntent()));
    }

    @Test
    public void singlePickRefusesASecondFileAndNothingPickedCancels() {
        MediaTestSupport.FakeMediaStore.install();
        SelectMediaActivity picker = openMp3Picker();
        assertTrue(picker.handleSelect("/m/a.mp3"));
        assertFalse(picker.handleSelect("/m/c.mp3"));
        assertTrue(picker.handleSelect("/m/a.mp3"));
        picker.findViewById(R.id.ok).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(picker).getResultCode());
    }
}
