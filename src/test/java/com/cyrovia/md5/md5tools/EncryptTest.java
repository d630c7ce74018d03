package com.cyrovia.md5.md5tools;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.cyrovia.md5.R;
import com.cyrovia.md5.app.EncryptActivity;
import com.cyrovia.md5.app.EncryptListActivity;
import com.cyrovia.md5.model.dao.EncryptDao;
import com.cyrovia.md5.model.dao.entity.EncryptEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** EncryptActivity (the dashboard's tile opens it) and its list. */
@RunWith(RobolectricTestRunner.class)
public class EncryptTest {
    private final File root = Environment.getExternalStorageDirectory();

    /** Runs a chooser request of activity to the file named name. */
    private static void answer(Activity activity, int requestCode, String name) {
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(requestCode, request.requestCode);
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, Screens.pick(request.intent, name, false));
    }

    private EncryptActivity encrypt(File video) throws Exception {
        EncryptActivity activity = Robolectric.buildActivity(EncryptActivity.class).setup().get();
        activity.findViewById(R.id.encryptBtn).performClick();
        Screens.choose(2); // 从文件管理器选择
        answer(activity, 162, video.getName());
        File md = new File(video.getPath() + ".md");
        Media.await(md::exists);
        Media.await(() -> Screens.dialog() != null && Screens.dialog().isShowing()
                && ((TextView) Screens.dialog().findViewById(android.R.id.message)).getText().toString().startsWith("处理完毕"));
        return activity;
    }

    @Test
    public void encryptsAVideoAndDecryptsItBack() throws Exception {
        File video = Media.mp4(root, "e.mp4", 0);
        byte[] original = Files.readAllBytes(video.toPath());
        EncryptActivity activity = encrypt(video);

        File md = new File(video.getPath() + ".md");
        assertFalse(video.exists());
        assertNotEquals(new String(original, "ISO-8859-1"), new String(Files.readAllBytes(md.toPath()), "ISO-8859-1"));
        List<EncryptEntity> records = new EncryptDao().query(10);
        assertEquals(1, records.size());
        assertEquals(md.getPath(), records.get(0).getPath());
        assertEquals("e.mp4", records.get(0).getTitle());
        assertTrue(new File(String.valueOf(records.get(0).getThumb())).length() > 2);

        activity.findViewById(R.id.unencryptBtn).performClick();
        Media.await(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        answer(activity, 102, md.getName());
        assertArrayEquals(original, Files.readAllBytes(video.toPath()));
        assertFalse(md.exists());
    }

    /** Videos encrypted through EncryptActivity. */
    private List<File> encrypted(String... names) throws Exception {
        List<File> files = new ArrayList<>();
        for (String name : names) {
            File video = Media.mp4(root, name, 0);
            files.add(video);
            encrypt(video);
        }
        return files;
    }

    private static EncryptListActivity openList() {
        EncryptListActivity list = Robolectric.buildActivity(EncryptListActivity.class).setup().get();
        RecyclerView rv = list.findViewById(R.id.recyclerView);
        try {
            Media.await(() -> rv.getAdapter().getItemCount() > 0);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        return list;
    }

    @Test
    public void theListDecryptsPlaysDeletesAndShowsPaths() throws Exception {
        List<File> files = encrypted("p.mp4", "q.mp4", "r.mp4");
        EncryptListActivity list = openList();
        RecyclerView rv = list.findViewById(R.id.recyclerView);
        assertEquals(3, rv.getAdapter().getItemCount()); // newest first: r, q, p

        Screens.row(rv, 0).performClick();
        Screens.choose(3); // 显示文件位置
        assertEquals(files.get(2).getPath() + ".md", ((TextView) Screens.dialog().findViewById(android.R.id.message)).getText().toString());

        Screens.row(rv, 0).performClick();
        Screens.choose(2); // 删除
        assertFalse(new File(files.get(2).getPath() + ".md").exists());

        Screens.row(rv, 0).performClick();
        Screens.choose(1); // 解密并播放
        assertTrue(files.get(1).exists());
        Intent play = shadowOf(list).getNextStartedActivity();
        assertEquals(Uri.fromFile(files.get(1)), play.getData());

        Screens.row(rv, 0).performClick();
        Screens.choose(0); // 解密
        assertTrue(files.get(0).exists());
        assertEquals(0, rv.getAdapter().getItemCount());
        assertEquals(0, new EncryptDao().query(10).size());
    }

    @Test
    public void theMenuDecryptsAllOrDeletesAll() throws Exception {
        List<File> files = encrypted("s.mp4", "t.mp4");
        EncryptListActivity list = openList();
        shadowOf(list).clickMenuItem(R.id.action_unencrypt_all);
        Media.await(list::isFinishing);
        assertTrue(files.get(0).exists() && files.get(1).exists());
        assertEquals(0, new EncryptDao().query(10).size());

        encrypted("u.mp4");
        EncryptListActivity again = openList();
        shadowOf(again).clickMenuItem(R.id.action_del_all);
        Screens.press(AlertDialog.BUTTON_NEGATIVE); // 确认
        Media.await(again::isFinishing);
        assertFalse(new File(root, "u.mp4.md").exists());
        assertEquals(0, new EncryptDao().query(10).size());
    }
}
