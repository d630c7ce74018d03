/*
 * Lists the browsing history kept by HistoryDao and lets the user reopen, delete or clear entries.
 * The adapter created in initView wraps the records field, initData appends the stored entries to
 * it and refreshes, and initListener attaches the row handlers. Because both of those use adapter,
 * initView must come first. Selecting a row returns its "url" with RESULT_OK and finishes.
 */
package com.cyrovia.xiutan;

import android.content.Intent;
import android.graphics.Color;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cyrovia.md5.R;
import com.app.core.db.CollectDao;
import com.app.core.db.HistoryDao;
import com.app.core.db.Record;
import com.pellarex.baselib.mvp.FragmentPresenter;
import com.pellarex.baselib.rx.LifecycleUtils;
import com.pellarex.baselib.util.DensityUtil;
import com.pellarex.baselib.util.TimeUtils;
import com.pellarex.baselib.util.ToastUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.pellarex.baselib.base.BaseMvpActivity;
import com.pellarex.baselib.utils.LinearItemDecoration;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;

import java.util.ArrayList;
import java.util.List;

public class XtHistoryActivity extends BaseMvpActivity {

    public RecyclerView recyclerView;
    public BaseQuickAdapter<Record, BaseViewHolder> adapter;
    /**
     * This is shared with the adapter as its data list, so additions here and removals through the
     * adapter stay in step, and listener positions index it directly.
     */
    public ArrayList<Record> records = new ArrayList<>();

    @Override
    public int getLayoutId() {
        return R.layout.activity_record_list;
    }

    @Override
    public void handleIntent(Intent intent) {

    }

    @Override
    public void initData() {
        // The history query runs in the emitter and adds to records without clearing them first.
        // It completes without emitting anything, so only the completion callback does work.
        Observable.create((ObservableOnSubscribe<Object>) emitter -> {
            HistoryDao db = new HistoryDao(getApplicationContext());
            List<Record> list = db.query(500);
            records.addAll(list);
            emitter.onComplete();
        }).compose(LifecycleUtils.bindLifecycle(this))
                .doOnComplete(() -> {
                    // The adapter was not told about the new rows, so it must redraw everything
                    // once loading finishes.
                    adapter.notifyDataSetChanged();
                })
                .subscribe();
    }

    @Override
    public FragmentPresenter createPresenter() {
        return null;
    }

    @Override
    public void initListener() {
        // The position is fixed when the row is long-pressed. On OK the entry is removed from
        // HistoryDao by its URL, then from the adapter and therefore from records.
        adapter.setOnItemLongClickListener((baseAdapter, view, position) -> {
            new AlertDialog.Builder(this)
                    .setTitle("提示")
                    .setMessage("确定要删除这条记录吗？")
                    .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                        HistoryDao db = new HistoryDao(getApplicationContext());
                        db.delete(records.get(position).getUrl());
                        ToastUtils.show("已删除");
                        baseAdapter.remove(position);
                    })
                    .setNegativeButton(android.R.string.cancel, null)
                    .show();
            return true;
        });
        adapter.setOnItemClickListener((baseAdapter, view, position) -> {
            // The launching Intent itself carries the result back, with any extras it already had.
            setResult(RESULT_OK, getIntent().putExtra("url", adapter.getItem(position).getUrl()));
            finish();
        });
    }

    @Override
    public void initView() {
        setTitle("浏览记录");
        recyclerView = findViewById(R.id.recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        // Adds an 8dp-inset light gray divider between rows and after the last one.
        float size = DensityUtil.dp2px(this, 8);
        LinearItemDecoration.Builder builder = new LinearItemDecoration.Builder(this);
        builder.setPadding(size);
        builder.setHeight(1.0F);
        builder.setColor(Color.LTGRAY);
        builder.setShowLastLine(true);
        recyclerView.addItemDecoration(builder.build());
        adapter = new BaseQuickAdapter<Record, BaseViewHolder>(R.layout.item_record, records) {

            @Override
            public void convert(BaseViewHolder helper, Record item) {
                String title = item.getTitle();
                long time = item.getTime();
                ((TextView) helper.getView(R.id.tv_title)).setText(title);
                helper.setText(R.id.tv_time, TimeUtils.format(time));
            }
        };
        recyclerView.setAdapter(adapter);
        // The empty layout stays visible while records has no items, including before the query
        // completes.
        adapter.setEmptyView(R.layout.view_empty, recyclerView);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_record, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        // Confirming wipes all history and closes the screen rather than reloading the list. No
        // result is set, so the caller receives no "url".
        if (item.getItemId() == R.id.action_clear) {
            new AlertDialog.Builder(this)
                    .setTitle("提示")
                    .setMessage("确定要清空记录吗？")
                    .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                        HistoryDao db = new HistoryDao(getApplicationContext());
                        db.clear();
                        ToastUtils.show("已清空");
                        finish();
                    })
                    .setNegativeButton(android.R.string.cancel, null)
                    .show();
        }
        // Returns true for every menu item, not only the clear action.
        return true;
    }
}
