package com.cyrovia.md5.md5tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Environment;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;

import com.cyrovia.md5.Model;
import com.cyrovia.md5.R;
import com.cyrovia.md5.app.HistoryActivity;
import com.cyrovia.md5.util.FileValidator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** The history rules: a recorded change is undone from HistoryActivity, a wrong record is refused. */
@RunWith(RobolectricTestRunner.class)
public class HistoryTest {

    private HistoryActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HistoryActivity.class);
        intent.putExtra("title", "修改历史"); // as Md5Activity's menu sends it
        return Robolectric.buildActivity(HistoryActivity.class, intent).setup().get();
    }

    /** Plan 2's change (zeros appended), recorded with the length before it. */
    private static File changed(String name, long recordedLength) throws Exception {
        File video = Media.mp4(Environment.getExternalStorageDirectory(), name, 0);
        long length = recordedLength > 0 ? recordedLength : video.length();
        assertTrue(Model.modify3(video));
        new FileValidator().addRecord(video.getPath(), 3, String.valueOf(length), null);
        return video;
    }

    @Test
    public void revertRestoresTheMd5AndClearsTheRecord() throws Exception {
        File video = Media.mp4(Environment.getExternalStorageDirectory(), "orig.mp4", 0);
        String original = Media.md5(video);
        video.delete();
        File changedVideo = changed("orig.mp4", 0);

        HistoryActivity history = open();
        RecyclerView list = history.findViewById(R.id.recycler_view);
        assertEquals("orig.mp4", ((TextView) Screens.row(list, 0).findViewById(R.id.txt_filename)).getText().toString());
        Screens.row(list, 0).findViewById(R.id.btn_retract).performClick();
        Media.await(() -> ShadowToast.getTextOfLatestToast() != null);

        assertEquals("回退成功", ShadowToast.getTextOfLatestToast());
        assertEquals(original, Media.md5(changedVideo));
        assertTrue(new FileValidator().queryRecords(10).isEmpty());
    }

    @Test
    public void aRecordLongerThanTheFileIsRefusedAndKept() throws Exception {
        File video = changed("short.mp4", 1L << 40);
        String md5 = Media.md5(video);
        RecyclerView list = open().findViewById(R.id.recycler_view);
        Screens.row(list, 0).findViewById(R.id.btn_retract).performClick();
        Media.await(() -> ShadowToast.getTextOfLatestToast() != null);

        assertEquals("回退失败", ShadowToast.getTextOfLatestToast());
        assertEquals(md5, Media.md5(video));
        assertEquals(1, new FileValidator().queryRecords(10).size());
    }
}
