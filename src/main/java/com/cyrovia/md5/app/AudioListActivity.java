/*
 * Lists audio files from the device media store, optionally limited to one file extension given by
 * the "format" extra, and returns the picked file to the caller. initData queries the store inside
 * an Observable, builds one JSONObject per row and hands the list to setupAdapter, which shows
 * each file name. On a tap the activity looks for a media Item with the same id, stores it in the
 * static selectItem, then finishes with RESULT_OK and a file Uri of the path as the intent data.
 */
package com.cyrovia.md5.app;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import core.media.upnp.content.ListAlbumGirdAdapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.pellarex.baselib.base.BaseActivity;
import com.cyrovia.md5.R;

import io.reactivex.Observable;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.fourthline.cling.support.model.item.Item;
import org.json.JSONObject;

public class AudioListActivity extends BaseActivity
{
    public RecyclerView recyclerView;
    public String format;
    public BaseQuickAdapter<JSONObject, BaseViewHolder> adapter;

    /**
     * Static so the caller can read it after this activity finishes; initData resets it to null
     * and the click handler sets it only on an id match, so it stays null when nothing matches.
     */
    public static Item selectItem;

    @Override
    public int getLayoutId()
    {
        return R.layout.activity_out_history;
    }

    @Override
    public void handleIntent(Intent intent)
    {
        // A null or empty value means no extension filter in initData.
        format = intent.getStringExtra("format");
    }

    @Override
    public void initView()
    {
        setTitle("音频列表");
        recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        DividerItemDecoration itemDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        Drawable drawable = getResources().getDrawable(R.drawable.shape_divider, null);
        itemDecoration.setDrawable(drawable);
        recyclerView.addItemDecoration(itemDecoration);
    }

    @Override
    public void initListener()
    {

    }

    @Override
    public void initData()
    {
        // Cleared first so an item picked in an earlier visit is not reported for this one.
        selectItem = null;
        Observable.<List<JSONObject>>create(e -> {
            List<JSONObject> list = new ArrayList<>();
            Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            String[] projection = null;
            String selection = null;
            String[] selectionArgs = null;
            // A null projection returns all columns, and with no selection or sort order every
            // audio row comes back in the provider's default order.
            Cursor cursor = getContentResolver().query(uri, projection, selection, selectionArgs, null);
            if (cursor != null) {
                try {
                while (cursor.moveToNext()) {
                    JSONObject json = new JSONObject();
                    String path = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.AudioColumns.DATA));
                    // Only keep files with the requested extension
                    if (!TextUtils.isEmpty(format) && !path.matches(".+\\."+format)) {
                        continue;
                    }
                    // The id is kept as a string so the click handler can compare it with
                    // Item.getId().
                    String id = String.valueOf(cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.AudioColumns._ID)));
                    String name = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.AudioColumns.TITLE));
                    String size = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.AudioColumns.SIZE));
                    String duration = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.AudioColumns.DURATION));
                    json.put("id", id);
                    json.put("path", path);
                    json.put("title", name);
                    json.put("size", size);
                    json.put("duration", duration);
                    list.add(json);
                }
                } finally {
                // The finally block closes the cursor even when reading a column or a JSON put
                // throws.
                cursor.close();
                }
            }
            // The whole list is emitted once, possibly empty, and setupAdapter builds the adapter
            // from it.
            e.onNext(list);
            e.onComplete();
        })
                .compose(bindToLifecycle())
                .subscribe((List<JSONObject> list) -> {
                    setupAdapter(list);
                }, Throwable::printStackTrace);
    }

    public final void setupAdapter(final List<JSONObject> list)
    {
        adapter = new BaseQuickAdapter<JSONObject, BaseViewHolder>(android.R.layout.simple_list_item_1, list) {
            @Override
            public void convert(BaseViewHolder helper, JSONObject item) {
                try {
                    String path=item.optString("path");
                    // Shows the part after the last '/', so "/music/song.mp3" becomes "song.mp3";
                    // with no '/' lastIndexOf gives -1 and the whole path is shown, and any
                    // exception falls back to the title.
                    helper.setText(android.R.id.text1, path.substring(path.lastIndexOf("/")+1));
                }
                catch (Exception e) {
                    e.printStackTrace();
                    helper.setText(android.R.id.text1, item.optString("title"));
                }
            }
        };
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener((adapter, view, position) -> {
            JSONObject item=this.adapter.getItem(position);
            String path=item.optString("path");
            try {
                // Remember the matching media item for the caller
                for (Item fileItem : new ListAlbumGirdAdapter(this).getItems()) {
                    if (fileItem.getId().equals(item.optString("id"))) {
                        selectItem=fileItem;
                        break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The launching intent is reused as the result, so the caller gets the file Uri
            // through getData() along with its original extras.
            setResult(Activity.RESULT_OK, getIntent().setData(Uri.fromFile(new File(path))));
            finish();
        });
    }
}
