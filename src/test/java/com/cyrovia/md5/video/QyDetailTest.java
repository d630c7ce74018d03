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
}
