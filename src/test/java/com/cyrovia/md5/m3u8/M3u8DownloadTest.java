package com.cyrovia.md5.m3u8;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.cyrovia.md5.APP;
import com.cyrovia.md5.R;
import com.cyrovia.md5.app.m3u8.DownM3u8Service;
import com.cyrovia.md5.app.m3u8.M3U8Activity;

import org.junit.Test;
import org.robolectric.Robolectric;

/** An m3u8 link queued on the task tab is downloaded by the service and lands as one video. */
public class M3u8DownloadTest extends DownloadTestBase {

    @Test
    public void theEncryptedPlaylistLandsAsOneVideoWithItsTitle() throws Exception {
        // As the player's download opens the screen: title and link.
        Intent intent = new Intent(APP.context, M3U8Activity.class).putExtra("title", "Clip").putExtra("link", MEDIA + "aes/index.m3u8");
        M3U8Activity screen = open(M3U8Activity.class, intent);
        assertEquals(0, screen.viewPager.getCurrentItem());
        assertEquals("Clip", ((EditText) screen.findViewById(R.id.title_edit)).getText().toString());
        screen.findViewById(R.id.tv_add).performClick();

        Intent service = shadowOf((android.app.Application) APP.context).getNextStartedService();
        assertEquals(DownM3u8Service.class.getName(), service.getComponent().getClassName());
        Robolectric.buildService(DownM3u8Service.class, service).create().startCommand(0, 1);
        waitFor("the video", () -> downloaded("Clip.mp4").length() > 0 && !downloaded(".Clip.mp4_0").exists());
        assertEquals(clipMd5(), pictureMd5(downloaded("Clip.mp4")));
        assertEquals(1, screen.viewPager.getCurrentItem());
    }
}
