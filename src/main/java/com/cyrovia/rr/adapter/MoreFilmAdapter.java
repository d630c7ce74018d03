package com.cyrovia.rr.adapter;

import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import c.c.a.b_2;
import c.c.a.l.m.d.i_2;
import c.c.a.l.m.d.x;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.common.base.util.DensityUtils;
import com.media.core.R;
import com.cyrovia.rr.entity.ListEntity;

import java.util.List;

/**
 * 更多电影列表
 */
public class MoreFilmAdapter extends BaseQuickAdapter<ListEntity, BaseViewHolder> {

    public MoreFilmAdapter(List<ListEntity> list) {
        super(R.layout.item_more_film, list);
    }

    @Override
    public void a(BaseViewHolder helper, ListEntity item) {
        // 设置图片
        ImageView thumb = helper.a(R.id.iv_thumb);
        String url = item.getThumb();
        // A null or empty thumb URL skips the image load. The corner radius is 4dp converted to
        // pixels.
        if (!TextUtils.isEmpty(url)) {
            int radius = DensityUtils.dp2px(w, 4);
            b_2.d(w)
                .a(url)
                .c(R.drawable.default_cover)
                .a(new i_2(), new x(radius))
                .a(thumb);
        }

        // 设置标签
        TextView tv_tag = helper.a(R.id.tv_tag);
        String tag = item.getTag();
        // Text is always set, to "" when there is no tag, so a reused row does not keep the
        // previous item's tag.
        if (!TextUtils.isEmpty(tag)) {
            tv_tag.setText(tag);
        } else {
            tv_tag.setText("");
        }

        // 设置标题
        TextView tv_title = helper.a(R.id.tv_title);
        tv_title.setText(item.getTitle());
    }
}
