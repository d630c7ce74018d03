/*
 * Binds StyleEntity rows to a list item. convert hands all text styling to setTvStyle and
 * registers the delete and set buttons as child-click targets, so the host's
 * OnItemChildClickListener receives those taps. setTvStyle is static and needs no adapter
 * instance.
 */
package com.cyrovia.md5.adapter;

import android.graphics.Color;
import android.graphics.Typeface;
import androidx.annotation.Nullable;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.cyrovia.md5.R;
import com.cyrovia.md5.record.StyleEntity;

import java.util.List;

public class AddTextAdapter extends BaseQuickAdapter<StyleEntity,BaseViewHolder> {

    public AddTextAdapter(int layoutResId, @Nullable List<StyleEntity> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, StyleEntity item) {
        Button button = helper.getView(R.id.downBtn);
        TextView title = helper.getView(R.id.nameTv);

        setTvStyle(item, title);

        helper.addOnClickListener(R.id.delBtn)
                .addOnClickListener(R.id.setBtn);
    }

    /**
     * Every attribute is set in both branches because recycled rows would otherwise keep the
     * previous item's typeface and colour. A null or empty colour falls back to black. A non-empty
     * colour must be a form Color.parseColor accepts, such as "#FF0000", or it throws
     * IllegalArgumentException.
     */
    public static void setTvStyle(StyleEntity item, TextView title) {
        title.setText(item.getTitle());

        title.setTextSize(item.getFontSize());

        if(item.isBold()){
            title.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        }else{
            title.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        }

        if(!TextUtils.isEmpty(item.getFontColor())) {
            title.setTextColor(Color.parseColor(item.getFontColor()));
        }else{
            title.setTextColor(Color.BLACK);
        }
    }
}
