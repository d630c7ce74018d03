package com.cyrovia.video.adapter;

import android.widget.CheckedTextView;

import com.video.module.Drawables;
import com.video.module.Ids;
import com.video.module.Layouts;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public class FilterAdapter extends BaseQuickAdapter<String, BaseViewHolder> {

    /**
     * 0 makes the first filter selected before any choice is made.
     */
    public int selectedPosition = 0;

    public FilterAdapter(List<String> data) {
        super(Layouts.item_filter, data);
    }

    /**
     * This does not refresh rows. The caller must notify the adapter.
     */
    public void setSelectedPosition(int position) {
        selectedPosition = position;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    @Override
    public void convert(BaseViewHolder helper, String item) {
        helper.setText(Ids.tv_filter, item);

        CheckedTextView textView = helper.getView(Ids.tv_filter);
        // Both branches set both the checked state and the background, so recycled views never
        // keep another row's state.
        if (selectedPosition == helper.getAdapterPosition()) {
            textView.setChecked(true);
            textView.setBackgroundResource(Drawables.bg_filter_checked);
        } else {
            textView.setBackgroundResource(Drawables.bg_filter_normal);
            textView.setChecked(false);
        }
    }
}
