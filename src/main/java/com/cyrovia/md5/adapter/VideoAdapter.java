/*
 * Lists video files with size, last-modified time and a Glide thumbnail loaded straight from the
 * File. tabName, fixed at construction, picks the mode. The "下载" tab hides the save button and
 * shows the real file name. Any other tab shows a number derived from the name and keeps the
 * button as a child-click target.
 */
package com.cyrovia.md5.adapter;

import androidx.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.cyrovia.md5.R;
import com.cyrovia.md5.util.FileUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class VideoAdapter extends BaseQuickAdapter<File,BaseViewHolder> {
    /**
     * One formatter is shared by all rows, so times render as, for example, 2020-01-31 13:05:09.
     */
    private final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private String tabName;

    public VideoAdapter(int layoutResId, @Nullable List<File> data, String tabName) {
        super(layoutResId, data);

        this.tabName = tabName;
    }

    @Override
    protected void convert(BaseViewHolder helper, File item) {
        ImageView img = helper.getView(R.id.img);
        View saveBtn = helper.getView(R.id.downBtn);
        TextView nameTv = helper.getView(R.id.nameTv);
        helper.addOnClickListener(R.id.downBtn)
                .setText(R.id.sizeTv, FileUtils.readableFileSize(item.length()))
                .setText(R.id.timeTv, sdf.format(new Date(item.lastModified())));

        if("下载".equals(tabName)){
            saveBtn.setVisibility(View.GONE);
            nameTv.setText(item.getName());
        }else{
            // This shows the absolute value of the name's hashCode, so a hash of -123 shows as
            // 123. Integer.MIN_VALUE stays negative because Math.abs cannot negate it.
            nameTv.setText(Math.abs(item.getName().hashCode())+"");
        }

        Glide.with(mContext).load(item)
                .centerCrop()
                .into(img);
    }
}
