package com.cyrovia.md5.m3u8;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.ListView;

import com.android.approval.file_choose.FileChooserActivity;
import com.cyrovia.md5.APP;
import com.cyrovia.md5.R;
import com.cyrovia.md5.app.m3u8.LocalM3u8Fragment;
import com.cyrovia.md5.app.m3u8.M3U8Activity;
import com.cyrovia.md5.util.DownloadPathUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/** A local m3u8 with its key, picked in the chooser, is decrypted, joined and converted into one video. */
public class LocalMergeTest extends DownloadTestBase {

    /** Taps the entries named in the chooser, one after another, and returns its result. */
    private static Intent pick(Intent chooserIntent, String... names) {
        FileChooserActivity chooser = Robolectric.buildActivity(FileChooserActivity.class, chooserIntent).setup().get();
        for (String name : names) {
            ListView list = (ListView) ((ViewGroup) chooser.findViewById(android.R.id.content)).getChildAt(0);
            for (int i = 0; i < list.getCount(); i++) {
                if (list.getItemAtPosition(i).toString().startsWith(name)) {
                    list.performItemClick(null, i, i);
                    break;
                }
            }
        }
        return shadowOf(chooser).getResultIntent();
    }

    @Test
    public void aPickedEncryptedPlaylistIsMergedIntoOneVideo() throws Exception {
        // An app's offline copy: AES-128 segments (IV 0) and the key beside the playlist.
        File dir = new File(Environment.getExternalStorageDirectory(), "offline");
        dir.mkdirs();
        Files.write(new File(dir, "source.mp4").toPath(), fetch(MEDIA + "files/clip.mp4"));
        Files.write(new File(dir, "k.key").toPath(), "0123456789abcdef".getBytes("ISO-8859-1"));
        Files.write(new File(dir, "k.info").toPath(), ("k.key\n" + new File(dir, "k.key") + "\n" + "00000000000000000000000000000000\n").getBytes());
        Process ffmpeg = new ProcessBuilder("ffmpeg", "-v", "error", "-i", "source.mp4", "-c", "copy", "-f", "hls", "-hls_time", "1",
                "-hls_list_size", "0", "-hls_key_info_file", "k.info", "index.m3u8").directory(dir).inheritIO().start();
        assertEquals(0, ffmpeg.waitFor());

        M3U8Activity screen = open(M3U8Activity.class, new Intent(APP.context, M3U8Activity.class));
        LocalM3u8Fragment local = page(screen, 3, LocalM3u8Fragment.class);
        local.rootView.findViewById(R.id.btn_open_choose).performClick();
        ShadowActivity.IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
        shadowOf(screen).receiveResult(request.intent, Activity.RESULT_OK, pick(request.intent, "offline", "index.m3u8"));
        idle();
        assertEquals(new File(dir, "index.m3u8").getPath(), local.pathText.getText().toString());

        local.rootView.findViewById(R.id.btn_mergerTs).performClick();
        waitFor("the merge", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("合并完成"));
        File[] made = new File(DownloadPathUtils.getDownloadDir()).listFiles((d, n) -> n.endsWith(".mp4"));
        assertEquals(1, made.length);
        assertEquals(pictureMd5(new File(dir, "source.mp4")), pictureMd5(made[0]));
    }
}
