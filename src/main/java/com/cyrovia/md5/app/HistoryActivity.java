/*
 * Shows up to 1000 stored file records and lets the user roll back the change a record describes.
 * FileValidator.queryRecords loads the records on an io thread, and setupAdapter binds each one
 * with its file name, size, thumbnail and, for 13-digit timestamps, a date, offering the retract
 * button only when "value1" is non-empty. A retract tap runs rollback, which picks a
 * FileTool.revert overload by the record's "type"; on success removeHistory deletes the stored
 * record and strips value1 and value2 from the row so its button hides.
 */
package com.cyrovia.md5.app;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.cyrovia.md5.util.FileValidator;
import com.cyrovia.md5.util.FileDownloader;
import com.pellarex.baselib.util.ToastUtils;
import core.app.main.FileTool;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.cyrovia.md5.R;
import com.cyrovia.md5.app.videoeditor.BaseActivity;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class HistoryActivity extends BaseActivity
{
    public RecyclerView recyclerView;
    public BaseQuickAdapter<JSONObject, BaseViewHolder> adapter;
    /**
     * Only used inside convert, which the adapter calls on the main thread.
     */
    public final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_out_history);

        recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        DividerItemDecoration itemDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        Drawable drawable = getResources().getDrawable(R.drawable.shape_divider, null);
        itemDecoration.setDrawable(drawable);
        recyclerView.addItemDecoration(itemDecoration);

        // The query for at most 1000 records runs on io and the result arrives on the main
        // thread.
        Observable.<List<JSONObject>>create(e -> {
            FileValidator validator = new FileValidator();
            List<JSONObject> list = validator.queryRecords(1000);
            e.onNext(list);
            e.onComplete();
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .subscribe((List<JSONObject> list) -> {
                    setupAdapter(list);
                }, Throwable::printStackTrace);

    }

    public final void setupAdapter(final List<JSONObject> list)
    {
        adapter = new BaseQuickAdapter<JSONObject, BaseViewHolder>(R.layout.item_out_fileinfo, list) {
            @Override
            public void convert(BaseViewHolder helper, JSONObject item) {
                String path = item.optString("path");
                File file = new File(path);
                // Rows whose file no longer exists skip every binding step below.
                helper.addOnClickListener(new int[]{R.id.btn_retract});
                if (file.exists()) {
                    String time=item.optString("time");
                    // Only millisecond timestamps are shown as a date
                    if (time.matches("\\d{13}")) {
                        helper.setText(R.id.txt_outdate,dateFormat.format(new Date(Long.valueOf(time))));
                    }
                    helper.setText(R.id.txt_filename, file.getName())
                            .setText(R.id.txt_size, FileDownloader.formatSize(file.length()));
                    ImageView imageView = (ImageView) helper.getView(R.id.icon);
                    Glide.with(mContext).load(file).centerCrop().into(imageView);
                    // Nothing left to roll back
                    if (TextUtils.isEmpty(item.optString("value1"))) {
                        // setGone's second argument is visibility: false hides the button and true
                        // shows it.
                        helper.setGone(R.id.btn_retract, false);
                    } else {
                        helper.setGone(R.id.btn_retract, true);
                    }
                }
            }
        };
        recyclerView.setAdapter(adapter);
        // btn_retract is the only child view registered in convert, so every child click here is a
        // rollback request.
        adapter.setOnItemChildClickListener((adapter, view, position) -> {
            JSONObject item=this.adapter.getItem(position);
            rollback(item, position);
        });
        // item_none_data is shown when the list is empty.
        adapter.setEmptyView(R.layout.item_none_data, recyclerView);
    }

    public final void rollback(final JSONObject item, final int position)
    {
        Observable.<Boolean>create(e -> {
            try {
                int type = item.optInt("type");
                String value1 = item.optString("value1");
                String filePath= item.optString("path");
                File file = new File(filePath);
                boolean result;
                // Type 1 treats value1 as a start time in milliseconds and value2 as an optional
                // end time, defaulting to now; type 2 parses value1 as an int; any other type
                // parses it as a long. An empty or non-numeric value1 throws and is reported as
                // false below.
                if (type == 1) {
                    String value2 = item.optString("value2", "");
                    Date startDate=new Date(Long.valueOf(value1));
                    Date endDate=new Date();
                    // With value2 "" or missing the match fails and endDate stays at the current
                    // time.
                    if (value2.matches("\\d{13}")) {
                        endDate=new Date(Long.valueOf(value2));
                    }
                    result = FileTool.revert(file, startDate, endDate);
                }
                else if (type == 2) {
                    result = FileTool.revert(file, Integer.valueOf(value1));
                }
                else {
                    result = FileTool.revert(file, Long.valueOf(value1));
                }
                e.onNext(result);
            }
            catch (Exception x) {
                x.printStackTrace();
                // Failures are emitted as false rather than as an error, so the subscriber always
                // shows a result toast.
                e.onNext(false);
            }
            e.onComplete();
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .subscribe((Boolean result) -> {
                    ToastUtils.show(result ? "回退成功" : "回退失败");
                    if (result) {
                        int id = item.optInt("id");
                        // Only a successful rollback clears the record; on failure it stays and
                        // can be retried.
                        removeHistory(id, position);
                    }
                });
    }

    /**
     * Runs on the main thread from the rollback subscriber, including the clearRecord call.
     */
    public final void removeHistory(int id, int idx)
    {
        FileValidator validator = new FileValidator();
        boolean result = validator.clearRecord(id);
        if (result) {
            // The row is changed in place rather than removed: with value1 gone, rebinding hides
            // its retract button while the file entry stays listed; idx is the position captured
            // at the tap.
            JSONObject temp = adapter.getData().get(idx);
            temp.remove("value1");
            temp.remove("value2");
            adapter.notifyItemChanged(idx);
        }
    }
}
