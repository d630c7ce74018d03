package com.cyrovia.md5.app.videoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.cyrovia.md5.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;

/** Many pictures to a video, one picture to a video. */
public class ImgToVideoTest extends EditorTestBase {

    /** Opens the pictures-to-video screen and answers its picker with pictures of these colours. */
    private NImg2VideoActivity pick(String... colours) throws Exception {
        NImg2VideoActivity a = open(NImg2VideoActivity.class, fromList(R.string.some_img2video));
        a.findViewById(R.id.selectImg).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent picker = shadowOf(a).getNextStartedActivity();
        assertEquals("com.zhihu.matisse.MatisseActivity", picker.getComponent().getClassName());
        ArrayList<String> paths = new ArrayList<>();
        for (String c : colours) {
            paths.add(picture(c + ".jpg", c, "160x120").getPath());
        }
        shadowOf(a).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("extra_result_selection_path", paths));
        return a;
    }

    @Test
    public void picturesFollowEachOtherOverTheTotalTime() throws Exception {
        NImg2VideoActivity a = pick("red", "green", "blue");
        EditText total = a.findViewById(R.id.durationEt);
        assertEquals("3", total.getText().toString());
        total.setText("6");
        Intent result = assertResult(run(a, R.id.handleBtn));
        assertTrue(result.getStringExtra("srcVideo").endsWith("red.jpg"));
        String rs = result.getStringExtra("rsVideo");
        assertEquals(6.0, duration(rs), 0.3);
        assertTrue(isRed(pixel(rs, 1, 80, 60)));
        assertTrue(isBlue(pixel(rs, 5, 80, 60)));
        // Two pictures share the total time too.
        a = pick("red", "blue");
        ((EditText) a.findViewById(R.id.durationEt)).setText("5");
        rs = assertResult(run(a, R.id.handleBtn)).getStringExtra("rsVideo");
        assertEquals(5.0, duration(rs), 0.3);
        assertTrue(isBlue(pixel(rs, 4, 80, 60)));
    }

    @Test
    public void zeroTotalTimeIsRefused() throws Exception {
        NImg2VideoActivity a = pick("red", "green", "blue");
        ((EditText) a.findViewById(R.id.durationEt)).setText("0");
        assertNull(run(a, R.id.handleBtn));
        assertEquals("时长不可为0", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void onePictureLastsTheEnteredSeconds() throws Exception {
        SingleImg2VideoActivity a = open(SingleImg2VideoActivity.class, fromList(R.string.single_img2video));
        pick(a, R.id.selectImg, picture("blue.jpg", "blue", "160x120"));
        EditText seconds = a.findViewById(R.id.xEt);
        assertEquals("3", seconds.getText().toString());
        seconds.setText("2");
        String rs = assertResult(run(a, R.id.handleBtn)).getStringExtra("rsVideo");
        assertEquals(2.0, duration(rs), 0.2);
        assertTrue(isBlue(pixel(rs, 1, 80, 60)));
    }
}
