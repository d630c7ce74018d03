/*
 * Binds each string key of a discovery list to the single item_discover row, setting a
 * one-character badge and a label. The list is passed straight to BaseQuickAdapter, which calls
 * convert once for each visible row.
 */
package com.cyrovia.md5.adapter;

import com.cyrovia.md5.R;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public class DiscoverAdapter extends BaseQuickAdapter<String, BaseViewHolder> {

    public DiscoverAdapter(@Nullable List<String> data) {
        super(R.layout.item_discover, data);
    }

    @Override
    public void convert(BaseViewHolder helper, String item) {
        TextView lyricTV = helper.getView(R.id.lyric);
        TextView typeNameTV = helper.getView(R.id.typeName);
        // Keys are compared by calling equals on the constant, so a null item matches no branch
        // and throws nothing; only these five keys fill the views.
        if ("encrpt".equals(item)) {
            lyricTV.setText("密");
            typeNameTV.setText("视频加密");
        } else if ("shua".equals(item)) {
            lyricTV.setText("刷");
            typeNameTV.setText("自动刷抖音");
        } else if ("spider".equals(item)) {
            lyricTV.setText("爬");
            typeNameTV.setText("爬虫");
        } else if ("editpic".equals(item)) {
            lyricTV.setText("图");
            typeNameTV.setText("图片处理");
        } else if ("addToPicture".equals(item)) {
            lyricTV.setText("添");
            typeNameTV.setText("添加到相册");
        }
    }
}
