package com.cyrovia.md5.app.videoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;

import com.cyrovia.md5.R;
import com.cyrovia.standin.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

/** The Dashboard's wedding and baby buttons: pictures to a video with the downloaded music joined to it. */
public class WedTest extends EditorTestBase {
    private StandInServer server;

    @Before
    public void startServer() throws Exception {
        server = StandInServer.start(0);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void babyPicturesBecomeAVideoWithTheBabyMusic() throws Exception {
        WedActivity a = open(WedActivity.class, new Intent().putExtra("type", "baby").putExtra("title", "宝宝成长相册"));
        for (int i = 0; i < 600 && !a.audioPath.endsWith("baby.mp3"); i++) {
            idle();
            Thread.sleep(50);
        }
        File music = a.getExternalFilesDir(Environment.DIRECTORY_MUSIC);
        long part = new File(music, "wa1").length();
        assertTrue(part > 10 * 1024);
        assertTrue("each part once", new File(music, "wa2").length() == part && new File(music, "wa3").length() == part);
        assertEquals(3 * part, new File(a.audioPath).length());

        a.findViewById(R.id.selectImg).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        ArrayList<String> paths = new ArrayList<>();
        for (String c : Arrays.asList("red", "green", "blue")) {
            paths.add(picture(c + ".jpg", c, "160x120").getPath());
        }
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("extra_result_selection_path", paths));
        ((EditText) a.findViewById(R.id.durationEt)).setText("3");

        Intent result = assertResult(run(a, R.id.handleBtn));
        assertEquals(a.audioPath, result.getStringExtra("srcAudio"));
        String rs = result.getStringExtra("rsVideo");
        assertEquals("aac", probe(rs, "a:0", "stream=codec_name"));
        assertEquals(3.0, Double.parseDouble(probe(rs, "v:0", "stream=duration")), 0.3);
        assertTrue(isBlue(pixel(rs, 2.5, 80, 60)));
    }
}
