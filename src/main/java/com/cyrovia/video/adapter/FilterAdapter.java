/*
 * Shows filter labels as CheckedTextView rows and marks one as chosen. The row whose adapter
 * position equals selectedPosition is checked and gets the checked background. Every other row is
 * unchecked and gets the normal background. Selection starts at the first row, and the setter does
 * not refresh rows by itself.
 */
package com.cyrovia.video.adapter;

import android.widget.CheckedTextView;

import com.cyrovia.md5.R;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public class FilterAdapter extends BaseQuickAdapter<String, BaseViewHolder> {

    public int selectedPosition = 0;

    public FilterAdapter(List<String> data) {
        super(R.layout.item_filter, data);
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    @Override
    public void convert(BaseViewHolder helper, String item) {
        helper.setText(R.id.tv_filter, item);

        CheckedTextView textView = helper.getView(R.id.tv_filter);
        // Both branches set the checked state and the background, because a recycled row may carry
        // the other state.
        if (selectedPosition == helper.getAdapterPosition()) {
            textView.setChecked(true);
            textView.setBackgroundResource(R.drawable.filter_checked_bg);
        } else {
            textView.setBackgroundResource(R.drawable.filter_normal_bg);
            textView.setChecked(false);
        }
    }
}
