/*
 * Parses a user-given link through ParseDyFragment, then pages through the resulting URL and shows
 * every video in a two-column grid for preview or batch download. handleIntent stores the "url"
 * extra, initData shows the parse dialog with it, and a ParseResultEvent received in showPage
 * supplies the URL that loadPage walks. loadPage calls nextPage repeatedly. Each call fetches one
 * JSON page, appends items tagged with "cover" and "playAddr", and records max_cursor, which is
 * then written into the URL for the next request. Pull-to-refresh repeats the load from the last
 * parsed URL, and the download menu hands play addresses to DownloadService.pendingUrls.
 */
package com.cyrovia.md5.app.parse.shortvideo;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.cyrovia.md5.util.HttpUtil;
import com.pellarex.baselib.util.ToastUtils;
import core.app.main.data.event.ParseResultEvent;

import com.pellarex.baselib.net.BaseObserver;
import com.pellarex.baselib.mvp.FragmentPresenter;
import com.pellarex.baselib.rx.LifecycleUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.pellarex.baselib.base.BaseMvpActivity;
import com.cyrovia.md5.APP;
import com.cyrovia.md5.R;
import com.cyrovia.md5.app.parse.CustomFragmentDialog;
import com.cyrovia.md5.app.parse.down.DownloadService;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

public class BatchRsDyActivity extends BaseMvpActivity {
    public RecyclerView recyclerView;
    /**
     * Comes from the "url" extra. It is passed to the parse dialog.
     */
    public String url;
    /**
     * The last URL received in showPage. It is null until then, and while null pull-to-refresh
     * only stops the spinner.
     */
    private String parsedUrl;
    /**
     * nextPage sets this when a request or its JSON fails; loadPage checks it after the loop to
     * end with an error instead of completion.
     */
    private boolean pageFailed;
    public BaseQuickAdapter<JSONObject, BaseViewHolder> adapter;
    public List<JSONObject> items = new ArrayList<>();
    /**
     * Also serves as the loading indicator while loadPage runs.
     */
    public SwipeRefreshLayout refreshLayout;

    private void initToolbar() {
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
    }

    @Override
    public void initData() {
        // The parse dialog opens at start with the URL stored in handleIntent.
        ParseDyFragment frag = new ParseDyFragment();
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        frag.setArguments(bundle);
        frag.show(getSupportFragmentManager(), "parse_video");
    }

    @Override
    public void initListener() {
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter baseAdapter, View view, int position) {

                // The item's play address goes as a one-element "list" and its description as
                // "title"; a missing key gives "".
                String playAddr = adapter.getItem(position).optString("playAddr");
                String desc = adapter.getItem(position).optString("desc");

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
        setTitle("解析");
        refreshLayout = findViewById(R.id.raw);
        refreshLayout.setColorSchemeResources(android.R.color.holo_red_light, android.R.color.holo_orange_light, android.R.color.holo_green_light);

        refreshLayout.setOnRefreshListener(() -> {

            // Reloads from the URL that was last parsed, replacing the current items.
            if (parsedUrl == null) {
                refreshLayout.setRefreshing(false);
                return;
            }
            // items is the adapter's backing list, so clearing it and notifying empties the grid
            // before the reload.
            items.clear();
            adapter.notifyDataSetChanged();
            loadPage(parsedUrl);
        });

        recyclerView = findViewById(R.id.rv);
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);

        recyclerView.setLayoutManager(layoutManager);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        dividerItemDecoration.setDrawable(getResources().getDrawable(R.drawable.d_transparent_10dp, null));
        recyclerView.addItemDecoration(dividerItemDecoration);

        // This adapter is backed by items, and loadPage appends to it through addData.
        adapter = new BaseQuickAdapter<JSONObject, BaseViewHolder>(R.layout.item_grid, items) {
            @Override
            public void convert(BaseViewHolder helper, JSONObject item) {
                try {
                    String desc = item.optString("desc");
                    String cover = item.optString("cover");
                    helper.setText(R.id.text, desc);
                    ImageView bg = helper.getView(R.id.bg);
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
        return R.layout.activity_batch_rs_dy;
    }

    /**
     * Holds max_cursor from the last page read; loadPage writes it into currentUrl for the next
     * request.
     */
    public long maxCursor;
    public int page = 1;
    /**
     * URL of the next page request; it is rewritten after each page.
     */
    public String currentUrl;

    /**
     * Loads one page into {@code items}, stores its max_cursor and returns whether more pages follow.
     */
    public boolean nextPage(List<JSONObject> items, String url) {
        // Reset on each call, so only this page's outcome sets it. The items parameter is
        // loadPage's per-page list, not the field shown in the grid.
        pageFailed = false;
        try {

            String s = HttpUtil.get(url, true);

            JSONObject o = new JSONObject(s);
            // A failed request or a missing aweme_list reaches the catch, marks the page as
            // failed and ends paging. An item lacking video data is skipped.
            maxCursor = o.optLong("max_cursor");
            JSONArray arr = o.optJSONArray("aweme_list");
            for (int i = 0; i < arr.length(); i++) {
                JSONObject item = arr.getJSONObject(i);
                String cover;
                String playAddr;
                try {
                    JSONObject video = item.optJSONObject("video");
                    // Takes the first entry of each url_list. The added "cover" and "playAddr"
                    // keys are what the adapter and the download list read.
                    cover = video.getJSONObject("cover").getJSONArray("url_list").getString(0);
                    playAddr = video.getJSONObject("play_addr").getJSONArray("url_list").getString(0);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    continue;
                }


                item.put("cover", cover);
                item.put("playAddr", playAddr);
                items.add(item);
            }
            // A missing has_more reads as false and ends paging.
            return o.optBoolean("has_more");
        } catch (Exception e) {
            e.printStackTrace();
            pageFailed = true;
        }
        return false;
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

            final AlertDialog.Builder builder = new AlertDialog.Builder(this)
                    .setMessage("要下载全部" + adapter.getItemCount() + "个作品吗？");

            builder.setPositiveButton("下载", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {


                    ArrayList<String> urls = new ArrayList<>();
                    for (JSONObject item : items) {
                        String playAddr = item.optString("playAddr");

                        urls.add(playAddr);
                    }
                    DownloadService.pendingUrls = urls;
                    Intent i = new Intent(BatchRsDyActivity.this, DownloadService.class);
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
        return null;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void showPage(ParseResultEvent e) {
        // An empty URL from the parse step counts as a failed parse, and nothing is loaded.
        if (TextUtils.isEmpty(e.url)) {
            ToastUtils.show("解析失败");
        } else {
            // Stored so pull-to-refresh can repeat this load.
            parsedUrl = e.url;
            loadPage(e.url);
        }
    }

    @Override
    public boolean isEventBusEnabled() {
        return true;
    }

    public final void loadPage(String url) {
        // Paging starts from the given URL, and the max_cursor value already in it is the first
        // cursor sent.
        this.currentUrl = url;
        refreshLayout.setRefreshing(true);
        Observable.create(new ObservableOnSubscribe<List<JSONObject>>() {
            @Override
            public void subscribe(ObservableEmitter<List<JSONObject>> emitter) throws Exception {

                // fetch page after page, moving max_cursor forward, until no more pages follow
                List<JSONObject> items = new ArrayList<>();
                // Each loop turn emits one page and moves the cursor forward. For example, with
                // maxCursor 1700, "...&max_cursor=0&count=20" becomes
                // "...&max_cursor=1700&count=20". The URL must contain max_cursor= followed by
                // digits, or the same URL is requested again.
                while (nextPage(items, currentUrl)) {
                    emitter.onNext(items);

                    page++;
                    items = new ArrayList<>();
                    currentUrl = currentUrl.replaceFirst("max_cursor=\\d+", "max_cursor=" + maxCursor);
                }
                // Sends the last page if any items were added.
                if (!items.isEmpty()) {
                    emitter.onNext(items);
                }
                // Pages read before a failure have already been emitted, so they stay in the grid
                // when the failure toast shows.
                if (pageFailed) {
                    emitter.onError(new Exception("page load failed"));
                    return;
                }
                emitter.onComplete();
            }
        }).compose(LifecycleUtils.bindLifecycle(this)).subscribe(new BaseObserver<List<JSONObject>>(null) {
            @Override
            public void onComplete() {
                super.onComplete();
                // Reports the adapter's total, which after a refresh counts only the reloaded
                // items.
                ToastUtils.show("已全部加载完毕，共" + BatchRsDyActivity.this.adapter.getData().size() + "条数据");

                BatchRsDyActivity.this.refreshLayout.setRefreshing(false);
            }

            @Override
            public void onError(Throwable t) {
                super.onError(t);
                ToastUtils.show("加载失败");
                BatchRsDyActivity.this.refreshLayout.setRefreshing(false);
            }

            @Override
            public void onSuccess(List<JSONObject> items) {
                // Each emitted page is appended to the grid in the order it arrives.
                BatchRsDyActivity.this.adapter.addData(items);
            }
        });
    }

    @Override
    public void handleIntent(Intent intent) {
        try {
            // Stored for initData.
            url = intent.getStringExtra("url");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
