package com.cyrovia.md5.app.m3u8;

import android.text.TextUtils;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.arialyy.aria.core.download.DownloadEntity;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.cyrovia.md5.R;

import com.cyrovia.md5.util.FileDownloader;

import java.text.SimpleDateFormat;
import java.util.List;

/**
 * Shows each Aria download entity as a name and a status line.
 */
public class M3u8DownAdapter extends BaseQuickAdapter<DownloadEntity, BaseViewHolder> {
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    public M3u8DownAdapter(@Nullable List<DownloadEntity> data) {
        super(R.layout.item_m3u8_down, data);
    }

    @Override
    public void convert(BaseViewHolder holder, DownloadEntity entity) {
        TextView nameText = (TextView) holder.getView(R.id.text_name);

        TextView statusText = (TextView) holder.getView(R.id.text_state);


        // A missing name shows a placeholder, and ".ts" is stripped, so "clip.ts" shows as "clip".
        if (TextUtils.isEmpty(entity.getFileName())) {
            nameText.setText("未知标题");
        } else if (entity.getFileName().endsWith(".ts")) {
            nameText.setText(entity.getFileName().replace(".ts", ""));
        } else {
            nameText.setText(entity.getFileName());
        }

        switch (entity.getState()) {
            case 1:
                statusText.setText(R.string.completed);
                break;

            case 0:
            case -1:
                statusText.setText(R.string.fail);
                break;

            case 7:
                statusText.setText("任务已取消");
                break;
            case 5:
                statusText.setText("准备中...");
                break;
            case 2:
                statusText.setText(R.string.stop);
                break;
            case 3:
                statusText.setText(R.string.waiting);
                break;

            case 6:
                statusText.setText("开始下载");
                break;

            // Only this state shows progress and speed.
            case 4:
                final int percent = entity.getPercent();
                boolean showConvert = false;
                // Near the end, the row shows merging once the last segment is reached. peerIndex
                // is zero-based, so with peerNum 120 and index 119 the check is 120 >= 120. This
                // reads getM3U8Entity, so entities in this state must carry one.
                if (percent >= 99) {
                    int peerNum = entity.getM3U8Entity().getPeerNum();
                    int peerIndex = entity.getM3U8Entity().getPeerIndex() + 1;
                    showConvert = peerIndex >= peerNum;
                }
                if (showConvert) {
                    statusText.setText("进度:正在合并转换");
                    break;
                }
                // Speed is shown only when a converted speed is present.
                if (TextUtils.isEmpty(entity.getConvertSpeed())) {
                    statusText.setText("进度:" + percent + "%");
                } else {
                    String speed = FileDownloader.formatSize(entity.getSpeed()) + "/秒";
                    statusText.setText("进度:" + percent + "% | 速度:" + speed);
                }
                break;
            // Any other state clears the text so a reused row keeps no old status.
            default:
                statusText.setText("");
                break;
        }
    }
}
