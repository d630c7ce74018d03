package com.cyrovia.md5.parse;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Environment;
import android.view.Menu;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.cyrovia.md5.R;
import com.cyrovia.md5.app.parse.DeepParseActivity;
import com.cyrovia.md5.app.parse.ParseRsActivity;
import com.cyrovia.md5.app.parse.XiguaActivity;
import com.cyrovia.md5.app.video.VideoActivity;

import core.app.main.data.store.ParseHistoryStore;
import core.app.main.feature.parse.result.ResultItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class XiguaAndDeepParseTest extends ParseTestBase {

    @Test
    public void xiguaVideoDownloadsForMembersOnly() throws Exception {
        Intent intent = new Intent().putExtra("url", "https://www.ixigua.com/6900000000000000001");
        XiguaActivity activity = Robolectric.buildActivity(XiguaActivity.class, intent).setup().get();
        activity.parseButton.performClick();
        dialogSaying("您还不是VIP会员");

        setVip();
        activity.parseButton.performClick();
        File movie = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), "1.mp4");
        await(() -> "下载完成，图库里查看".equals(ShadowToast.getTextOfLatestToast()));
        assertArrayEquals(served("media.example/xigua/1.mp4"), Files.readAllBytes(movie.toPath()));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void deepParseReadsTheSiteAndItsResultsArePagedSearchedPlayedAndDeleted() {
        DeepParseActivity deep = Robolectric.buildActivity(DeepParseActivity.class).setup().get();
        ((EditText) deep.findViewById(R.id.et_url)).setText("spider.example");
        deep.findViewById(R.id.btn_start).performClick();
        assertEquals("客官，链接不合法哦", ShadowToast.getTextOfLatestToast());
        ((EditText) deep.findViewById(R.id.et_url)).setText("去看 https://spider.example/ 吧");
        deep.findViewById(R.id.btn_start).performClick();
        Intent open = nextStarted(deep);
        assertEquals(ParseRsActivity.class.getName(), open.getComponent().getClassName());

        ParseRsActivity rs = Robolectric.buildActivity(ParseRsActivity.class, open).setup().get();
        RecyclerView list = rs.findViewById(R.id.rv_results);
        Spinner sources = rs.findViewById(R.id.spinner_cache);
        List<ResultItem> items = await(() -> sources.getSelectedItem() != null && list.getAdapter() != null
                ? ((BaseQuickAdapter<ResultItem, ?>) list.getAdapter()).getData() : null);
        assertEquals(7, items.size());
        assertEquals("第01集", items.get(0).label);
        assertEquals("thunder", items.get(6).getUrl().substring(0, 7));
        assertEquals("spider.example", sources.getSelectedItem());

        clickInRow(list, 2, 0);
        Intent play = nextStarted(rs);
        assertEquals(VideoActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("https://media.example/s/03.mp4", play.getStringExtra("url"));

        Menu menu = new MenuBuilder(rs);
        rs.onCreateOptionsMenu(menu);
        SearchView search = (SearchView) menu.findItem(R.id.action_search).getActionView();
        search.setQuery("05", true);
        await(() -> list.getAdapter().getItemCount() == 1);

        rs.onOptionsItemSelected(new RoboMenuItem(R.id.action_delete_item));
        assertTrue(rs.isFinishing());
        assertTrue(new ParseHistoryStore().loadHistory().isEmpty());
    }
}
