/*
 * Fills item_more_film rows from ListEntity items, loading the thumbnail with Glide and showing
 * the tag and title text. Every view is set on both branches so that a recycled row keeps nothing
 * from the item it showed before.
 */
package com.cyrovia.rr.adapter;

import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.pellarex.baselib.util.DensityUtil;
import com.cyrovia.md5.R;
import com.cyrovia.md5.app.video.ListEntity;

import java.util.List;

/**
 * 更多电影列表
 */
public class MoreFilmAdapter extends BaseQuickAdapter<ListEntity, BaseViewHolder> {

    public MoreFilmAdapter(List<ListEntity> list) {
        super(R.layout.item_more_film, list);
    }

    @Override
    public void convert(BaseViewHolder helper, ListEntity item) {
        // 设置图片
        ImageView thumb = helper.getView(R.id.iv_thumb);
        String url = item.getThumb();
        // A non-empty URL is loaded center-cropped with 4dp rounded corners, with the default
        // cover shown while loading.
        if (!TextUtils.isEmpty(url)) {
            int radius = DensityUtil.dp2px(mContext, 4);
            Glide.with(mContext)
                .load(url)
                .placeholder(R.drawable.default_cover)
                .transform(new CenterCrop(), new RoundedCorners(radius))
                .into(thumb);
        } else {
            // Clearing cancels any pending load left on a recycled row, so an earlier item's image
            // cannot arrive later and replace the default cover.
            Glide.with(mContext).clear(thumb);
            thumb.setImageResource(R.drawable.default_cover);
        }

        // 设置标签
        TextView tv_tag = helper.getView(R.id.tv_tag);
        String tag = item.getTag();
        if (!TextUtils.isEmpty(tag)) {
            tv_tag.setText(tag);
        } else {
            // An empty or null tag sets empty text, so a recycled row does not keep the previous
            // item's tag.
            tv_tag.setText("");
        }

        // 设置标题
        TextView tv_title = helper.getView(R.id.tv_title);
        tv_title.setText(item.getTitle());
    }
}
