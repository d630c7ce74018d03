package com.cyrovia.md5.video;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;

import com.cyrovia.md5.R;
import com.cyrovia.md5.app.video.CommonDetailActivity;
import com.cyrovia.md5.app.video.ListEntity;
import com.cyrovia.standin.StandInServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class CommonDetailTest extends VideoTests {

    /** What a plugin search result sends when tapped: the entity, its link and title, the plugin's rules. */
    static CommonDetailActivity open(String link, String title) {
        ListEntity entity = new ListEntity();
        entity.setLink(link);
        entity.setTitle(title);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommonDetailActivity.class)
                .putExtra("entity", entity).putExtra("url", link).putExtra("title", title)
                .putExtra("argsJson", StandInServer.data("video").get("plugin").toString());
        return Robolectric.buildActivity(CommonDetailActivity.class, intent).setup().get();
    }

    static String text(CommonDetailActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void thePluginRulesFillTheDetailAndAnEpisodePlays() {
        String link = "https://film.example/detail/201.html";
        CommonDetailActivity activity = open(link, "长安十二时辰");
        GridView grid = activity.findViewById(R.id.explosive);
        waitFor(() -> grid.getAdapter() != null);
        assertEquals("导演：曹导", text(activity, R.id.director));
        assertEquals("主演：钱五,孙六", text(activity, R.id.actor));
        assertEquals("一日之内守长安。", text(activity, R.id.plot));
        assertEquals(65, grid.getAdapter().getCount());
        assertEquals("3", grid.getAdapter().getItem(2));

        grid.performItemClick(null, 2, 2);
        playerStarted(activity, "https://media.example/video/201_3.m3u8");
        assertEquals(2, activity.getPreferences(Context.MODE_PRIVATE).getInt(link, 0));
    }

    @Test
    public void aPageThatIsGoneKeepsThePlaceholders() {
        CommonDetailActivity activity = open("https://film.example/detail/999.html", "没有的片");
        GridView grid = activity.findViewById(R.id.explosive);
        waitFor(() -> grid.getAdapter() != null);
        assertEquals("未知", text(activity, R.id.director));
        assertEquals(0, grid.getAdapter().getCount());
    }
}
