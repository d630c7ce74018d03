package com.cyrovia.md5.md5tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.cyrovia.md5.R;
import com.cyrovia.md5.app.HistoryActivity;
import com.cyrovia.md5.app.md5.Md5Activity;
import com.cyrovia.md5.app.md5.Md5RsActivity;
import com.cyrovia.md5.app.vip.VipChecker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/** Md5Activity picks, Md5RsActivity shows and changes the MD5. */
@RunWith(RobolectricTestRunner.class)
public class Md5ToolsTest {
    private final File root = Environment.getExternalStorageDirectory();

    /** Md5Activity, the way HomeFragment's "md5" tile opens it. */
    static Md5Activity openMd5() {
        return Robolectric.buildActivity(Md5Activity.class).setup().get();
    }

    /** The result screen Md5Activity starts once the chooser has answered. */
    static Md5RsActivity result(Md5Activity md5, ShadowActivity.IntentForResult request, Intent answer) {
        shadowOf(md5).receiveResult(request.intent, Activity.RESULT_OK, answer);
        Intent next = shadowOf(md5).getNextStartedActivity();
        assertEquals(Md5RsActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(Md5RsActivity.class, next).setup().get();
    }

    private Md5RsActivity openFile(Md5Activity md5, File file) throws Exception {
        md5.findViewById(R.id.tv_select_any).performClick();
        ShadowActivity.IntentForResult request = shadowOf(md5).getNextStartedActivityForResult();
        assertEquals(166, request.requestCode);
        Md5RsActivity rs = result(md5, request, Screens.pick(request.intent, file.getName(), false));
        TextView label = rs.findViewById(R.id.tv_md5);
        Media.await(() -> label.getText().toString().contains(":"));
        return rs;
    }

    @Test
    public void showsThePickedFilesMd5AndCopiesIt() throws Exception {
        File video = Media.mp4(root, "a.mp4", 0);
        Md5RsActivity rs = openFile(openMd5(), video);
        assertTrue(((TextView) rs.findViewById(R.id.tv_path)).getText().toString().contains("a.mp4"));
        assertEquals("MD5值:\n" + Media.md5(video), ((TextView) rs.findViewById(R.id.tv_md5)).getText().toString());

        rs.findViewById(R.id.iv_copy_btn).performClick();
        ClipboardManager clipboard = (ClipboardManager) rs.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(Media.md5(video), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void aPickedMp3OpensInAnotherApp() throws Exception {
        File song = new File(root, "s.mp3");
        Files.write(song.toPath(), new byte[]{1, 2, 3});
        Md5RsActivity rs = openFile(openMd5(), song);
        rs.findViewById(R.id.btn_open).performClick();
        Intent open = shadowOf(rs).getNextStartedActivity();
        assertEquals("audio/mp3", open.getType());
        assertEquals("content", open.getData().getScheme());
    }

    @Test
    public void changesTheMd5WithThePlanChosenInTheMenu() throws Exception {
        File video = Media.mp4(root, "b.mp4", 0);
        String before = Media.md5(video);
        long length = video.length();
        Md5Activity md5 = openMd5();
        shadowOf(md5).clickMenuItem(R.id.action_change_plan);
        AlertDialog plans = (AlertDialog) ShadowDialog.getLatestDialog();
        plans.getListView().performItemClick(null, 2, 2); // 方案三: append zeros

        Md5RsActivity rs = openFile(md5, video);
        rs.findViewById(R.id.btn_modify).performClick();
        TextView after = rs.findViewById(R.id.tv_new_md5);
        Media.await(() -> after.getVisibility() == View.VISIBLE);

        String now = Media.md5(video);
        assertNotEquals(before, now);
        assertEquals("修改后MD5:\n" + now, after.getText().toString());
        assertEquals("修改前MD5:\n" + before, ((TextView) rs.findViewById(R.id.tv_md5)).getText().toString());
        assertTrue("plan 2 appends zeros", video.length() > length);
    }

    @Test
    public void defaultPlanRewritesTheHeaderTimesAndTheHistoryRevertsIt() throws Exception {
        File video = Media.mp4(root, "c.mp4", 0);
        String before = Media.md5(video);
        long length = video.length();
        Md5Activity md5 = openMd5();
        Md5RsActivity rs = openFile(md5, video);
        rs.findViewById(R.id.btn_modify).performClick();
        Media.await(() -> rs.findViewById(R.id.tv_new_md5).getVisibility() == View.VISIBLE);
        assertNotEquals(before, Media.md5(video));
        assertEquals(length, video.length());

        shadowOf(md5).clickMenuItem(R.id.action_history);
        Intent open = shadowOf(md5).getNextStartedActivity();
        HistoryActivity history = Robolectric.buildActivity(HistoryActivity.class, open).setup().get();
        RecyclerView list = history.findViewById(R.id.recycler_view);
        Media.await(() -> list.getAdapter() != null);
        Screens.row(list, 0).findViewById(R.id.btn_retract).performClick();
        Media.await(() -> "回退成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(before, Media.md5(video));
    }

    private Md5RsActivity openFolder(File dir) {
        Md5Activity md5 = openMd5();
        md5.findViewById(R.id.tv_select_dir).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult request = shadowOf(md5).getNextStartedActivityForResult();
        assertEquals(161, request.requestCode);
        return result(md5, request, Screens.pick(request.intent, dir.getName(), true));
    }

    @Test
    public void changesEveryVideoOfAFolderAndCountsTheFailures() throws Exception {
        File dir = new File(root, "batch");
        File one = Media.mp4(dir, "1.mp4", 0), two = Media.mp4(dir, "2.mp4", 0);
        String md5One = Media.md5(one), md5Two = Media.md5(two);
        new File(dir, "empty.mp4").createNewFile(); // nothing to change: counted as failed
        Md5RsActivity rs = openFolder(dir);

        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TextView desc = rs.findViewById(R.id.tv_desc);
        Media.await(() -> desc.getText().length() > 0);
        assertEquals("总共处理文件 3 个 \n其中处理成功 2 个 \n其中处理失败 1 个", desc.getText().toString());
        assertNotEquals(md5One, Media.md5(one));
        assertNotEquals(md5Two, Media.md5(two));
    }

    @Test
    public void theDailyBatchLimitOpensTheVipDialog() throws Exception {
        File dir = new File(root, "limit");
        File one = Media.mp4(dir, "1.mp4", 0);
        String before = Media.md5(one);
        for (int i = 0; i < VipChecker.FREE_USES; i++) new VipChecker().addUsage(1);
        openFolder(dir);

        AlertDialog vip = (AlertDialog) ShadowDialog.getLatestDialog();
        TextView message = vip.findViewById(android.R.id.message);
        assertEquals("免费次数已用完，开通VIP会员不限次数", message.getText().toString());
        assertEquals(before, Media.md5(one));
    }
}
