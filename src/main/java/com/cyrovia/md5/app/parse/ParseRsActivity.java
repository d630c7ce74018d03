/*
 * Shows parse results saved in ParseHistoryStore for one source link, 100 items per page, and lets
 * the user switch source with a spinner, filter by search, or delete history. currentUrl is the
 * shared state: loadResults fills it from the saved last link or the newest history entry, the
 * spinner replaces it, and loadPage and search read it. Initial loads, spinner changes and
 * searches query the store on the io scheduler, deliver on the main thread and are tied to the
 * activity lifecycle. setAdapterData builds a fresh adapter for each full load, and its item
 * clicks hand each link to a player or an external app by scheme.
 */
package com.cyrovia.md5.app.parse;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pellarex.baselib.util.SpUtil;
import core.app.main.data.store.ParseCache;
import core.app.main.data.store.ParseHistoryStore;
import com.cyrovia.player.VideoPlayer2;
import com.cyrovia.md5.util.ActivityUtil;
import com.cyrovia.md5.util.AppConstants;
import com.pellarex.baselib.util.ToastUtils;
import core.app.main.feature.parse.VideoParser;
import core.app.main.feature.parse.result.ResultItem;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.cyrovia.md5.APP;
import com.cyrovia.md5.R;
import com.cyrovia.md5.base.ToolbarActivity;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class ParseRsActivity extends ToolbarActivity {
    private RecyclerView recyclerView;
    private BaseQuickAdapter<ResultItem, BaseViewHolder> adapter;
    private SearchView searchView;
    /**
     * The source link whose results are shown; null until loadResults assigns it, and it stays
     * empty when neither preferences nor history hold a link.
     */
    private String currentUrl;
    /**
     * Last page fetched; reset to 1 on each full load and advanced only by the load-more listener.
     */
    private int page = 1;

    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    /**
     * Source links from ParseHistoryStore in the same order as the spinner labels, so a spinner
     * position indexes this list directly.
     */
    List<String> history = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_parse_rs);
        initToolbar();
        recyclerView = findViewById(R.id.rv_results);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        DividerItemDecoration itemDecor = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        itemDecor.setDrawable(getResources().getDrawable(R.drawable.divider, null));
        recyclerView.addItemDecoration(itemDecor);
        loadResults();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_search, menu);

        MenuItem searchItem = menu.findItem(R.id.action_search);
        searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        searchView.setQueryHint("名称/主演/导演");
        searchView.setIconified(true);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves the submit to SearchView's default handling;
                // onQueryTextChange has already searched the same text, so a submit runs the query
                // a second time.
                search(query);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Clearing the query reloads everything through loadResults, which also refetches
                // history and rebuilds the spinner; any other text searches on each keystroke.
                if (TextUtils.isEmpty(newText))
                    loadResults();
                else
                    search(newText);
                return true;
            }
        });
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The link is removed from both stores and the activity closes, so the list never has
            // to be refreshed after a delete. These deletes run on the main thread.
            case R.id.action_delete_item:
                new ParseHistoryStore().deleteByUrl(currentUrl);
                new ParseCache().deleteByUrl(currentUrl);
                finish();
                break;
            case R.id.action_clear_all:
                new ParseHistoryStore().clearAll();
                new ParseCache().clearAll();
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }


    private void loadResults() {
        // The saved last link is tried first; if it is still empty, the background task below
        // falls back to the first history entry before fetching page 1.
        if (TextUtils.isEmpty(currentUrl)) {
            currentUrl = ActivityUtil.normalizeUrl((String) SpUtil.get("last_parse_url", ""));
        }
        page = 1;
        // The results load and the history load are independent streams, so the list and the
        // spinner can arrive in either order.
        Observable.create((ObservableOnSubscribe<Object>) e -> {
                    if (TextUtils.isEmpty(currentUrl)) {
                        List<String> urls = new ParseHistoryStore().loadHistory();
                        if (urls.size() > 0)
                            currentUrl = urls.get(0);
                    }
                    List<ResultItem> rs = loadPage(page);
                    e.onNext(rs);
                    e.onComplete();
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .subscribe(rs -> {
                    setAdapterData((List<ResultItem>) rs);
                });

        Observable.create((ObservableOnSubscribe<Object>) e -> {
                    List<String> url = new ParseHistoryStore().loadHistory();
                    e.onNext(url);
                    e.onComplete();
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .subscribe(urls -> {
                    history.clear();
                    history.addAll((List<String>) urls);
                    setupSpinner();
                });
    }

    private void setupSpinner() {
        if (history == null) return;
        //Spinner down pull control
        Spinner spin = (Spinner) findViewById(R.id.spinner_cache);

        //Spinner Drop down elements
        List<String> items = new ArrayList<>();
        for (String s : history) {
            items.add(s.replaceAll("https?://", "").replaceAll("www.", "").replaceAll("/$", ""));
        }

        //Creating adapter for spinner
        final ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(this, R.layout.item_spinner, android.R.id.text1, items);

        //Drop down layout style
        dataAdapter.setDropDownViewResource(R.layout.item_spinner_dropdown);

        //attaching data adapter to spinner
        spin.setAdapter(dataAdapter);

        // The position comes from this activity's private preferences under "pos", defaulting to
        // 0; no code in this class writes that key.
        int pos = getPreferences(MODE_PRIVATE).getInt("pos", 0);
        spin.setSelection(pos);

        //Spinner on item selected listener
        spin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            // The spinner reports a selection once after the adapter and selection are set; this
            // flag swallows that first call, so the page loadResults already fetched is not loaded
            // twice. Each rebuild of the spinner installs a new listener, so the flag is fresh
            // every time.
            private boolean initial = true;

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position,
                                       long id) {
                if (initial) {
                    initial = false;
                    return;
                }
                page = 1;
                // currentUrl takes the history entry the shortened label stands for.
                currentUrl = history.get(position);
                Observable.create((ObservableOnSubscribe<Object>) e -> {
                            // page was just reset to 1, so a later load-more continues from page
                            // 2.
                            e.onNext(loadPage(1));
                            e.onComplete();
                        })
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .compose(bindToLifecycle())
                        .subscribe(rs -> {
                            setAdapterData((List<ResultItem>) rs);
                        });
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
    }

    private void setAdapterData(List<ResultItem> rs) {
        // A new adapter replaces the old one, so the click, empty-view and load-more wiring below
        // is redone on every full load; search instead reuses the existing adapter.
        adapter = new BaseQuickAdapter<ResultItem, BaseViewHolder>(android.R.layout.simple_list_item_1, rs) {
            @Override
            protected void convert(BaseViewHolder helper, ResultItem item) {
                helper.setText(android.R.id.text1, item.label);
            }
        };
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener((adapter1, view, position) -> {
            String url = adapter.getItem(position).getUrl();
            // Direct http or https links containing .mp4 or .m3u8, case-insensitive and free of
            // whitespace, quotes and '<', play in the built-in VideoPlayer2 with the item name as
            // title.
            if (url.matches("(?i)https?:((?![<'\"])\\S)+\\.((?i)mp4|m3u8)((?![<'\"])\\S)*")) {
                VideoPlayer2.play(APP.context, "" + adapter.getItem(position).getName(), url);
            } else if (url.matches("(?i)xfplay:.+")) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                    ToastUtils.show("请安装影音先锋");
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(AppConstants.PLAYER_DOWNLOAD_URL));
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (url.matches("(?i)(thunder|magnet):.+")) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                    ToastUtils.show("请安装迅雷");
                    String str = "market://details?id=com.xunlei.downloadprovider";
                    Uri uri = Uri.parse(str);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException ignored) {
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        adapter.setEmptyView(R.layout.empty_view, recyclerView);

        // Each request fetches the next page; exactly 100 items means more may follow, while fewer
        // or none ends loading. With 230 stored items, page 2 returns 100 and loading stays on,
        // and page 3 returns 30 and ends it.
        adapter.setOnLoadMoreListener(() -> {
            List<ResultItem> result = loadPage(++page);
            if (result != null && result.size() > 0) {
                adapter.addData(result);
                if (result.size() == 100)
                    adapter.loadMoreComplete();
                else {
                    adapter.loadMoreEnd();
                }
            } else {
                adapter.loadMoreEnd();
            }
        }, recyclerView);
    }

    private List<ResultItem> loadPage(int page) {
        // The page size of 100 here must match the 100 the load-more listener compares against.
        List<ResultItem> result = new ParseHistoryStore().queryPage(currentUrl, page, 100);
        // Strip text that the item names have in common
        if (result.size() > 6) {
            List<String> common = new VideoParser().findCommon(result);
            for (String com : common) {
                if (!TextUtils.isEmpty(com)) {
                    for (ResultItem key : result) {
                        key.setName(key.getName().replace(com, ""));
                    }
                    new ParseHistoryStore().removeKeyword(com);
                }
            }
        }
        return result;
    }

    private void search(String q) {
        Observable.create((ObservableOnSubscribe<Object>) e -> {
                    // Search queries the source shown (currentUrl), the one the spinner selected.
                    String url = currentUrl;
                    // The link is normalised with ActivityUtil before the query, whereas loadPage
                    // passes currentUrl as stored.
                    List<ResultItem> rs = new ParseHistoryStore().query(ActivityUtil.normalizeUrl(url), q);
                    e.onNext(rs);
                    e.onComplete();
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .subscribe(rs -> {
                    // Search results that arrive before the first load has built an adapter are
                    // dropped.
                    if (adapter == null) return;
                    adapter.setNewData((List<ResultItem>) rs);
                    if (((List<ResultItem>) rs).size() == 0) {
                        ToastUtils.show("搜索结果为空");
                    }
                    // Search returns one unpaged list, so load-more is turned off; the next full
                    // load builds a new adapter and registers load-more again.
                    adapter.setEnableLoadMore(false);
                });
    }

}
