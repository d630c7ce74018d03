/*
 * Lists EncryptEntity records, each tied to a file path, with title, size, time and thumbnail.
 * While binding, it also collects the ids of records whose file no longer exists, and callers read
 * them through getDelIds.
 */
package com.cyrovia.md5.adapter;

import androidx.annotation.Nullable;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.cyrovia.md5.R;
import com.cyrovia.md5.model.dao.entity.EncryptEntity;
import com.cyrovia.md5.util.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class EncryptAdapter extends BaseQuickAdapter<EncryptEntity,BaseViewHolder> {

    /**
     * This is filled as a side effect of convert, so it holds only ids of rows bound so far. A row
     * bound twice adds its id twice, and nothing here clears the list.
     */
    private List<Integer> delIds = new ArrayList<>();

    public List<Integer> getDelIds() {
        return delIds;
    }

    public EncryptAdapter(int layoutResId, @Nullable List<EncryptEntity> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, EncryptEntity item) {
        ImageView img = helper.getView(R.id.img);
        TextView sizeTv = helper.getView(R.id.sizeTv);

        File file= new File(item.getPath());

        String title = item.getTitle();
        // A null or empty title falls back to the file name, so a path ending in /a.mp4 shows as
        // a.mp4.
        if(TextUtils.isEmpty(title)){
            title = file.getName();
        }

        if(file.exists()){
            sizeTv.setText(FileUtils.readableFileSize(file.length()));
        }else{
            delIds.add(item.get_id());
            sizeTv.setText("文件不存在");
        }

        helper.setText(R.id.nameTv, title)
                .setText(R.id.timeTv, item.getTime())
        ;


        String thumb = item.getThumb();
        if(!TextUtils.isEmpty(thumb) ){
            Glide.with(mContext).load(thumb)
                    .centerCrop()
                    .into(img);
        }else{
            // Loading null still goes through Glide, so a recycled ImageView drops the previous
            // row's image.
            Glide.with(mContext).load((String) null).into(img);
        }
    }
}
