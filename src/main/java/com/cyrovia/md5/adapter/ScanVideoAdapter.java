/*
 * Displays scanned video files grouped under headers, using BaseSectionQuickAdapter with one
 * layout for video rows and one for header rows. The library routes header entries to convertHead
 * and content entries to convert. Both methods cast the entry to MySection, whose header string or
 * File t fills the row.
 */
package com.cyrovia.md5.adapter;

import com.cyrovia.md5.R;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import com.cyrovia.md5.util.FileDownloader;
import com.chad.library.adapter.base.BaseSectionQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.SectionEntity;
import com.cyrovia.md5.model.dao.entity.MySection;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class ScanVideoAdapter extends BaseSectionQuickAdapter {

    public ScanVideoAdapter(List<MySection> list) {
        super(R.layout.item_video_layout, R.layout.item_scan_header, list);
    }

    @Override
    public void convert(BaseViewHolder helper, Object item) {
        bindVideoItem(helper, (MySection) item);
    }

    public void bindHeader(BaseViewHolder helper, MySection item) {
        helper.setText(R.id.tv_header, item.header);
    }

    @Override
    public void convertHead(BaseViewHolder helper, SectionEntity item) {
        bindHeader(helper, (MySection) item);
    }

    /**
     * A single formatter is shared by every row and formats each file's last-modified time.
     */
    public final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /**
     * 绑定视频选项
     */
    public void bindVideoItem(BaseViewHolder helper, MySection item) {
        File videoEntity = item.t;
        ImageView videoIV = helper.getView(R.id.img);
        TextView videoNameTV = helper.getView(R.id.nameTv);
        TextView sizeTV = helper.getView(R.id.sizeTv);
        TextView dateTV = helper.getView(R.id.timeTv);
        helper.addOnClickListener(new int[]{R.id.downBtn});
        sizeTV.setText(FileDownloader.formatSize(videoEntity.length()));
        dateTV.setText(dateFormat.format(new Date(videoEntity.lastModified())));
        // The row shows the absolute hash code of the file name rather than the name itself, so
        // files with equal names show equal numbers.
        videoNameTV.setText(Math.abs(videoEntity.getName().hashCode()) + "");

        // Glide loads from the File object itself and shows the placeholder until the image is
        // ready.
        Glide.with(mContext).load(videoEntity).placeholder(R.mipmap.ic_video_placeholder).centerCrop().into(videoIV);
    }

}
