/*
 * Binds app entries, held as JSONObject, to a row with icon, name, size, tag and download button.
 * Whether an entry has a "size" key picks the row's kind: with it, the button and size show;
 * without it, both are hidden.
 */
package com.cyrovia.md5.adapter;

import androidx.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.cyrovia.md5.R;

import java.util.List;

import org.json.JSONObject;

public class HomeGameAdapter extends BaseQuickAdapter<JSONObject,BaseViewHolder> {

    public HomeGameAdapter(int layoutResId, @Nullable List<JSONObject> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, JSONObject item) {
        ImageView img = helper.getView(R.id.icon);
        Button button = helper.getView(R.id.downBtn);
        TextView size = helper.getView(R.id.sizeTv);

        // optString yields an empty string for absent keys, so missing fields show blank instead
        // of throwing.
        helper.setText(R.id.nameTv, item.optString("name"))
                .addOnClickListener(R.id.downBtn)
                .setText(R.id.sizeTv, item.optString("size"))
                .setText(R.id.tagTv, item.optString("tag"))
        ;

        //如果没有size代表是其他的跳转
        if(!item.has("size")){
            // Both branches set visibility because recycled rows keep the previous entry's state.
            button.setVisibility(View.GONE);
            size.setVisibility(View.GONE);
        } else {
            button.setVisibility(View.VISIBLE);
            size.setVisibility(View.VISIBLE);
        }

        // An absent thumb becomes an empty string, and Glide receives it as is.
        String thumb = item.optString("thumb");
        Glide.with(mContext).load(thumb)
                .centerCrop()
                .into(img);
    }
}
