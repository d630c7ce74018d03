package com.cyrovia.md5.adapter;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.cyrovia.md5.R;

import java.util.List;

/**
 * A grid of pictures given by their paths: each cell's R.id.img shows one, centre-cropped.
 */
public class GridImgAdapter extends BaseQuickAdapter<String, BaseViewHolder> {

    public GridImgAdapter(int layoutResId, List<String> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, String path) {
        ImageView img = helper.getView(R.id.img);
        Glide.with(img.getContext()).load(path).centerCrop().into(img);
    }
}
