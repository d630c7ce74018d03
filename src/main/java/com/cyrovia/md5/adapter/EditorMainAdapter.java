/*
 * Shows each DemoInfo as a row by writing its mHintId and mMoreId into the name and size
 * TextViews. It keeps no state and registers no child-click targets.
 */
package com.cyrovia.md5.adapter;

import androidx.annotation.Nullable;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.cyrovia.md5.R;
import com.cyrovia.md5.app.videoeditor.DemoInfo;

import java.util.List;

public class EditorMainAdapter extends BaseQuickAdapter<DemoInfo, BaseViewHolder> {

    public EditorMainAdapter(int layoutResId, @Nullable List<DemoInfo> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, DemoInfo item) {
        ImageView img = helper.getView(R.id.img);


        helper.setText(R.id.nameTv, item.mHintId)
                .setText(R.id.sizeTv, item.mMoreId);

    }

}
