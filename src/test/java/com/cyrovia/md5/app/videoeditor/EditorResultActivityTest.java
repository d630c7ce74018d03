package com.cyrovia.md5.app.videoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.MimeTypeMap;

import com.cyrovia.md5.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

public class EditorResultActivityTest extends EditorTestBase {

    @Test
    public void showsSourceAndResultScansTheResultAndOpensATappedFile() throws Exception {
        File picture = picture("red.jpg", "red", "160x120");
        File video = video("out.mp4", "red", "red", 1);
        Intent extras = new Intent().putExtra("srcVideo", picture.getPath()).putExtra("rsVideo", video.getPath());
        EditorResultActivity a = open(EditorResultActivity.class, extras);

        assertEquals("原图位置:\n" + picture.getPath() + "...", EditorEnterActivityTest.text(a, R.id.srcVideo));
        assertEquals("处理后的视频:\n" + video.getPath(), EditorEnterActivityTest.text(a, R.id.rsVideo));
        assertEquals(View.GONE, a.findViewById(R.id.srcAudio).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.rsAudio).getVisibility());

        Application app = RuntimeEnvironment.getApplication();
        boolean scanned = false;
        for (Intent b : shadowOf(app).getBroadcastIntents()) {
            scanned |= Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(b.getAction()) && Uri.fromFile(video).equals(b.getData());
        }
        assertTrue(scanned);

        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("mp4", "video/mp4");
        a.findViewById(R.id.rsVideo).performClick();
        Intent view = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.fromFile(video), view.getData());
        assertEquals("video/mp4", view.getType());
    }
}
