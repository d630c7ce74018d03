/*
 * Shows short-video parse results from the static ParseShortVideoActivity.rsData array in a
 * two-column grid, and lets the user preview one item or download all of them. handleIntent copies
 * the array's JSON objects into items, the same list the adapter displays. Each object is read for
 * "desc", "cover" and "playAddr". A tap opens CustomFragmentDialog for that item's play address.
 * The menu action hands every play address to DownloadService through its static pendingUrls and
 * then starts the service.
 */
package com.cyrovia.md5.app.parse.shortvideo;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.bumptech.glide.Glide;
import com.pellarex.baselib.util.ToastUtils;
import com.pellarex.baselib.mvp.FragmentPresenter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.pellarex.baselib.base.BaseMvpActivity;
import com.cyrovia.md5.APP;
import com.cyrovia.md5.R;
import com.cyrovia.md5.app.parse.CustomFragmentDialog;
import com.cyrovia.md5.app.parse.down.DownloadService;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class BatchRsActivity extends BaseMvpActivity {
    public RecyclerView recyclerView;
    public BaseQuickAdapter<JSONObject, BaseViewHolder> adapter;
    /**
     * Backing list of the adapter, filled in handleIntent.
     */
    public List<JSONObject> items = new ArrayList<>();

    private void initToolbar() {
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
    }

    @Override
    public void initListener() {
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter baseAdapter, View view, int position) {

                // optString returns "" for a missing key, so an item without playAddr passes an
                // empty URL to the dialog.
                String playAddr = adapter.getItem(position).optString("playAddr");
                String desc = adapter.getItem(position).optString("desc");

                // The dialog takes a "list" argument, so the single address goes in a one-element
                // list; isAudio false marks the item as video.
                CustomFragmentDialog d = new CustomFragmentDialog();
                Bundle b = new Bundle();
                ArrayList<String> list = new ArrayList<>();
                list.add(playAddr);
                b.putStringArrayList("list", list);
                b.putString("title", desc);
                b.putBoolean("isAudio", false);
                d.setArguments(b);
                d.show(getSupportFragmentManager(), "rs");

            }
        });
    }

    @Override
    public void initView() {
        initToolbar();
        setTitle("解析结果");
        recyclerView = findViewById(R.id.rv);
        // The two columns are stacked independently, so covers of different heights pack without
        // gaps.
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);

        recyclerView.setLayoutManager(layoutManager);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        // A transparent drawable used as the divider only adds spacing between rows.
        dividerItemDecoration.setDrawable(getResources().getDrawable(R.drawable.d_transparent_10dp, null));
        recyclerView.addItemDecoration(dividerItemDecoration);

        adapter = new BaseQuickAdapter<JSONObject, BaseViewHolder>(R.layout.item_grid, items) {
            @Override
            public void convert(BaseViewHolder helper, JSONObject item) {
                // A row that fails to bind is only logged, and the rest of the grid still shows.
                try {
                    String desc = item.optString("desc");
                    String cover = item.optString("cover");
                    helper.setText(R.id.text, desc);
                    ImageView bg = helper.getView(R.id.bg);
                    // Loading with the application context means the image request is not tied to
                    // this activity's lifecycle.
                    Glide.with(APP.context)
                            .load(cover)

                            .centerCrop()
                            .into(bg);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        recyclerView.setAdapter(adapter);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_batch_rs;
    }

    @Override
    public void initData() {

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.context_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        super.onOptionsItemSelected(item);
        int i = item.getItemId();
        if (i == R.id.all_download) {

            // Asks for confirmation, showing the item count, before any download starts.
            final AlertDialog.Builder builder = new AlertDialog.Builder(this)
                    .setMessage("要下载全部" + adapter.getItemCount() + "个作品吗？");

            builder.setPositiveButton("下载", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {


                    // Each item adds one entry, and one without playAddr adds "".
                    ArrayList<String> urls = new ArrayList<>();
                    for (JSONObject item : items) {
                        String playAddr = item.optString("playAddr");

                        urls.add(playAddr);
                    }
                    // Must be assigned before the service starts, because onStartCommand reads it
                    // from there.
                    DownloadService.pendingUrls = urls;
                    Intent i = new Intent(BatchRsActivity.this, DownloadService.class);
                    // From API 26 the service is started with startForegroundService;
                    // DownloadService then calls startForeground itself.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        startForegroundService(i);
                    } else {
                        startService(i);
                    }
                }
            })
                    .setNegativeButton("取消", null)

                    .show();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public FragmentPresenter createPresenter() {
        // No presenter is used by this screen.
        return null;
    }

    @Override
    public void handleIntent(Intent intent) {
        try {
            // This is the parse screen's static result. When it is null the grid stays empty. A
            // bad element stops the copy at that point and keeps the items already added.
            JSONArray arrs = ParseShortVideoActivity.rsData;
            if (arrs != null) {
                ToastUtils.show(arrs.length() + "个作品");
                for (int i = 0; i < arrs.length(); i++) {
                    items.add(arrs.getJSONObject(i));
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
