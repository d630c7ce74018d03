package com.cyrovia.md5.m3u8;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import com.cyrovia.md5.APP;
import com.cyrovia.md5.R;
import com.cyrovia.md5.app.m3u8.HttpDownActivity;

import org.junit.Test;

import java.nio.file.Files;

/** A plain HTTP download; an unfinished task (its id kept) is resumed on the next visit. */
public class HttpDownloadTest extends DownloadTestBase {

    private static String status(HttpDownActivity screen) {
        return ((TextView) screen.findViewById(R.id.text_status)).getText().toString();
    }

    @Test
    public void startWithoutALinkCanBeTappedAgain() throws Exception {
        HttpDownActivity screen = open(HttpDownActivity.class, new Intent(APP.context, HttpDownActivity.class));
        screen.findViewById(R.id.btn_start).performClick();
        assertTrue(screen.findViewById(R.id.btn_start).isEnabled());
    }

    @Test
    public void anUnfinishedDownloadIsResumedOnTheNextVisit() throws Exception {
        byte[] clip = fetch(MEDIA + "files/clip.mp4");
        server.route("media.example.com/files/clip.mp4", r -> null);
        // As the player's download opens the screen: title and link.
        Intent intent = new Intent(APP.context, HttpDownActivity.class).putExtra("title", "Movie").putExtra("link", MEDIA + "files/clip.mp4");
        HttpDownActivity first = open(HttpDownActivity.class, intent);
        first.findViewById(R.id.btn_start).performClick();
        waitFor("the failure", () -> "下载失败".equals(status(first)));
        long kept = first.getPreferences(Context.MODE_PRIVATE).getLong("lastDownId", -1);
        assertEquals(first.taskId, kept);

        server.route("media.example.com/files/clip.mp4", null);
        HttpDownActivity second = open(HttpDownActivity.class, new Intent(APP.context, HttpDownActivity.class));
        assertEquals("检测到上次下载任务未完成，是否恢复上次任务？", ((TextView) dialog().findViewById(android.R.id.message)).getText().toString());
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("the file", () -> "下载完成,相册中查看".equals(status(second)));
        assertArrayEquals(clip, Files.readAllBytes(downloaded("Movie.mp4").toPath()));
        assertEquals(-1, second.getPreferences(Context.MODE_PRIVATE).getLong("lastDownId", 0));
    }
}
