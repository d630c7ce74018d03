/*
 * Shows a list of names with one checked row, tracked by adapter position in selectPos. setSelect
 * moves the check and rebinds every row. The first row starts checked.
 */
package com.cyrovia.md5.adapter;

import androidx.annotation.Nullable;
import android.widget.CheckBox;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.cyrovia.md5.R;

import java.util.List;

public class SelectAnimAdapter extends BaseQuickAdapter<String,BaseViewHolder> {

    private int selectPos=0;

    public SelectAnimAdapter(@Nullable List<String> data) {
        super(R.layout.item_select_anim,data);
    }

    @Override
    protected void convert(BaseViewHolder helper, String item) {
        helper.setText(R.id.nameTv, item);

        CheckBox checkBox = helper.getView(R.id.checkbox);
        // Both branches are set so a recycled row never keeps an old check.
        if(helper.getAdapterPosition() == selectPos){
            checkBox.setChecked(true);
        }else{
            checkBox.setChecked(false);
        }
    }

    public void setSelect(int pos){
        this.selectPos = pos;
        notifyDataSetChanged();
    }
}
