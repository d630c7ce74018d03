package com.cyrovia.md5.app.videoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.cyrovia.md5.APP;
import com.cyrovia.md5.R;
import com.cyrovia.md5.util.DownloadPathUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

/** The home screen's "onekey" tile: trim, crop, bitrate, flip, sound, for one video or many; VIP only. */
public class OneKeyTest extends EditorTestBase {

    /** Opens the screen as the home tile does and picks the videos through its first dialog. */
    static OneKeyDoneActivity openWith(File... videos) {
        OneKeyDoneActivity a = open(OneKeyDoneActivity.class, new Intent());
        ListView choices = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        choices.performItemClick(choices, videos.length > 1 ? 1 : 0, 0);
        Intent picker = shadowOf(a).getNextStartedActivity();
        ArrayList<String> paths = new ArrayList<>();
        for (File v : videos) paths.add(v.getPath());
        shadowOf(a).receiveResult(picker, Activity.RESULT_OK, new Intent().putStringArrayListExtra("extra_result_selection_path", paths));
        return a;
    }

    /** Only tests set VIP: the state the licence check would store. */
    static void setVip() {
        APP.context.getSharedPreferences("vip", Context.MODE_PRIVATE).edit()
                .putLong("end_time", System.currentTimeMillis() + 86_400_000L).commit();
    }

    static void set(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Waits until the download folder holds n files and the last one has stopped growing. */
    static void waitForOutputs(int n) throws InterruptedException {
        File dir = new File(DownloadPathUtils.getDownloadDir());
        long size = -1;
        for (int i = 0; i < 300; i++) {
            Thread.sleep(200);
            File[] files = dir.listFiles();
            if (files != null && files.length == n) {
                Arrays.sort(files);
                if (files[n - 1].length() > 0 && files[n - 1].length() == size) return;
                size = files[n - 1].length();
            }
        }
        throw new AssertionError("no outputs");
    }

    @Test
    public void batchIsTrimmedCroppedAndFlippedAndTheResultOpensOnce() throws Exception {
        setVip();
        OneKeyDoneActivity a = openWith(video("a.mp4", "red", "blue", 6), video("b.mp4", "red", "blue", 6));
        assertEquals("选择了2个视频", ((TextView) a.findViewById(R.id.tv_result)).getText().toString());
        set(a, R.id.start_ratio, "1");      // seconds cut at the start and at the end
        set(a, R.id.bitrate_scale, "2");
        set(a, R.id.volume_scale, "40");    // pixels taken off width and height
        ((CheckBox) a.findViewById(R.id.keep_audio)).setChecked(false);

        a.findViewById(R.id.primary).performClick();
        // The main thread stays busy until both videos are done: progress and results queue up.
        waitForOutputs(2);
        idle();
        Intent result = assertResult(shadowOf(a).getNextStartedActivity());
        assertNull("the result screen opens once", shadowOf(a).getNextStartedActivity());
        assertEquals("处理结果2/2", result.getStringExtra("batchInfo"));
        String rs = result.getStringExtra("rsVideo");
        assertEquals(4.0, duration(rs), 0.3);
        assertEquals("120", probe(rs, "v:0", "stream=width"));
        assertEquals("80", probe(rs, "v:0", "stream=height"));
        assertEquals("", probe(rs, "a", "stream=codec_name"));
        assertTrue("flipped", isBlue(pixel(rs, 1, 10, 40)));
        assertTrue(isRed(pixel(rs, 1, 110, 40)));
    }

    @Test
    public void withoutVipTheGateHolds() throws Exception {
        OneKeyDoneActivity a = openWith(video("a.mp4", "red", "blue", 2));
        a.findViewById(R.id.vipCrop).performClick();
        assertEquals("此功能需要会员", ShadowToast.getTextOfLatestToast());
        a.findViewById(R.id.primary).performClick();
        Dialog gate = ShadowDialog.getLatestDialog();
        assertTrue(gate.isShowing());
        assertEquals("购买", ((AlertDialog) gate).getButton(Dialog.BUTTON_POSITIVE).getText().toString());
        idle();
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void brightnessOutsideMinusOneToOneIsRefused() throws Exception {
        setVip();
        OneKeyDoneActivity a = openWith(video("a.mp4", "red", "blue", 2));
        ((CheckBox) a.findViewById(R.id.brightness_check)).setChecked(true);
        set(a, R.id.brightness, "2");
        assertNull(run(a, R.id.primary));
        assertEquals("亮度取值范围为-1到1", ShadowToast.getTextOfLatestToast());
        set(a, R.id.brightness, "");
        assertNull(run(a, R.id.primary));
        assertEquals("亮度取值范围为-1到1", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aFailedRunOrLastFileIsNotShownAsAResult() throws Exception {
        setVip();
        File good = video("a.mp4", "red", "blue", 2);
        OneKeyDoneActivity a = openWith(good);
        set(a, R.id.volume_scale, "400"); // wider than the video
        assertNull(run(a, R.id.primary));
        assertEquals("处理失败,换个文件试试", ShadowToast.getTextOfLatestToast());

        File notAVideo = new File(good.getParent(), "b.mp4");
        Files.write(notAVideo.toPath(), "text".getBytes());
        Intent result = assertResult(run(openWith(good, notAVideo), R.id.primary));
        assertEquals("处理结果1/2", result.getStringExtra("batchInfo"));
        assertNull(result.getStringExtra("rsVideo"));
    }
}
