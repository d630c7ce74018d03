/*
 * Displays ListEntity rows through a multi-type delegate: an entity carrying an express ad uses
 * the ad layout (type 1), and every other entity uses the film row (type 0). Film rows open
 * DetailActivity on a thumbnail tap unless the base adapter already has an item click listener.
 * When longClickEnabled is set, a long press offers to remove the entry. Removal changes only the
 * in-memory list held by the adapter.
 */
package com.cyrovia.md5.app.video.adapter;

import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.util.MultiTypeDelegate;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.cyrovia.md5.R;
import com.cyrovia.md5.app.video.DetailActivity;
import com.cyrovia.md5.app.video.ListEntity;

import cn.net.nianxiang.adsdk.ExpressAd;

import java.util.List;

public class ResListAdapter extends BaseQuickAdapter<ListEntity, BaseViewHolder> {

    /**
     * Checked at bind time, so it must be set before rows are bound for them to get the long-press
     * handler.
     */
    public boolean longClickEnabled;

    public ResListAdapter(List<ListEntity> data) {
        super(R.layout.item_res_list, data);

        // The type is decided per entity: a non-null expressAd means 1, otherwise 0.
        setMultiTypeDelegate(new MultiTypeDelegate<ListEntity>() {
            @Override
            public int getItemType(ListEntity listEntity) {
                if (listEntity.expressAd != null) {
                    return 1;
                }
                return 0;
            }
        });

        MultiTypeDelegate<ListEntity> typeDelegate = getMultiTypeDelegate();
        // Maps type 0 to the film row layout and type 1 to the ad layout; these must match the
        // values returned by getItemType above.
        typeDelegate.registerItemType(0, R.layout.item_res_list);
        typeDelegate.registerItemType(1, R.layout.item_ahead_ad);
    }

    @Override
    public void convert(BaseViewHolder helper, ListEntity item) {
        switch (helper.getItemViewType()) {
            case 0:
                ImageView imageView = helper.getView(R.id.iv);
                // With an empty thumb the ImageView is left untouched and may still show a
                // recycled row's image.
                if (!TextUtils.isEmpty(item.getThumb())) {
                    Glide.with(mContext)
                            .load(item.getThumb())
                            .placeholder(R.drawable.default_thumb)
                            .into(imageView);
                }

                TextView tagTxt = helper.getView(R.id.tag);
                if (!TextUtils.isEmpty(item.getTag())) {
                    tagTxt.setText(item.getTag());
                } else {
                    tagTxt.setText("");
                }
                TextView nameTxt = helper.getView(R.id.name);
                nameTxt.setText(item.getTitle());

                // A per-view click listener is added only while getOnItemClickListener() returns null. Otherwise taps
                // are left to that.
                if (getOnItemClickListener() == null) {
                    imageView.setOnClickListener(new ItemClickListener(item));
                }

                if (longClickEnabled && getOnItemLongClickListener() == null) {
                    imageView.setOnLongClickListener(new ItemLongClickListener(item));
                }
                break;
            case 1:
                ViewGroup adContainer = helper.getView(R.id.ad_layout);
                // Emptied on every bind so a recycled ad row never holds two ad views.
                adContainer.removeAllViews();
                ExpressAd expressAd = item.expressAd;
                if (expressAd != null) {
                    View adView = expressAd.getAdView();
                    // A view can have only one parent, so the ad view is detached from any earlier
                    // container before it is added here; render() then runs on each bind.
                    if (adView.getParent() instanceof ViewGroup) {
                        ((ViewGroup) adView.getParent()).removeView(adView);
                    }
                    adContainer.addView(adView);
                    expressAd.render();
                }
                break;
        }
    }

    public class ItemClickListener implements View.OnClickListener {

        public ListEntity entity;

        public ItemClickListener(ListEntity entity) {
            this.entity = entity;
        }

        @Override
        public void onClick(View v) {
            String link = entity.getLink();
            String title = entity.getTitle();
            Intent intent = new Intent(mContext, DetailActivity.class);
            // Passing the entity as an extra requires ListEntity to be Serializable or Parcelable.
            intent.putExtra("entity", entity);
            intent.putExtra("url", link);
            // FLAG_ACTIVITY_NEW_TASK lets startActivity work when mContext is not an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);
        }
    }

    public class ItemLongClickListener implements View.OnLongClickListener {

        public ListEntity entity;

        public ItemLongClickListener(ListEntity listEntity) {
            this.entity = listEntity;
        }

        @Override
        public boolean onLongClick(View v) {
            new AlertDialog.Builder(mContext).setTitle("提示").setMessage("要删除此篇收藏吗？").setPositiveButton("删除", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Removes the entity from getData() by equals and refreshes the whole list;
                    // nothing outside the adapter's list is changed.
                    getData().remove(entity);
                    notifyDataSetChanged();
                }
            }).setNegativeButton("取消", null).show();
            return true;
        }
    }
}
