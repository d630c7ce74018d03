/*
 * Shows a three-column grid of films decoded from a JSON array passed in the intent, and opens the
 * parse dialog for a tapped film. handleIntent stores the raw JSON and title, and initView builds
 * the grid with an empty adapter. initData then fills the adapter and initListener handles taps;
 * both depend on the filmAdapter created in initView.
 */
package com.cyrovia.md5.app.video;

import android.content.Intent;
import android.graphics.Color;
import android.view.Menu;
import android.view.MenuItem;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pellarex.baselib.mvp.FragmentPresenter;
import com.pellarex.baselib.util.DensityUtil;
import com.cyrovia.md5.util.AppConstants;

import com.pellarex.baselib.base.BaseMvpActivity;
import com.pellarex.baselib.utils.GridItemDecoration;
import com.cyrovia.md5.R;
import com.cyrovia.md5.app.video.adapter.MoreFilmAdapter;
import com.cyrovia.video.fragment.MainSiteParseFrag;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MoreFilmActivity extends BaseMvpActivity {

    public String filmJson;
    public RecyclerView recyclerView;
    public MoreFilmAdapter filmAdapter;
    public String pageTitle;

    @Override
    public void handleIntent(Intent intent) {
        // A missing or malformed extra makes the JSONArray constructor in initData throw; that
        // exception is caught there and the grid stays empty.
        filmJson = intent.getStringExtra("json");
        pageTitle = intent.getStringExtra("title");
    }

    @Override
    public void initView() {
        recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setBackgroundColor(Color.WHITE);
        GridLayoutManager mgr = new GridLayoutManager(this, 3);
        recyclerView.setLayoutManager(mgr);

        // The same 6dp value is used for the gaps between cells and for the outer edges, with a
        // transparent divider colour.
        int d = DensityUtil.dp2px(this, 6.0F);
        GridItemDecoration itemDecoration = new GridItemDecoration.Builder(this)
                .setColorResource(android.R.color.transparent)
                .setSpacing(d, d)
                .setEdgeSpacing(d)
                .setShowLastLine(false)
                .setIncludeEdge(true)
                .build();
        recyclerView.addItemDecoration(itemDecoration);

        filmAdapter = new MoreFilmAdapter(new LinkedList<>());
        recyclerView.setAdapter(filmAdapter);
    }

    @Override
    public void initData() {
        try {
            JSONArray films = new JSONArray(filmJson);
            List<ListEntity> entities = new LinkedList<>();
            for (int i = 0; i < films.length(); i++) {
                JSONObject obj = films.getJSONObject(i);
                ListEntity entity = new ListEntity();
                String thumb = obj.optString("thumb");
                if (thumb != null && thumb.startsWith("//")) {
                    thumb = "https:" + thumb;
                }
                entity.setThumb(thumb);
                entity.setTitle(obj.optString("title"));
                entity.setTag(obj.optString("tag"));
                String link = obj.optString("link");
                if (link != null && link.startsWith("//")) {
                    link = "https:" + link;
                }
                entity.setLink(link);
                entities.add(entity);
            }
            // The adapter is filled once, after the loop, so an exception on any entry means none
            // of the films are shown.
            filmAdapter.setNewData(entities);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void initListener() {
        filmAdapter.setOnItemClickListener((adapter, view, position) -> {
            ListEntity entity = filmAdapter.getItem(position);
            // pageTitle is overwritten with the tapped film's title and passed to the parse
            // dialog.
            pageTitle = entity.getTitle();
            MainSiteParseFrag.newInstance(entity.getLink(), AppConstants.PARSE_TYPE, pageTitle)
                    .show(getSupportFragmentManager(), "parse");
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_more_film;
    }

    @Override
    public FragmentPresenter createPresenter() {
        return null;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.base, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Only the search item is handled here; every other menu id falls through to the default
        // handling.
        if (id == R.id.action_search) {
            startActivity(new Intent(this, SearchActivity.class));
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
