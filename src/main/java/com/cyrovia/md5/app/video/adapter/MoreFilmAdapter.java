/*
 * Binds ListEntity items to cells with a center-cropped, rounded thumbnail, a tag and a title.
 */
package com.cyrovia.md5.app.video.adapter;

import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.pellarex.baselib.util.DensityUtil;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.cyrovia.md5.R;
import com.cyrovia.md5.app.video.ListEntity;

import java.util.List;

public class MoreFilmAdapter extends BaseQuickAdapter<ListEntity, BaseViewHolder> {

    public MoreFilmAdapter(List<ListEntity> data) {
        super(R.layout.item_all_video, data);
    }

    @Override
    public void convert(BaseViewHolder helper, ListEntity item) {
        ImageView imageView = helper.getView(R.id.iv);
        String thumb = item.getThumb();
        if (!TextUtils.isEmpty(thumb)) {
            // The corner radius is 4 dp converted through DensityUtil.dp2px for the current
            // screen.
            int radius = DensityUtil.dp2px(mContext, 4.0F);
            Glide.with(mContext)
                    .load(thumb)
                    .placeholder(R.drawable.default_thumb)
                    .transform(new com.bumptech.glide.load.Transformation[]{new com.bumptech.glide.load.resource.bitmap.CenterCrop(), new RoundedCorners(radius)})
                    .into(imageView);
        } else {
            // Clearing cancels any pending load for this recycled view, so an earlier item's image
            // cannot land after the placeholder is set.
            Glide.with(mContext).clear(imageView);
            imageView.setImageResource(R.drawable.default_thumb);
        }

        TextView tagTxt = helper.getView(R.id.tag);
        if (!TextUtils.isEmpty(item.getTag())) {
            tagTxt.setText(item.getTag());
        } else {
            // Cleared explicitly so a recycled cell does not keep the previous item's tag.
            tagTxt.setText("");
        }
        TextView nameTxt = helper.getView(R.id.name);
        nameTxt.setText(item.getTitle());
    }
}
