/*
 * Draws each colour string as a round swatch and marks the swatch at index with a tick. setIndex
 * moves the mark and redraws every cell. index starts at 0, so the first swatch is marked until
 * setIndex is called.
 */
package com.cyrovia.md5.adapter;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import androidx.annotation.Nullable;
import android.widget.ImageButton;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.cyrovia.md5.R;

import java.util.List;

public class GridColorAdapter extends BaseQuickAdapter<String,BaseViewHolder> {

    /**
     * This is reassigned for each bound cell. Each cell keeps its own drawable as background, and
     * the field holds only the latest one.
     */
    private GradientDrawable gradientDrawable;
    private int index;

    public GridColorAdapter(int layoutResId, @Nullable List<String> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, String item) {
        ImageButton img = helper.getView(R.id.img);

        gradientDrawable = new GradientDrawable();
        gradientDrawable.setShape(GradientDrawable.OVAL);//画圆
        //设置颜色
        gradientDrawable.setColor(Color.parseColor(item));
        img.setBackground(gradientDrawable);

        int pos = helper.getAdapterPosition();

        if(pos == index){
            img.setImageResource(R.drawable.ic_done_white);

            // Position 1 gets a black tick instead of white, so setIndex(1) shows ic_done_black.
            if(helper.getAdapterPosition() == 1){
                img.setImageResource(R.drawable.ic_done_black);
            }
        }else{
            img.setImageDrawable(null);
        }
    }

    public void setIndex(int index) {
        this.index = index;
        notifyDataSetChanged();
    }

}
