package com.cyrovia.md5.parse;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import androidx.appcompat.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.cyrovia.md5.APP;
import com.cyrovia.md5.R;
import com.cyrovia.md5.app.ParseVideoActivity;
import com.cyrovia.md5.app.parse.CustomFragmentDialog;
import com.cyrovia.md5.app.hxad.RewardVideoActivity;
import com.cyrovia.md5.app.parse.PicFilterListActivity;
import com.cyrovia.md5.util.ad.PointsManager;
import com.cyrovia.md5.app.video.VideoActivity;
import com.cyrovia.xiutan.XtMainFragment;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;

@RunWith(RobolectricTestRunner.class)
public class LinkParseTest extends ParseTestBase {

    @Test
    public void pastedVideoLinkIsParsedPlayedAndDownloadedThenTheFileOpens() throws Exception {
        ParseVideoActivity activity = open("");
        activity.getSystemService(ClipboardManager.class)
                .setPrimaryClip(ClipData.newPlainText("", "看看 https://www.film.example/play/1.html 好看"));
        activity.findViewById(R.id.btn_paste).performClick();
        assertEquals("https://www.film.example/play/1.html", ((EditText) activity.findViewById(R.id.et_url)).getText().toString());
        activity.findViewById(R.id.iv_open).performClick();
        RecyclerView list = results(activity);
        assertEquals(2, list.getAdapter().getItemCount());

        clickInRow(list, 0, R.id.btn_play);
        Intent play = nextStarted(activity);
        assertEquals(VideoActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("https://media.example/film/1.mp4", play.getStringExtra("url"));

        clickInRow(list, 0, R.id.btn_download);
        dialogSaying("下载完成").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent open = nextStarted(activity).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("content", open.getData().getScheme());
        try (InputStream file = activity.getContentResolver().openInputStream(open.getData())) {
            assertArrayEquals(served("media.example/film/1.mp4"), file.readAllBytes());
        }

        ((TabLayout) activity.findViewById(R.id.tab_layout)).getTabAt(1).select();
        await(() -> activity.getSupportFragmentManager().findFragmentById(R.id.frame_container) instanceof XtMainFragment);
    }

    private ParseVideoActivity open(String link) {
        ParseVideoActivity activity = Robolectric.buildActivity(ParseVideoActivity.class).setup().get();
        type(activity, link);
        return activity;
    }

    private static void type(ParseVideoActivity activity, String text) {
        ((EditText) activity.findViewById(R.id.et_url)).setText(text);
    }

    private static RecyclerView results(ParseVideoActivity activity) {
        Fragment parse = activity.getSupportFragmentManager().findFragmentById(R.id.frame_container);
        CustomFragmentDialog d = await(() -> (CustomFragmentDialog) parse.getChildFragmentManager().findFragmentByTag("rs"));
        return d.getView().findViewById(R.id.rv_results);
    }

    @Test
    public void paidParseCostsAPointAndWithoutPointsOffersTheRewardVideoOrVip() {
        ParseVideoActivity activity = open("https://www.film.example/play/1.html");
        activity.findViewById(R.id.bt_parse).performClick();
        dialogSaying("此功能会员或使用观看广告的积分").getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertEquals(RewardVideoActivity.class.getName(), nextStarted(activity).getComponent().getClassName());

        setPoints(1);
        activity.findViewById(R.id.bt_parse).performClick();
        assertEquals(0, PointsManager.getPoints());
        assertEquals(2, results(activity).getAdapter().getItemCount());
    }

    @Test
    public void membersParseWithoutSpendingPoints() {
        setVip();
        setPoints(3);
        ParseVideoActivity activity = open("https://www.film.example/play/1.html");
        activity.findViewById(R.id.bt_parse).performClick();
        assertEquals(2, results(activity).getAdapter().getItemCount());
        assertEquals(3, PointsManager.getPoints());
    }

    @Test
    public void audioLinkListsTheAudioAndPicturesOpenThePictureList() {
        ParseVideoActivity activity = open("https://music.example/song/7");
        activity.findViewById(R.id.rb_audio).performClick();
        activity.findViewById(R.id.iv_open).performClick();
        RecyclerView list = results(activity);
        assertEquals(1, list.getAdapter().getItemCount());

        type(activity, "https://pics.example/album/3");
        activity.findViewById(R.id.rb_pic).performClick();
        activity.findViewById(R.id.iv_open).performClick();
        Intent pics = nextStarted(activity);
        assertEquals(PicFilterListActivity.class.getName(), pics.getComponent().getClassName());
        assertEquals("示例相册", pics.getStringExtra("title"));
        assertEquals("https://img.example/p/160x120.png", pics.getStringArrayListExtra("list").get(1));
    }

    @Test
    public void emptyOrInvalidLinksAndPagesWithoutVideoAreTold() {
        ParseVideoActivity activity = open("");
        activity.findViewById(R.id.iv_open).performClick();
        assertEquals("客官，请粘贴或输入一个包含视频的网页链接", ShadowToast.getTextOfLatestToast());
        type(activity, "www.film.example/play/1.html");
        assertEquals(false, activity.findViewById(R.id.bt_parse).isEnabled());
        activity.findViewById(R.id.iv_open).performClick();
        assertEquals("客官，链接不合法哦", ShadowToast.getTextOfLatestToast());
        type(activity, "https://www.film.example/nothing.html");
        assertEquals(true, activity.findViewById(R.id.bt_parse).isEnabled());
        activity.findViewById(R.id.iv_open).performClick();
        await(() -> "获取链接失败".equals(ShadowToast.getTextOfLatestToast()));
    }

    private static void setPoints(int points) {
        APP.context.getSharedPreferences(PointsManager.PREFS, 0).edit().putInt(PointsManager.KEY_POINTS, points).commit();
    }
}
