package com.cyrovia.md5.parse;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.cyrovia.md5.R;
import com.cyrovia.md5.app.ParseVideoActivity;
import com.cyrovia.md5.app.parse.CustomFragmentDialog;
import com.cyrovia.player.VideoPlayer2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class LinkParseTest extends ParseTestBase {

    @Test
    public void pastedVideoLinkIsParsedPlayedAndDownloadedThenTheFileOpens() throws Exception {
        ParseVideoActivity activity = Robolectric.buildActivity(ParseVideoActivity.class).setup().get();
        activity.getSystemService(ClipboardManager.class)
                .setPrimaryClip(ClipData.newPlainText("", "看看 https://www.film.example/play/1.html 好看"));
        activity.findViewById(R.id.btn_paste).performClick();
        assertEquals("https://www.film.example/play/1.html", ((EditText) activity.findViewById(R.id.et_url)).getText().toString());
        activity.findViewById(R.id.iv_open).performClick();

        Fragment parse = activity.getSupportFragmentManager().findFragmentById(R.id.frame_container);
        CustomFragmentDialog results = await(() -> (CustomFragmentDialog) parse.getChildFragmentManager().findFragmentByTag("rs"));
        RecyclerView list = results.getView().findViewById(R.id.rv_results);
        assertEquals(2, list.getAdapter().getItemCount());

        clickInRow(list, 0, R.id.btn_play);
        Intent play = nextStarted(activity);
        assertEquals(VideoPlayer2.PLAYER, play.getComponent().getClassName());
        assertEquals("https://media.example/film/1.mp4", play.getStringExtra("url"));

        clickInRow(list, 0, R.id.btn_download);
        dialogSaying("下载完成").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent open = nextStarted(activity).getParcelableExtra(Intent.EXTRA_INTENT);
        File file = new File(Uri.parse(open.getDataString()).getPath());
        assertArrayEquals(served("media.example/film/1.mp4"), Files.readAllBytes(file.toPath()));
    }
}
