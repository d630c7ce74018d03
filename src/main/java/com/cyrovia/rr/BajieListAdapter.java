/*
 * Binds a list of BajieBean items into item_bajie rows through BaseQuickAdapter. convert loads the
 * poster with Glide and fills the score label and the name. When no item click listener is
 * registered on the adapter, the poster gets its own listener. That listener opens
 * RRDetailActivity with the item as the "entity" extra, which the activity reads in handleIntent.
 */
package com.cyrovia.rr;

import com.cyrovia.video.model.entity.BajieBean;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.cyrovia.md5.R;

import java.util.List;

public class BajieListAdapter extends BaseQuickAdapter<BajieBean, BaseViewHolder> {

    public BajieListAdapter(List<BajieBean> data) {
        super(R.layout.item_bajie, data);
    }

    @Override
    public void convert(BaseViewHolder helper, final BajieBean item) {
        // Only view type 0 is bound; rows of any other type are left as inflated.
        switch (helper.getItemViewType()) {
            case 0:
                ImageView iv = helper.getView(R.id.iv_poster);
                if (!TextUtils.isEmpty(item.getVod_pic())) {
                    Glide.with(mContext).load(item.getVod_pic()).placeholder(R.drawable.default_cover).error(R.drawable.default_cover).into(iv);
                } else {
                    // With no poster URL, the default cover drawable is loaded by its resource id.
                    Glide.with(mContext).load(Integer.valueOf(R.drawable.default_cover)).error(R.drawable.default_cover).into(iv);
                }

                TextView score = helper.getView(R.id.tv_score);
                String fenshu = item.getScore();
                String updtean = item.getVod_continu();
                if (!TextUtils.isEmpty(fenshu)) {
                    // A score of "0" or "0.0" is shown as the fixed text "7.2分", and any other
                    // value gets "分" appended, so "8.5" becomes "8.5分". An empty score falls back
                    // to the continuation text, or to an empty label.
                    if (fenshu.equals("0") || fenshu.equals("0.0")) {
                        score.setText("7.2分");
                    } else {
                        score.setText(fenshu + "分");
                    }
                } else {
                    if (!TextUtils.isEmpty(updtean)) {
                        score.setText("" + updtean);
                    } else {
                        score.setText("");
                    }
                }

                TextView title = helper.getView(R.id.tv_name);
                title.setText(item.getVod_name());
                // The poster listener is attached only when no adapter item listener exists, so a
                // registered listener is not doubled by this one.
                if (getOnItemClickListener() == null) {
                    iv.setOnClickListener(new BanjieClickListener(item));
                }
                break;
        }

    }


    public class BanjieClickListener implements View.OnClickListener {

        public BajieBean bean;

        public BanjieClickListener(BajieBean bean) {
            this.bean = bean;
        }

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(mContext, RRDetailActivity.class);
            intent.putExtra("entity", bean);
            // Android requires NEW_TASK when the context starting the activity is not an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);
        }
    }
}
