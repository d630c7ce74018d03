/*
 * Shows details of one media file whose path arrives in the "filePath" extra. If the path is empty
 * or the file is missing, the screen closes at once. Otherwise MediaInfo probes the file; after a
 * successful probe the file's location, size and name are filled in, plus video fields when it has
 * video and audio fields when it has audio. If probing fails, a toast is shown over the unfilled
 * layout.
 */
package com.cyrovia.md5.app.videoeditor;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.lansosdk.videoeditor.MediaInfo;
import com.cyrovia.md5.R;
import com.cyrovia.md5.util.FileUtils;
import com.pellarex.baselib.util.ToastUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.text.DecimalFormat;

public class InfoActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info);
        String filePath = getIntent().getStringExtra("filePath");
        if(TextUtils.isEmpty(filePath)||!new File(filePath).exists()){
            finish();
            return;
        }

        MediaInfo media = new MediaInfo(filePath);
        if (media.prepare()) {
            File file = new File(filePath);
            TextView fileTv = (TextView) findViewById(R.id.fileTv);
            fileTv.setText("文件位置:" + filePath);
            TextView sizeTv = (TextView) findViewById(R.id.sizeTv);
            sizeTv.setText("文件大小:" + FileUtils.readableFileSize(file.length()));
            TextView nameTv = (TextView) findViewById(R.id.nameTv);
            nameTv.setText("文件名称:" + file.getName());

            if(media.isHaveVideo()){
                TextView durationTv = (TextView) findViewById(R.id.durationTv);
                // "#.00" keeps two decimals and drops a zero integer part, so 12.3456 becomes
                // "12.35" and 0.5 becomes ".50".
                DecimalFormat df = new DecimalFormat("#.00");
                String duration = df.format(media.vDuration);
                durationTv.setText("时长:" + duration + "秒");
                TextView resolutionTv = (TextView) findViewById(R.id.resolutionTv);
                resolutionTv.setText("分辨率:" + media.vWidth + "x" + media.vHeight);
                TextView frameTv = (TextView) findViewById(R.id.frameTv);
                frameTv.setText("帧率:" + media.vFrameRate + " fps");
                TextView bitrateTv = (TextView) findViewById(R.id.bitrateTv);
                // Divided by 1000 to show Kbps, e.g. 1500000 becomes 1500.
                bitrateTv.setText("视频码率:" + media.vBitRate / 1000 + " Kbps");
                TextView vCodeTv = (TextView) findViewById(R.id.vCodeTv);
                vCodeTv.setText("视频编码:" + media.vCodecName);
            }
            if(media.isHaveAudio()){
                TextView sampleTv = (TextView) findViewById(R.id.sampleTv);
                // The sample rate is divided by 1000 to show kHz; if the field is an integer the
                // fraction is dropped, so 44100 shows as 44.
                sampleTv.setText("采样率:" + media.aSampleRate / 1000 + " KHz");
                TextView aCodeTv = (TextView) findViewById(R.id.aCodeTv);
                aCodeTv.setText("音频编码:" + media.aCodecName + "\t通道数:" + media.aChannels);
                TextView abitrateTv = (TextView) findViewById(R.id.abitrateTv);
                abitrateTv.setText("音频码率:" + media.aBitRate / 1000 + " Kbps");
            }


        } else {
            ToastUtils.show("获取信息失败");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);    // 统计时长
    }

    @Override
    public void onPause() {
        // Keeps the MobclickAgent session call paired with the one in onResume.
        super.onPause();
        MobclickAgent.onPause(this);
    }

}
