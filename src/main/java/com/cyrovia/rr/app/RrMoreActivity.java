/*
 * Lists every title of one section passed in from the home feed, as a three-column grid, and opens
 * the detail screen for a tapped title. handleIntent reads the section's JSON array and heading
 * from the intent, initView creates the grid and an empty adapter, and initData turns the array
 * into ListEntity rows for that adapter. initData and initListener both use the adapter, so they
 * need initView to have run first.
 */
package com.cyrovia.rr.app;

import android.content.Intent;
import android.graphics.Color;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pellarex.baselib.mvp.FragmentPresenter;
import com.pellarex.baselib.util.DensityUtil;
import com.cyrovia.md5.R;

import com.pellarex.baselib.base.BaseMvpActivity;
import com.pellarex.baselib.utils.GridItemDecoration;
import com.cyrovia.rr.adapter.MoreFilmAdapter;
import com.cyrovia.md5.app.video.ListEntity;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class RrMoreActivity extends BaseMvpActivity {

    public RecyclerView recyclerView;
    public MoreFilmAdapter adapter;
    public String title;
    /**
     * A JSON array of series objects, as serialized by the header click in RrHomeFragment.
     */
    public String json;

    @Override
    public void handleIntent(Intent intent) {
        json = intent.getStringExtra("json");
        title = intent.getStringExtra("title");
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_rr_more;
    }

    @Override
    public void initData() {
        try {
            // Any parse failure, including a missing "json" extra, is caught below, and the
            // adapter keeps its empty list.
            JSONArray array = new JSONArray(json);
            List<ListEntity> objects = new LinkedList<>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = array.getJSONObject(i);
                ListEntity mEntity = new ListEntity();
                mEntity.setThumb(obj.optString("coverUrl"));
                mEntity.setTitle(obj.optString("title"));
                // The score goes into the tag field and the dramaId into the link field, and the
                // click handler later reads the link back as the detail id.
                mEntity.setTag(obj.optString("score"));
                mEntity.setLink(obj.optString("dramaId"));
                objects.add(mEntity);

            }
            adapter.setNewData(objects);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void initListener() {
        //adapter click
        adapter.setOnItemClickListener((quickAdapter, view, position) -> {
            // Builds the same id, title and cover JSON that the home feed sends to
            // RrAppDetailActivity, so both screens open the detail view the same way.
            ListEntity entity = (ListEntity) quickAdapter.getItem(position);
            title = entity.getTitle();
            try {
                JSONObject json = new JSONObject();
                json.put("id", entity.getLink());
                json.put("title", title);
                json.put("cover", entity.getThumb());

                Intent intent = new Intent(this, RrAppDetailActivity.class);
                intent.putExtra("json", json.toString());
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    @Override
    public void initView() {
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setBackgroundColor(Color.WHITE);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 3);
        recyclerView.setLayoutManager(gridLayoutManager);
        //添加自定义分割线
        int s6 = DensityUtil.dp2px(this, 6);
        GridItemDecoration.Builder builder = new GridItemDecoration.Builder(this);
        builder.setColorResource(android.R.color.transparent);
        builder.setSpacing(s6, s6);
        builder.setEdgeSpacing(s6);
        builder.setShowLastLine(false);
        builder.setIncludeEdge(true);
        GridItemDecoration decoration = builder.build();
        recyclerView.addItemDecoration(decoration);
        adapter = new MoreFilmAdapter(new LinkedList<>());
        recyclerView.setAdapter(adapter);

    }

    @Override
    public boolean isEventBusEnabled() {
        return false;
    }

    @Override
    public FragmentPresenter createPresenter() {
        return null;
    }


}
