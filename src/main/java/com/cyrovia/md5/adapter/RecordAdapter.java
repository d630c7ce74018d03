package com.cyrovia.md5.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.cyrovia.md5.R;

import java.util.List;

/**
 * The recording menu: each item is "title,desc", shown as a title with its description below.
 */
public class RecordAdapter extends BaseQuickAdapter<String, BaseViewHolder> {

    public RecordAdapter(int layoutResId, List<String> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, String item) {
        int comma = item.indexOf(',');
        helper.setText(R.id.titleTv, comma < 0 ? item : item.substring(0, comma));
        helper.setText(R.id.descTv, comma < 0 ? "" : item.substring(comma + 1));
    }
}
