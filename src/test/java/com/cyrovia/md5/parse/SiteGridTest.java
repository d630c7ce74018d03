package com.cyrovia.md5.parse;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cyrovia.md5.R;
import com.cyrovia.md5.app.parse.IqiyiActivity;
import com.cyrovia.md5.app.parse.MediaWebActivity;
import com.cyrovia.md5.app.parse.CustomFragmentDialog;
import com.pellarex.baselib.util.SpUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SiteGridTest extends ParseTestBase {

    private static RecyclerView grid(IqiyiActivity activity) {
        return await(() -> {
            RecyclerView rv = activity.findViewById(R.id.recyclerView);
            return rv != null && rv.getAdapter() != null ? rv : null;
        });
    }

    @Test
    public void storedSitesFillTheGridAndATapOpensThePageWhereItsFilmIsParsed() {
        SpUtil.put("mainSite", "[{\"name\":\"示例影院\",\"linkurl\":\"https://www.film.example/play/1.html\",\"picurl\":\"https://img.example/p/48x48.png\"},"
                + "{\"name\":\"另一站\",\"linkurl\":\"https://other.example/\",\"picurl\":\"\"}]");
        IqiyiActivity activity = Robolectric.buildActivity(IqiyiActivity.class).setup().get();
        RecyclerView grid = grid(activity);
        assertEquals(2, grid.getAdapter().getItemCount());
        clickInRow(grid, 0, 0);
        Intent page = nextStarted(activity);
        assertEquals(MediaWebActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("示例影院", page.getStringExtra("title"));
        assertEquals("https://www.film.example/play/1.html", page.getStringExtra("url"));

        MediaWebActivity web = Robolectric.buildActivity(MediaWebActivity.class, page).setup().get();
        assertEquals("示例影院", web.getTitle().toString());
        web.findViewById(R.id.btn_parse).performClick();
        CustomFragmentDialog results = await(() -> (CustomFragmentDialog) web.getSupportFragmentManager().findFragmentByTag("rs"));
        assertEquals(2, ((RecyclerView) results.getView().findViewById(R.id.rv_results)).getAdapter().getItemCount());
        // the results are titled by the page shown, not by the app
        assertEquals(web.webView.getTitle(), ((TextView) results.getView().findViewById(R.id.tv_title)).getText().toString());
    }

    @Test
    public void withoutAStoredListTheBundledFilmSitesShow() {
        SpUtil.put("mainSite", "[]");
        assertEquals(4, grid(Robolectric.buildActivity(IqiyiActivity.class).setup().get()).getAdapter().getItemCount());
    }
}
