package com.cyrovia.md5.app.video.adapter;

import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import c.c.a.b_2;
import c.c.a.g_2;
import c.c.a.l.m.d.x;
import c.l.a.h.DensityUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.cyrovia.md5.R;
import com.cyrovia.md5.app.video.ListEntity;

import java.util.List;

/**
 * Card grid for ListEntity items, with title, tag and rounded thumbnail.
 */
public class MoreFilmAdapter extends BaseQuickAdapter<ListEntity, BaseViewHolder> {

    public MoreFilmAdapter(List<ListEntity> data) {
        super(R.layout.item_all_video, data);
    }

    @Override
    public void a(BaseViewHolder helper, ListEntity item) {
        ImageView imageView = helper.a(R.id.iv);
        String thumb = item.getThumb();
        if (!TextUtils.isEmpty(thumb)) {
            // The corner radius is 4 dp in pixels, e.g. 12 px on a density-3 screen.
            int radius = DensityUtils.dp2px(w, 4.0F);
            ((g_2) ((g_2) b_2.d(w)
                    .a(thumb)
                    .c(R.drawable.default_thumb))
                    .a(new c.c.a.l.i_2[]{new c.c.a.l.m.d.i_2(), new x(radius)}))
                    .a(imageView);
        }

        TextView tagTxt = helper.a(R.id.tag);
        if (!TextUtils.isEmpty(item.getTag())) {
            tagTxt.setText(item.getTag());
        } else {
            // The tag is cleared explicitly because recycled holders still show the previous
            // item's text.
            tagTxt.setText("");
        }
        TextView nameTxt = helper.a(R.id.name);
        nameTxt.setText(item.getTitle());
    }
}
