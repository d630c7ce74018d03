/*
 * Binds episode entries to one of two row layouts, chosen once in the constructor: a thumbnail
 * layout when showThumb is true, otherwise a plain one. Thumbnails appear only in thumb mode and
 * only when the URL is non-empty. In plain mode, the row whose adapter position equals
 * selectedPosition gets its title marked selected. setSelectedPosition only stores the value, so
 * callers must refresh the list for the highlight to move.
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
import com.cyrovia.md5.R;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.cyrovia.video.model.entity.DetailSerieEntity;

import java.util.List;

public class DetailRecyclerViewAdapter extends BaseQuickAdapter<DetailSerieEntity, BaseViewHolder> {

    /**
     * -1 matches no adapter position, so no row starts selected.
     */
    public int selectedPosition = -1;
    public boolean showThumb;

    public DetailRecyclerViewAdapter(List<DetailSerieEntity> data, boolean showThumb) {
        super(showThumb ? R.layout.item_detail_thumb : R.layout.item_detail, data);
        this.showThumb = showThumb;
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
    }


    @Override
    public void convert(BaseViewHolder helper, DetailSerieEntity item) {
        String mItem = item.getTitle();
        helper.setText(R.id.tv_title, mItem);

        ImageView imageView = helper.getView(R.id.iv_thumb);
        TextView tvDesc = helper.getView(R.id.tv_desc);
        TextView tvTitle = helper.getView(R.id.tv_title);
        String mThumUrl = item.getThumb();
        if (!TextUtils.isEmpty(mThumUrl) && showThumb) {
            imageView.setVisibility(View.VISIBLE);
            Glide.with(mContext).load(mThumUrl)
                    .transform(new Transformation[]{new CenterCrop(), new RoundedCorners(5)})
                    .into(imageView);
        } else {
            // GONE also clears a thumbnail left over on a recycled row.
            imageView.setVisibility(View.GONE);
        }

        // The tv_desc view may be missing from the chosen layout, so it is checked before use.
        if (tvDesc != null) {
            tvDesc.setText(item.getTag() + "");
        }

        // Selection state is applied only in plain mode. Both branches set it because rows are
        // recycled.
        if (!showThumb) {
            if (helper.getAdapterPosition() == selectedPosition) {
                tvTitle.setSelected(true);
            } else {
                tvTitle.setSelected(false);
            }
        }
    }
}
