package com.cyrovia.md5.m3u8;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.cyrovia.md5.APP;
import com.cyrovia.md5.R;
import com.cyrovia.md5.app.m3u8.M3U8Activity;
import com.cyrovia.md5.app.m3u8.live.LiveDownActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** A live stream is recorded from a page's link (resolved first) and merged into one video on stop. */
public class LiveRecordTest extends DownloadTestBase {

    private static long tsBytes(File dir) {
        long n = 0;
        File[] ts = dir.listFiles((d, name) -> name.endsWith(".ts"));
        for (int i = 0; ts != null && i < ts.length; i++) n += ts[i].length();
        return n;
    }

    @Test
    public void aPageLinkIsResolvedRecordedAndMergedOnStop() throws Exception {
        M3U8Activity tasks = open(M3U8Activity.class, new Intent(APP.context, M3U8Activity.class));
        tasks.findViewById(R.id.tv_live).performClick();
        Intent next = shadowOf(tasks).getNextStartedActivity();
        assertEquals(LiveDownActivity.class.getName(), next.getComponent().getClassName());

        LiveDownActivity live = open(LiveDownActivity.class, next);
        ((EditText) live.findViewById(R.id.et_url)).setText(MEDIA + "live.html");
        ((EditText) live.findViewById(R.id.title_edit)).setText("Rec");
        live.findViewById(R.id.btn_start).performClick();
        long all = fetch(MEDIA + "live/seg0.ts").length + fetch(MEDIA + "live/seg1.ts").length + fetch(MEDIA + "live/seg2.ts").length;
        File segments = downloaded(".Rec.mp4_0");
        waitFor("the three segments", () -> tsBytes(segments) == all);

        live.findViewById(R.id.btn_stop).performClick();
        waitFor("the merge", () -> "处理成功，相册中查看".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(clipMd5(), pictureMd5(downloaded("Rec.mp4")));
    }
}
