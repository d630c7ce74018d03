/*
 * Shows a list of JSONObject entries in two row styles. A multi-type delegate picks the style from
 * whether the object carries a "size" key, and convert fills the matching layout's views from the
 * object's fields. Both styles load an optional "thumb" image with Glide and hide the icon when it
 * is absent. Only the sized style registers the download button for child clicks.
 */
package com.cyrovia.md5.adapter;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import com.cyrovia.md5.R;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.util.MultiTypeDelegate;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

import org.json.JSONObject;

public class GameAdapter extends BaseQuickAdapter<JSONObject, BaseViewHolder>{
    public GameAdapter(int layoutResId, @Nullable List<JSONObject> data) {
        super(layoutResId, data);
        setMultiTypeDelegate(new MultiTypeDelegate<JSONObject>() {
            @Override
            public int getItemType(JSONObject object) {
                // Objects without "size" are link rows (type 1, item_app_link); all others use the
                // app layout with size text and download button (type 0).
                if (!object.has("size")) {
                    return 1;
                }
                return 0;
            }
        });
        // The ids 0 and 1 registered here must match the values getItemType returns, or a row has
        // no layout to inflate.
        MultiTypeDelegate<JSONObject> adapter = getMultiTypeDelegate();
        adapter.registerItemType(0, R.layout.item_app);
        adapter.registerItemType(1, R.layout.item_app_link);
    }

    @Override
    public void convert(BaseViewHolder helper, JSONObject item) {
        int type = helper.getItemViewType();
        if (type == 0) {
            ImageView photoIV = helper.getView(R.id.icon);
            TextView titleTV = helper.getView(R.id.nameTv);
            TextView contentTV = helper.getView(R.id.sizeTv);
            TextView urlTV = helper.getView(R.id.tagTv);

            titleTV.setText(item.optString("name"));
            helper.addOnClickListener(new int[]{R.id.downBtn});
            contentTV.setText(item.optString("size"));
            urlTV.setText(item.optString("tag"));

            // optString returns an empty string for a missing key, so a row without "thumb" takes
            // the GONE branch instead of handing Glide an empty path; visibility is set in both
            // branches because row views are recycled.
            String path = item.optString("thumb");
            if (TextUtils.isEmpty(path)) {
                photoIV.setVisibility(View.GONE);
            } else {
                photoIV.setVisibility(View.VISIBLE);
                Glide.with(mContext)
                        .load(path)
                        .centerCrop()
                        .into(photoIV);
            }
        } else {
            ImageView iconIV = helper.getView(R.id.icon);
            TextView titleTV = helper.getView(R.id.nameTv);
            TextView urlTV = helper.getView(R.id.tagTv);

            titleTV.setText(item.optString("name"));
            urlTV.setText(item.optString("tag"));

            String path = item.optString("thumb");
            if (!TextUtils.isEmpty(path)) {
                iconIV.setVisibility(View.VISIBLE);
                Glide.with(mContext)
                        .load(path)
                        .centerCrop()
                        .into(iconIV);
            } else {
                iconIV.setVisibility(View.GONE);
            }
        }
    }
}
