package com.cyrovia.md5.app.videoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.cyrovia.md5.R;
import com.cyrovia.md5.app.videoeditor.fragment.InsightTwoFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;

/** The editor-frame tools and the converters, each from its own screen. */
public class FrameToolsTest extends EditorTestBase {

    /** Answers the media picker the screen (or its tool) opened with the files. */
    static void pickMedia(Activity a, File... files) {
        idle();
        ArrayList<String> paths = new ArrayList<>();
        for (File f : files) paths.add(f.getPath());
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("extra_result_selection_path", paths));
    }

    static Intent frame(int hintId) {
        return new Intent().putExtra("info", new DemoInfo(hintId, hintId, true, false));
    }

    @Test
    public void insightLaysTheMirroredPictureOverTheVideoAndOpensTheTwoVideoTool() throws Exception {
        VideoEditorFrameActivity a = open(VideoEditorFrameActivity.class, frame(R.string.hint_insight));
        pickMedia(a, video("a.mp4", "red", "blue", 1));
        String rs = assertResult(run(a, R.id.button)).getStringExtra("rsVideo");
        for (int x : new int[]{20, 140}) {
            int[] rgb = pixel(rs, 0.5, x, 60);
            assertTrue("red and blue, half each", rgb[0] > 90 && rgb[0] < 170 && rgb[2] > 90 && rgb[2] < 170);
        }

        a.findViewById(R.id.twoButton).performClick();
        VideoEditorFrameActivity two = open(VideoEditorFrameActivity.class, shadowOf(a).getNextStartedActivity());
        assertTrue(two.getSupportFragmentManager().findFragmentById(R.id.cl_container) instanceof InsightTwoFragment);
        assertEquals(two.getString(R.string.hint_insight2), two.getTitle().toString());
    }

    static void touch(View v, int action, float x, float y) {
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    @Test
    public void cropFrameCutsTheRectangleMarkedOverTheVideo() throws Exception {
        CutFrameActivity a = open(CutFrameActivity.class, new Intent());
        pickMedia(a, video("a.mp4", "red", "blue", 1));
        Intent mark = shadowOf(a).getNextStartedActivity();
        assertEquals(160, mark.getIntExtra("vWidth", 0));
        assertEquals(120, mark.getIntExtra("vHeight", 0));

        SelectCutRectActivity m = open(SelectCutRectActivity.class, mark);
        View view = m.findViewById(R.id.markSizeView);
        float s = m.scaleRate;
        touch(view, MotionEvent.ACTION_DOWN, 40 * s, m.offsetY + 30 * s);
        touch(view, MotionEvent.ACTION_MOVE, 100 * s, m.offsetY + 60 * s);
        touch(view, MotionEvent.ACTION_UP, 120 * s, m.offsetY + 90 * s);
        assertTrue(m.isFinishing());
        shadowOf(a).receiveResult(mark, Activity.RESULT_OK, shadowOf(m).getResultIntent());

        EditText width = a.findViewById(R.id.et_duration);
        assertEquals("80", width.getText().toString());
        width.setText("130");
        a.findViewById(R.id.btn_submit).performClick();
        assertEquals("裁剪宽度超过视频宽度", ShadowToast.getTextOfLatestToast());
        width.setText("80");
        String rs = assertResult(run(a, R.id.btn_submit)).getStringExtra("rsVideo");
        assertEquals("80", probe(rs, "v:0", "stream=width"));
        assertEquals("60", probe(rs, "v:0", "stream=height"));
        assertTrue(isRed(pixel(rs, 0.5, 20, 30)));
        assertTrue(isBlue(pixel(rs, 0.5, 60, 30)));
    }

    @Test
    public void mp4BecomesTsFromTheSaveButtonShownAfterThePick() throws Exception {
        Mp4ToTsActivity a = open(Mp4ToTsActivity.class, frame(R.string.demo_id_cutvideo));
        a.findViewById(R.id.selectBtn).performClick();
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(video("a.mp4", "red", "blue", 2))));
        assertEquals(View.VISIBLE, a.findViewById(R.id.btnSaveLayout).getVisibility());
        String rs = assertResult(run(a, R.id.btnSave)).getStringExtra("rsVideo");
        assertTrue(rs.endsWith(".ts"));
        assertEquals("mpegts", new String(exec("ffprobe", "-v", "error", "-show_entries", "format=format_name",
                "-of", "default=nw=1:nk=1", rs)).trim());
        assertEquals(2.0, duration(rs), 0.3);
    }

    @Test
    public void aPickedPictureBecomesTheVideosCover() throws Exception {
        File video = video("a.mp4", "red", "blue", 1);
        ModifyCoverActivity a = open(ModifyCoverActivity.class, frame(R.string.cover_save));
        pickMedia(a, video);
        waitUntil(() -> "当前视频没有封面".equals(ShadowToast.getTextOfLatestToast()));
        a.findViewById(R.id.vSelectCover).performClick();
        pickMedia(a, picture("cover.png", "green", "64x48"));
        waitUntil(() -> a.frameBitmap != null);
        a.findViewById(R.id.btnSave).performClick();
        waitUntil(() -> "修改成功，去图库查看吧".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("1", probe(video.getPath(), "v:1", "stream_disposition=attached_pic"));
        assertEquals("64", probe(video.getPath(), "v:1", "stream=width"));
    }

    static void waitUntil(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1800 && !done.getAsBoolean(); i++) {
            idle();
            Thread.sleep(50);
        }
        assertTrue(done.getAsBoolean());
    }
}
