/*
 * Shows string filter options as CheckedTextViews with one selected row. convert compares
 * selectedPosition with each row's adapter position and sets the checked state and background to
 * match. setSelectedPosition only stores the index, so rows change on their next bind.
 */
package com.cyrovia.rr;

import android.widget.CheckedTextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.cyrovia.md5.R;

import java.util.List;

public class FilterAdapter extends BaseQuickAdapter<String, BaseViewHolder> {

    /**
     * Starts at 0, so the first option is checked until another index is set.
     */
    public int selectedPosition = 0;

    public FilterAdapter(List<String> data) {
        super(R.layout.item_filter, data);
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }


    @Override
    public void convert(BaseViewHolder helper, String item) {
        helper.setText(R.id.tv_filter, item);
        CheckedTextView rbButton = helper.getView(R.id.tv_filter);
        if (selectedPosition == helper.getAdapterPosition()) {
            rbButton.setChecked(true);
            rbButton.setBackgroundResource(R.drawable.filter_checked_bg);
        } else {
            rbButton.setBackgroundResource(R.drawable.filter_normal_bg);
            rbButton.setChecked(false);
        }
    }
}
