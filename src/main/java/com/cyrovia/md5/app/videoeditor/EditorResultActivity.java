/*
 * Result screen after an edit. It reads up to four paths from the intent extras: source video or
 * image, source audio, result video and result audio. It hides the label for each missing path and
 * shows the rest, and also announces a result video to the media scanner. Tapping a label opens
 * its file in an external viewer, chosen by a MIME type taken from the file extension.
 */
package com.cyrovia.md5.app.videoeditor;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.TextView;

import com.lansosdk.videoeditor.LanSongFileUtil;
import com.cyrovia.md5.R;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

public class EditorResultActivity extends BaseActivity implements View.OnClickListener{
    private static final String TAG = "EditorResultActivity";

    private TextView srcVideoTv,srcAudioTv,rsVideoTv,rsAudioTv;

    private String srcVideo;
    private String srcAudio;
    private String rsVideo;
    private String rsAudio;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_editor_result);

        MobclickAgent.onEvent(getApplicationContext(),"edit_video");

        // getString yields null for an absent key, and TextUtils.isEmpty treats null and empty
        // alike, so a missing path hides its TextView.
        Bundle extra = getIntent().getExtras();
        srcVideo=extra.getString("srcVideo");
        srcAudio=extra.getString("srcAudio");
        rsVideo=extra.getString("rsVideo");
        rsAudio=extra.getString("rsAudio");


        initView();

        if(TextUtils.isEmpty(srcVideo)){
            srcVideoTv.setVisibility(View.GONE);
        }else{
            String suffix = LanSongFileUtil.getFileSuffix(srcVideo);
            // String.matches needs the whole suffix to match and (?i) ignores case, so "JPG" or
            // "webp" gets the image label while "mp4" gets the video label.
            if(!TextUtils.isEmpty(suffix)&&suffix.matches("(?i)jpg|jpeg|png|bmp|webp|svg|ico|icns")){
                srcVideoTv.setText("原图位置:\n"+srcVideo+"...");
            }else{
                srcVideoTv.setText("原视频:\n"+srcVideo);
            }

        }

        if(TextUtils.isEmpty(srcAudio)){
            srcAudioTv.setVisibility(View.GONE);
        }else{
            srcAudioTv.setText("原音频:\n"+srcAudio);
        }

        if(TextUtils.isEmpty(rsVideo)){
            rsVideoTv.setVisibility(View.GONE);
        }else{
            refreshGrally(rsVideo);
            rsVideoTv.setText("处理后的视频:\n"+rsVideo);
        }

        if(TextUtils.isEmpty(rsAudio)){
            rsAudioTv.setVisibility(View.GONE);
        }else{
            rsAudioTv.setText("处理后的音频:\n"+rsAudio);
        }
    }

    /**
     *
     * 刷新图库到本地的MP4等文件,这样图库中就能直接显示.
     * @param filepath
     */
    private void refreshGrally(String filepath){

        Uri localUri = Uri.fromFile(new File(filepath));
        Intent localIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, localUri);
        sendBroadcast(localIntent);
    }
    private void initView() {
        srcVideoTv= (TextView) findViewById(R.id.srcVideo);//原视频
        srcAudioTv= (TextView) findViewById(R.id.srcAudio);//原音频
        rsVideoTv= (TextView) findViewById(R.id.rsVideo);//生成的视频
        rsAudioTv= (TextView) findViewById(R.id.rsAudio);//生成的音频

        srcVideoTv.setOnClickListener(this);
        srcAudioTv.setOnClickListener(this);
        rsVideoTv.setOnClickListener(this);
        rsAudioTv.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Stays empty if the tapped view is not one of the four labels.
        String path="";
        switch (v.getId()){
            case R.id.srcVideo:
                path=srcVideo;
                break;
            case R.id.srcAudio:
                path=srcAudio;
                break;
            case R.id.rsVideo:
                path=rsVideo;
                break;
            case R.id.rsAudio:
                path=rsAudio;
                break;
        }
        try{
            // Lower-casing the suffix lets "MP4" map the same as "mp4"; an extension MimeTypeMap
            // does not know yields a null type. If anything in this block throws, the same intent
            // is offered through a system chooser instead, carrying whatever data it had been
            // given before the failure.
            String suffix = LanSongFileUtil.getFileSuffix(path);
            MimeTypeMap myMime = MimeTypeMap.getSingleton();
            String mimeType = myMime.getMimeTypeFromExtension(suffix.toLowerCase());
            intent.setDataAndType(Uri.fromFile(new File(path)), mimeType);
            startActivity(intent);
        }catch (Exception e){
            e.printStackTrace();
            startActivity(Intent.createChooser(intent, "选择"));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);    // 统计时长
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
