/*
 * Section list adapter for HxGameSection rows: header rows get their header text written into
 * R.id.header, and item rows are passed to convertGameItem, which leaves them as inflated. Both
 * row kinds use the adapter_game_head layout.
 */
package com.cyrovia.md5.app.hxad;

import com.chad.library.adapter.base.BaseSectionQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.SectionEntity;
import com.cyrovia.md5.R;

import java.util.List;

public class GameGridAdapter extends BaseSectionQuickAdapter {

    public GameGridAdapter(List<HxGameSection> data) {
        super(R.layout.adapter_game_head, R.layout.adapter_game_head, data);
    }

    @Override
    public void convert(BaseViewHolder helper, Object item) {
       convertGameItem(helper, (HxGameSection) item);
    }

    public void convertGameItem(BaseViewHolder helper, HxGameSection item) {

    }


    public void setHeader(BaseViewHolder helper, HxGameSection item) {
        helper.setText(R.id.header, item.header);
    }
    @Override
    public void convertHead(BaseViewHolder helper, SectionEntity item) {
        setHeader(helper, (HxGameSection) item);
    }
}
