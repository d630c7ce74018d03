package com.cyrovia.md5.app.select;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.cyrovia.md5.R;

import org.json.JSONObject;

import java.util.List;

/**
 * The album filter's rows: each album summary ({name, thumb, path, size}) shows its cover, its
 * name and how many videos it holds.
 */
public class AlbumAdapter extends BaseQuickAdapter<JSONObject, BaseViewHolder> {
    private final Context context;

    public AlbumAdapter(Context context, int layoutResId, List<JSONObject> albums) {
        super(layoutResId, albums);
        this.context = context;
    }

    @Override
    public void convert(BaseViewHolder helper, JSONObject item) {
        helper.setText(R.id.name, item.optString("name"));
        helper.setText(R.id.count, String.valueOf(item.optInt("size")));
        String thumb = item.optString("thumb");
        ImageView cover = helper.getView(R.id.image);
        Glide.with(context).load(thumb.isEmpty() ? item.optString("path") : thumb).centerCrop().into(cover);
    }
}
