package com.cyrovia.md5.app.video.adapter;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import c.c.a.b_2;
import c.c.a.g_2;
import c.c.a.l.m.d.x;
import c.c.a.l.m.f.c_2;
import c.c.a.p.l.a_2;
import c.l.a.h.DensityUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.cyrovia.md5.R;
import com.cyrovia.md5.app.video.QyDetailAdActivity;
import com.cyrovia.video.model.entity.BajieBean;

import java.util.List;

/**
 * Cards for BajieBean items. A tap opens QyDetailAdActivity with the bean and whether the list
 * came from search.
 */
public class VideoHomeAdapter extends BaseQuickAdapter<BajieBean, BaseViewHolder> {

    public boolean longPressDeletable;
    public boolean isFromSearch;

    public VideoHomeAdapter(int layoutResId, List<BajieBean> data) {
        super(layoutResId, data);
    }

    @Override
    public void a(BaseViewHolder helper, BajieBean item) {
        ImageView imageView = helper.a(R.id.iv);
        if (!TextUtils.isEmpty(item.getVod_pic())) {
            a_2.a_3 builder = new a_2.a_3();
            builder.a(true);
            a_2 build = builder.a();
            // 圆角
            int radius = DensityUtils.dp2px(w, 4.0F);
            g_2 requestBuilder = b_2.d(w)
                    .a(item.getVod_pic())
                    .a(((c.c.a.p.g_2) new c.c.a.p.g_2()
                            .c(R.drawable.default_thumb))
                            .a(R.drawable.default_thumb));
            requestBuilder.a(c_2.b(build));
            ((g_2) requestBuilder.a(new c.c.a.l.i_2[]{new c.c.a.l.m.d.i_2(), new x(radius)}))
                    .a(imageView);
        } else {
            ((g_2) b_2.d(w)
                    .a(Integer.valueOf(R.drawable.default_thumb))
                    .a(R.drawable.default_thumb))
                    .a(imageView);
        }

        TextView tagTxt = helper.a(R.id.tag);
        if (!TextUtils.isEmpty(item.getVod_continu())) {
            tagTxt.setText(item.getVod_continu());
        } else {
            // The tag is cleared explicitly because holders are recycled.
            tagTxt.setText("");
        }
        TextView nameTxt = helper.a(R.id.name);
        nameTxt.setText(item.getVod_name());

        if (j() == null) {
            imageView.setOnClickListener(new VideoHomeClickListener(item));
        }

        // The long-press listener is added whenever k() returns null, and it returns true even
        // when longPressDeletable is false. A long press is therefore always consumed.
        if (k() == null) {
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
            Intent intent = new Intent(w, QyDetailAdActivity.class);
            // isFromSearch is read when the card is tapped, not when it was bound.
            intent.putExtra("isFromSearch", isFromSearch);
            intent.putExtra("entity", bean);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            w.startActivity(intent);
        }
    }

    public class VideoHomeLongClickListener implements View.OnLongClickListener {

        public VideoHomeLongClickListener(BajieBean bean) {
        }

        @Override
        public boolean onLongClick(View v) {
            if (longPressDeletable) {
                new AlertDialog.Builder(w).setTitle("提示").setMessage("要删除此篇收藏吗？").setPositiveButton("删除", (dialog, which) -> {
                }).setNegativeButton("取消", null).show();
            }
            return true;
        }
    }
}
