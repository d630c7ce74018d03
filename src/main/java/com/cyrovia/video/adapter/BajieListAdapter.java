/*
 * Binds each BajieBean to an item_bajie_list row. It loads the cover through Glide, fills a
 * description line from the score or the vod_continu text, and sets the title. When no item click
 * listener is registered on the adapter, taps on the cover fall back to a listener that shows a
 * toast.
 */
package com.cyrovia.video.adapter;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.pellarex.baselib.util.DensityUtil;
import com.pellarex.baselib.util.ToastUtils;
import com.cyrovia.md5.R;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.cyrovia.video.model.entity.BajieBean;

import java.util.List;

public class BajieListAdapter extends BaseQuickAdapter<BajieBean, BaseViewHolder> {

    public BajieListAdapter(List<BajieBean> data) {
        super(R.layout.item_bajie_list, data);
    }

    @Override
    public void convert(BaseViewHolder helper, BajieBean item) {
        ImageView imageView = helper.getView(R.id.iv_cover);

        String mUrl = item.getVod_pic();
        if (!TextUtils.isEmpty(mUrl)) {
            // The 4dp radius is converted to pixels so the corners look the same on any screen
            // density. CenterCrop runs first, so the rounding applies to the cropped image.
            int radius = DensityUtil.dp2px(mContext, 4.0F);
            Glide.with(mContext)
                    .load(item.getVod_pic())
                    .placeholder(R.drawable.placeholder).error(R.drawable.placeholder)
                    .transform(new Transformation[]{new CenterCrop(), new RoundedCorners(radius)})
                    .into(imageView);
        } else {
            // An empty URL still loads the placeholder, so a recycled row never keeps the previous
            // item's cover.
            Glide.with(mContext).load(R.drawable.placeholder)
                    .error(R.drawable.placeholder)
                    .into(imageView);
        }

        TextView tvScore = helper.getView(R.id.tv_desc);
        String score = item.getScore();
        String vod_dt = item.getVod_continu();
        // The score takes priority over vod_continu. For example "8.5" shows "8.5分", "0" or "0.0"
        // shows "7.2分", and an empty score with vod_continu "12" shows "12".
        if (!TextUtils.isEmpty(score)) {
            if (score.equals("0") || score.equals("0.0")) {
                tvScore.setText("7.2分");
            } else {
                tvScore.setText(score + "分");
            }
        } else if (!TextUtils.isEmpty(vod_dt)) {
            tvScore.setText(vod_dt + "");
        } else {
            // Clearing the text here keeps a recycled row from showing the old item's description.
            tvScore.setText("");
        }
        ((TextView) helper.getView(R.id.tv_title)).setText(item.getVod_name());

        // The cover gets its own listener only when no item click listener is set.
        if (getOnItemClickListener() == null) {
            imageView.setOnClickListener(new ClickListener(item));
        }
    }

    /**
     * Shows a "click" toast when the cover is tapped.
     */
    public class ClickListener implements View.OnClickListener {

        public ClickListener(BajieBean item) {
        }

        @Override
        public void onClick(View v) {

            ToastUtils.show("click");
        }
    }
}
