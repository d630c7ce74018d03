package com.cyrovia.md5.app.video.adapter;

import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import c.c.a.b_2;
import c.c.a.g_2;
import c.e.a.c.a.f.a_2;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.cyrovia.md5.R;
import com.cyrovia.md5.app.video.DetailActivity;
import com.cyrovia.md5.app.video.ListEntity;

import b.a.b.a.f.p.a.a.ExpressAd;

import java.util.List;

/**
 * Two view types: 0 is a video card in item_video, and 1 is an express ad in item_ahead_ad.
 */
public class ResListAdapter extends BaseQuickAdapter<ListEntity, BaseViewHolder> {

    public boolean longClickEnabled;

    public ResListAdapter(List<ListEntity> data) {
        super(R.layout.item_video, data);

        a(new a_2<ListEntity>() {
            @Override
            public int a(ListEntity listEntity) {
                // The view type depends only on expressAd being present. These values must match
                // the layouts registered below.
                if (listEntity.expressAd != null) {
                    return 1;
                }
                return 0;
            }
        });

        a_2<ListEntity> typeDelegate = h();
        typeDelegate.b(0, R.layout.item_video);
        typeDelegate.b(1, R.layout.item_ahead_ad);
    }

    @Override
    public void a(BaseViewHolder helper, ListEntity item) {
        switch (helper.getItemViewType()) {
            case 0:
                ImageView imageView = helper.a(R.id.iv);
                if (!TextUtils.isEmpty(item.getThumb())) {
                    ((g_2) b_2.d(w)
                            .a(item.getThumb())
                            .c(R.drawable.default_thumb))
                            .a(imageView);
                }

                TextView tagTxt = helper.a(R.id.tag);
                if (!TextUtils.isEmpty(item.getTag())) {
                    tagTxt.setText(item.getTag());
                } else {
                    tagTxt.setText("");
                }
                TextView nameTxt = helper.a(R.id.name);
                nameTxt.setText(item.getTitle());

                // A per-view click listener is added only while j() returns null. Otherwise taps
                // are left to that.
                if (j() == null) {
                    imageView.setOnClickListener(new ItemClickListener(item));
                }

                // longClickEnabled is read at bind time. Once a listener is set on a view, it
                // stays there through recycling.
                if (longClickEnabled && k() == null) {
                    imageView.setOnLongClickListener(new ItemLongClickListener(item));
                }
                break;
            case 1:
                ViewGroup adContainer = helper.a(R.id.ad_layout);
                // Cleared first so a recycled ad row holds just the current item's ad view.
                adContainer.removeAllViews();
                ExpressAd expressAd = item.expressAd;
                if (expressAd != null) {
                    adContainer.addView(expressAd.getAdView());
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
            Intent intent = new Intent(w, DetailActivity.class);
            intent.putExtra("entity", entity);
            intent.putExtra("url", link);
            // FLAG_ACTIVITY_NEW_TASK lets startActivity work when w is not an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            w.startActivity(intent);
        }
    }

    public class ItemLongClickListener implements View.OnLongClickListener {

        public ListEntity entity;

        public ItemLongClickListener(ListEntity listEntity) {
            this.entity = listEntity;
        }

        @Override
        public boolean onLongClick(View v) {
            new AlertDialog.Builder(w).setTitle("提示").setMessage("要删除此篇收藏吗？").setPositiveButton("删除", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // This removes the first equal entity from the in-memory list and redraws all
                    // rows.
                    a().remove(entity);
                    notifyDataSetChanged();
                }
            }).setNegativeButton("取消", null).show();
            return true;
        }
    }
}
