/*
 * Binds ranking entries and ad entries for HotFilmActivity's grid, telling them apart by whether
 * expressAd is set: type 0 uses item_hot_film and type 1 uses the ad layout. Rank numbers skip ad
 * entries, and addExpressAd inserts an ad entry at data index 6.
 */
package com.cyrovia.md5.app.video.paihang;

import android.content.res.ColorStateList;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.chad.library.adapter.base.util.MultiTypeDelegate;
import com.pellarex.baselib.util.DensityUtil;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.cyrovia.md5.R;
import com.cyrovia.md5.app.video.ListEntity;

import java.util.List;

public class HotFilmAdapter extends BaseQuickAdapter<ListEntity, BaseViewHolder> {
    public HotFilmAdapter(List<ListEntity> visitedInfoEntities) {
        super(R.layout.item_hot_film, visitedInfoEntities);
        setMultiTypeDelegate(new MultiTypeDelegate<ListEntity>() {
            @Override
            public int getItemType(ListEntity entity) {
                return entity.expressAd!=null?1:0;
            }
        });
        // Registers both layouts under the types returned by getItemType above.
        MultiTypeDelegate<ListEntity> delegate = getMultiTypeDelegate();
        delegate.registerItemType(0,R.layout.item_hot_film);
        delegate.registerItemType(1,R.layout.layout_expr_ad_item);
    }

    @Override
    public void convert(BaseViewHolder helper, ListEntity item) {
        int type = helper.getItemViewType();
        if(type == 0){
            ImageView ivPoster = helper.getView(R.id.ivPoster);
            if (!TextUtils.isEmpty(item.getThumb())) {
                int gridSpace = DensityUtil.dp2px(mContext, 4);
                Glide.with(mContext)
                        .load(item.getThumb())
                        .placeholder(R.drawable.repair)
                        .transform(new com.bumptech.glide.load.Transformation[]{new com.bumptech.glide.load.resource.bitmap.CenterCrop(), new RoundedCorners(gridSpace)})
                        .into(ivPoster);
            }
            TextView tvScore = helper.getView(R.id.tvScore);
            if (!TextUtils.isEmpty(item.getScore())) tvScore.setText(item.getScore());
            else tvScore.setText("");
            ((TextView) helper.getView(R.id.tvVideoTitle)).setText(item.getTitle());
            helper.setText(R.id.tvVideoTag, item.getTag()+"");
            // A 1-based rank, so position getHeaderLayoutCount() shows 1.
            int dataIndex = helper.getAdapterPosition() - getHeaderLayoutCount();
            int adapterPosition = dataIndex + 1;
            // Subtracts each ad before this row: with an ad at data index 6, the row at data index
            // 8 shows rank 8 instead of 9.
            for (int i = 0; i < dataIndex && i < getData().size(); i++) {
                if (getData().get(i).expressAd != null) adapterPosition--;
            }
            helper.setText(R.id.tvIndex,adapterPosition+"");
            TextView tvIndex = helper.getView(R.id.tvIndex);
            // The original colors are saved once in the view's tag so ranks 1 to 3 can restore
            // them after a recycled view was greyed.
            if (tvIndex.getTag(R.id.tvIndex) == null) tvIndex.setTag(R.id.tvIndex, tvIndex.getTextColors());
            if(adapterPosition > 3){
                helper.setTextColor(R.id.tvIndex,mContext.getResources().getColor(R.color.color_888888));
            } else {
                tvIndex.setTextColor((ColorStateList) tvIndex.getTag(R.id.tvIndex));
            }
        }else if(type == 1){
           /* ad-layout*/
            ViewGroup viewGroup = helper.getView(R.id.ad_layout);
            // Clears the recycled container before attaching this entry's ad view.
            viewGroup.removeAllViews();
            if(item.expressAd != null){
                viewGroup.addView(item.expressAd.getAdView());
                item.expressAd.render();
            }
        }

    }

    public void addExpressAd(cn.net.nianxiang.adsdk.ExpressAd expressAd) {
        // Ads go only into lists with more than six items, at data index 6, so the ad appears
        // after ranks 1 to 6.
        if(getItemCount()>6){
            ListEntity listEntity = new ListEntity();
            listEntity.expressAd = expressAd;
            addData(6,listEntity);
        }
    }
}
