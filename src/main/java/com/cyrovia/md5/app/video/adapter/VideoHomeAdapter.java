/*
 * Binds BajieBean items to cells with a cross-faded, rounded thumbnail, the vod_continu text as a
 * tag and the vod name, using a layout id supplied by the caller. A thumbnail tap opens
 * QyDetailAdActivity with the bean and the isFromSearch flag, unless the base adapter already has
 * an item click listener. A long press shows a confirmation dialog only when longPressDeletable is
 * set.
 */
package com.cyrovia.md5.app.video.adapter;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.transition.DrawableCrossFadeFactory;
import com.pellarex.baselib.util.DensityUtil;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.cyrovia.md5.R;
import com.cyrovia.md5.app.video.QyDetailAdActivity;
import com.cyrovia.video.model.entity.BajieBean;

import java.util.List;

public class VideoHomeAdapter extends BaseQuickAdapter<BajieBean, BaseViewHolder> {

    /**
     * Read inside the long-press handler at press time, so a change also affects rows that are
     * already bound.
     */
    public boolean longPressDeletable;
    /**
     * Read when a tap happens, not at bind time, so a change applies to later taps on rows already
     * on screen.
     */
    public boolean isFromSearch;

    public VideoHomeAdapter(int layoutResId, List<BajieBean> data) {
        super(layoutResId, data);
    }

    @Override
    public void convert(BaseViewHolder helper, BajieBean item) {
        ImageView imageView = helper.getView(R.id.iv);
        if (!TextUtils.isEmpty(item.getVod_pic())) {
            DrawableCrossFadeFactory.Builder builder = new DrawableCrossFadeFactory.Builder();
            // With cross-fade enabled, the placeholder fades out as the loaded image fades in.
            builder.setCrossFadeEnabled(true);
            DrawableCrossFadeFactory build = builder.build();
            // 圆角
            int radius = DensityUtil.dp2px(mContext, 4.0F);
            RequestBuilder<android.graphics.drawable.Drawable> requestBuilder = Glide.with(mContext)
                    .load(item.getVod_pic())
                    .apply(new com.bumptech.glide.request.RequestOptions()
                            .placeholder(R.drawable.default_thumb)
                            .error(R.drawable.default_thumb));
            requestBuilder.transition(DrawableTransitionOptions.withCrossFade(build));
            // CenterCrop runs first, then the 4 dp corner rounding, so the corners are cut on the
            // cropped image.
            requestBuilder.transform(new com.bumptech.glide.load.Transformation[]{new com.bumptech.glide.load.resource.bitmap.CenterCrop(), new RoundedCorners(radius)})
                    .into(imageView);
        } else {
            // With no picture URL, Glide loads the placeholder drawable itself, which also
            // replaces any earlier image on a recycled view.
            Glide.with(mContext)
                    .load(Integer.valueOf(R.drawable.default_thumb))
                    .error(R.drawable.default_thumb)
                    .into(imageView);
        }

        TextView tagTxt = helper.getView(R.id.tag);
        if (!TextUtils.isEmpty(item.getVod_continu())) {
            tagTxt.setText(item.getVod_continu());
        } else {
            // Cleared explicitly so a recycled cell does not keep the previous item's tag.
            tagTxt.setText("");
        }
        TextView nameTxt = helper.getView(R.id.name);
        nameTxt.setText(item.getVod_name());

        if (getOnItemClickListener() == null) {
            imageView.setOnClickListener(new VideoHomeClickListener(item));
        }

        // The long-press listener is added whenever getOnItemLongClickListener() returns null, and it returns true even
        // when longPressDeletable is false. A long press is therefore always consumed.
        if (getOnItemLongClickListener() == null) {
            imageView.setOnLongClickListener(new VideoHomeLongClickListener(item));
        }
    }

    public class VideoHomeClickListener implements View.OnClickListener {

        public BajieBean bean;

        public VideoHomeClickListener(BajieBean bean) {
            this.bean = bean;
        }

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(mContext, QyDetailAdActivity.class);
            intent.putExtra("isFromSearch", isFromSearch);
            intent.putExtra("entity", bean);
            // NEW_TASK lets startActivity work when mContext is not an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);
        }
    }

    public class VideoHomeLongClickListener implements View.OnLongClickListener {

        public VideoHomeLongClickListener(BajieBean bean) {
        }

        @Override
        public boolean onLongClick(View v) {
            // With longPressDeletable unset, nothing is shown.
            if (longPressDeletable) {
                new AlertDialog.Builder(mContext).setTitle("提示").setMessage("要删除此篇收藏吗？").setPositiveButton("删除", (dialog, which) -> {
                }).setNegativeButton("取消", null).show();
            }
            return true;
        }
    }
}
