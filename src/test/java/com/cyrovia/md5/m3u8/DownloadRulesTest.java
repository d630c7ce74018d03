package com.cyrovia.md5.m3u8;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.arialyy.aria.core.Aria;
import com.cyrovia.md5.APP;
import com.cyrovia.md5.R;
import com.cyrovia.md5.app.m3u8.HttpDownActivity;
import com.cyrovia.md5.app.m3u8.M3U8Activity;
import com.cyrovia.md5.app.m3u8.event.ServiceStateEvent;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The checks the downloads rest on. */
public class DownloadRulesTest extends DownloadTestBase {

    private static String add(M3U8Activity screen, String url) {
        ((EditText) screen.findViewById(R.id.et_url)).setText(url);
        screen.findViewById(R.id.tv_add).performClick();
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void theTaskTabChecksTheLinkAndNamesTheFileAfterItsLastPart() {
        M3U8Activity screen = open(M3U8Activity.class, new Intent(APP.context, M3U8Activity.class));
        assertEquals("客官，请粘贴或输入一个m3u8链接", add(screen, ""));
        assertEquals("客官，链接不合法哦", add(screen, "media.example.com/vod/index.m3u8"));
        assertNull(shadowOf((Application) APP.context).getNextStartedService());
        add(screen, MEDIA + "vod/index.m3u8");
        assertEquals("index.m3u8", shadowOf((Application) APP.context).getNextStartedService().getStringExtra("title"));
    }

    @Test
    public void theServiceRefusesATitleOutsideTheFolderAndALinkTwice() throws Exception {
        queue(MEDIA + "vod/index.m3u8", "../escape");
        assertEquals("文件名无效", ShadowToast.getTextOfLatestToast());
        assertNull(Aria.download(this).getDownloadEntity(server.url() + "media.example.com/vod/index.m3u8"));
        queue(MEDIA + "vod/none.m3u8", "First");
        queue(MEDIA + "vod/none.m3u8", "Again");
        assertEquals("任务已存在", ShadowToast.getTextOfLatestToast());
        String none = server.url() + "media.example.com/vod/none.m3u8";
        waitFor("the first to fail", () -> Aria.download(this).getFirstDownloadEntity(none).getState() == 0);
    }

    @Test
    public void theServiceShowsAnyOfTheFourPages() {
        M3U8Activity screen = open(M3U8Activity.class, new Intent(APP.context, M3U8Activity.class));
        EventBus.getDefault().post(new ServiceStateEvent(3));
        assertEquals(3, screen.viewPager.getCurrentItem());
        EventBus.getDefault().post(new ServiceStateEvent(4));
        assertEquals(3, screen.viewPager.getCurrentItem());
    }

    @Test
    public void theHttpScreenLeavesOtherTasksAlone() throws Exception {
        HttpDownActivity screen = open(HttpDownActivity.class, new Intent(APP.context, HttpDownActivity.class));
        queue(MEDIA + "vod/index.m3u8", "Other");
        waitFor("the other task", () -> downloaded("Other.mp4").length() > 0 && !downloaded(".Other.mp4_0").exists());
        idle();
        assertEquals("", ((TextView) screen.findViewById(R.id.text_status)).getText().toString());
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(-1, screen.getPreferences(Context.MODE_PRIVATE).getLong("lastDownId", -1));
    }
}
