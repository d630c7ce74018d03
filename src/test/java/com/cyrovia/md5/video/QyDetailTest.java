package com.cyrovia.md5.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cyrovia.md5.R;
import com.cyrovia.md5.app.video.QyDetailAdActivity;
import com.cyrovia.video.model.entity.BajieBean;
import com.cyrovia.video.fragment.MainSiteParseFrag;
import com.cyrovia.video.model.entity.DetailSerieEntity;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

public class QyDetailTest extends VideoTests {

    /** The intent the lists and the search send: the detail action, the bean, maybe the episodes. */
    static QyDetailAdActivity open(BajieBean bean, ArrayList<DetailSerieEntity> episodes) {
        Intent intent = new Intent("com.cyrovia.video.iqiyi.detail").setPackage(RuntimeEnvironment.getApplication().getPackageName());
        intent.putExtra("entity", bean);
        if (episodes != null) {
            intent.putExtra("videoinfos", episodes);
        }
        assertEquals(QyDetailAdActivity.class.getName(),
                RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0).activityInfo.name);
        return Robolectric.buildActivity(QyDetailAdActivity.class, intent).setup().get();
    }

    static BajieBean bean(String cid, String id, String name, String server) {
        BajieBean bean = new BajieBean();
        bean.setVod_cid(cid);
        bean.setVod_id(id);
        bean.setVod_name(name);
        bean.setVod_server(server);
        bean.setVod_continu("更新至65集");
        return bean;
    }

    @Test
    public void seriesShowsPagesOfThirtyAndAnEpisodePlaysThroughTheParseDialog() {
        QyDetailAdActivity activity = open(bean("2", "201", "长安十二时辰", "iqiyi"), null);
        RecyclerView list = activity.findViewById(R.id.series_list);
        TabLayout tabs = activity.findViewById(R.id.tab_layout);
        waitFor(() -> tabs.getTabCount() == 3);
        assertEquals(30, count(list));
        assertEquals("61-65", tabs.getTabAt(2).getText().toString());
        tabs.getTabAt(2).select();
        waitFor(() -> count(list) == 5);

        tap(list, 1, 0);
        Intent player = playerStarted(activity, "https://media.example/video/201_62.m3u8");
        assertEquals("长安十二时辰 第62集", player.getStringExtra("title"));
    }

    @Test
    public void varietyShowsTheIssuesOfTwoYearsOnTabs() {
        BajieBean bean = bean("6", "601", "周末歌会", "iqiyi");
        bean.setVod_year("2024");
        QyDetailAdActivity activity = open(bean, null);
        RecyclerView list = activity.findViewById(R.id.series_list);
        TabLayout tabs = activity.findViewById(R.id.tab_layout);
        waitFor(() -> tabs.getTabCount() == 2);
        assertEquals("2023", tabs.getTabAt(1).getText().toString());
        assertEquals(2, count(list));
        tabs.getTabAt(1).select();
        waitFor(() -> count(list) == 1);
    }

    @Test
    public void aQqShowFoundWithTwoEpisodesGetsTheRestFromItsCoverPage() {
        BajieBean bean = bean("2", "701", "江湖夜雨", "qq");
        bean.setVod_total(4);
        ArrayList<DetailSerieEntity> first = new ArrayList<>();
        first.add(new DetailSerieEntity("1", "https://v.qq.com/x/cover/c701/q7a.html", null));
        first.add(new DetailSerieEntity("2", "https://v.qq.com/x/cover/c701/q7b.html", null));
        QyDetailAdActivity activity = open(bean, first);
        RecyclerView list = activity.findViewById(R.id.series_list);
        waitFor(() -> count(list) == 4);
        tap(list, 3, 0);
        playerStarted(activity, "https://media.example/video/701_4.m3u8");
    }

    @Test
    public void aFilmPlaysFromItsButtonAndAnUnknownPageSaysTheParseFailed() {
        BajieBean bean = bean("1", "101", "星海归途", "iqiyi");
        bean.setVod_url("https://www.iqiyi.com/v_101.html");
        QyDetailAdActivity activity = open(bean, null);
        assertEquals(View.GONE, activity.findViewById(R.id.series_list).getVisibility());
        activity.findViewById(R.id.play_button).performClick();
        playerStarted(activity, "https://media.example/video/101_1.m3u8");

        bean.setVod_url("https://www.iqiyi.com/v_999.html");
        activity = open(bean, null);
        activity.findViewById(R.id.play_button).performClick();
        QyDetailAdActivity shown = activity;
        waitFor(() -> {
            MainSiteParseFrag dialog = (MainSiteParseFrag) shown.getSupportFragmentManager().findFragmentByTag("parse_video");
            return dialog != null && dialog.getView() != null && "解析失败".equals(
                    ((TextView) dialog.getView().findViewById(R.id.parse_status)).getText().toString());
        });
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
