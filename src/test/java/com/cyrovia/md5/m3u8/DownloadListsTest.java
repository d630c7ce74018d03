package com.cyrovia.md5.m3u8;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;

import com.arialyy.aria.core.Aria;
import com.arialyy.aria.core.download.DownloadEntity;
import com.cyrovia.md5.APP;
import com.cyrovia.md5.app.m3u8.DownEndFragment;
import com.cyrovia.md5.app.m3u8.DowningFragment;
import com.cyrovia.md5.app.m3u8.M3U8Activity;
import com.cyrovia.md5.app.video.VideoActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

/** The running list stops, resumes and deletes tasks; the finished list plays and deletes files. */
public class DownloadListsTest extends DownloadTestBase {

    private static int rowOf(DowningFragment list, String fileName) {
        for (int i = 0; i < list.adapter.getItemCount(); i++) {
            if (fileName.equals(list.adapter.getItem(i).getFileName())) return i;
        }
        return -1;
    }

    private static DownloadEntity entity(DowningFragment list, String fileName) {
        int i = rowOf(list, fileName);
        return i < 0 ? null : list.adapter.getItem(i);
    }

    @Test
    public void runningListStopsResumesAndDeletes() throws Exception {
        // The last segment is held back until the task is stopped, then refused, so nothing of it is kept;
        // the resumed task gets it.
        byte[] seg2 = fetch(MEDIA + "vod/seg2.ts");
        CountDownLatch asked = new CountDownLatch(1);
        CountDownLatch gate = new CountDownLatch(1);
        AtomicBoolean stopped = new AtomicBoolean();
        server.route("media.example.com/vod/seg2.ts", r -> {
            asked.countDown();
            try {
                gate.await();
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            return stopped.getAndSet(false) ? null : seg2;
        });
        queue(MEDIA + "vod/index.m3u8", "Held");
        queue(MEDIA + "vod/none.m3u8", "Gone");
        DowningFragment list = page(open(M3U8Activity.class, new Intent(APP.context, M3U8Activity.class)), 1, DowningFragment.class);
        waitFor("a running row", () -> entity(list, "Held.mp4") != null && entity(list, "Held.mp4").getState() == 4
                && asked.getCount() == 0);

        row(list.recyclerView, rowOf(list, "Held.mp4")).performClick();
        assertEquals("已停止", ShadowToast.getTextOfLatestToast());
        stopped.set(true);
        gate.countDown();
        waitFor("the stop", () -> entity(list, "Held.mp4").getState() == 2);
        row(list.recyclerView, rowOf(list, "Held.mp4")).performClick();
        assertEquals("开始下载", ShadowToast.getTextOfLatestToast());
        waitFor("the end", () -> rowOf(list, "Held.mp4") < 0 && downloaded("Held.mp4").length() > 0);
        assertEquals(clipMd5(), pictureMd5(downloaded("Held.mp4")));

        waitFor("the failed row", () -> entity(list, "Gone.mp4") != null && entity(list, "Gone.mp4").getState() == 0);
        long id = entity(list, "Gone.mp4").getId();
        row(list.recyclerView, rowOf(list, "Gone.mp4")).performLongClick();
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(-1, rowOf(list, "Gone.mp4"));
        assertNull(Aria.download(this).getDownloadEntity(id));
    }

    @Test
    public void finishedListPlaysAndDeletesTheFile() throws Exception {
        queue(MEDIA + "vod/index.m3u8", "Done");
        waitFor("the video", () -> downloaded("Done.mp4").length() > 0 && !downloaded(".Done.mp4_0").exists());
        M3U8Activity screen = open(M3U8Activity.class, new Intent(APP.context, M3U8Activity.class));
        DownEndFragment list = page(screen, 2, DownEndFragment.class);
        int row = list.adapter.getData().indexOf(downloaded("Done.mp4"));

        row(list.recyclerView, row).performClick();
        Intent play = shadowOf(screen).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(downloaded("Done.mp4").getAbsolutePath(), play.getStringExtra("url"));

        row(list.recyclerView, row).performLongClick();
        dialog().getListView().performItemClick(null, 0, 0);
        idle();
        assertFalse(downloaded("Done.mp4").exists());
        assertFalse(list.adapter.getData().contains(new File(downloaded("Done.mp4").getPath())));
    }
}
