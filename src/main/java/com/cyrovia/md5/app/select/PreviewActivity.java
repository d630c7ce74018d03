/*
 * Shows one media file full screen and lets the user flip its checked state. handleIntent reads
 * the path, the video flag and the initial checked state from the intent; initView binds the views
 * and draws that state; initData loads the path into the image view and shows the play button for
 * videos; initListener wires play, back and check taps. Playback swaps the image view for a
 * VideoView, and the play button comes back when the video ends.
 */
package com.cyrovia.md5.app.select;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.bumptech.glide.Glide;

import com.pellarex.baselib.mvp.FragmentPresenter;

import com.pellarex.baselib.base.BaseMvpActivity;
import com.cyrovia.md5.R;
import com.zhihu.matisse.internal.ui.widget.CheckView;

public class PreviewActivity extends BaseMvpActivity {

    public CheckView checkView;
    public TextView checkLabel;
    public String mediaPath;
    /**
     * Starts from the "isCheck" extra and is flipped by each tap on checkView; only the check view
     * and the label colour reflect it.
     */
    public boolean isChecked;
    public boolean isVideo;
    public VideoView videoView;
    public ImageView imageView;

    @Override
    public void handleIntent(Intent intent) {
        mediaPath = intent.getStringExtra("path");
        // A missing "isVideo" extra counts as video, so the play button shows unless the caller
        // passes false.
        isVideo = intent.getBooleanExtra("isVideo", true);
        isChecked = intent.getBooleanExtra("isCheck", false);
    }

    @Override
    public void initData() {

        // The play button is the only way into playback, so hiding it for images keeps the
        // VideoView unused.
        if(isVideo) {
            findViewById(R.id.play).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.play).setVisibility(View.GONE);
        }

        // Glide loads the same path into the image view whether the item is an image or a video,
        // so a video shows in the image view until play is tapped.
        Glide.with(getApplicationContext())
                .load(mediaPath)
                .into(imageView);
    }

    @Override
    public void initListener() {
        // Playback hides the image and reveals the VideoView in its place, and the button hides
        // itself so it cannot restart a running video.
        findViewById(R.id.play).setOnClickListener(v->{
            imageView.setVisibility(View.GONE);
            videoView.setVisibility(View.VISIBLE);
            videoView.setVideoPath(mediaPath);
            videoView.start();
            v.setVisibility(View.GONE);
        });
        findViewById(R.id.back).setOnClickListener(v->{
            finish();
        });
        // Only the play button is restored when a video ends; the VideoView stays visible, so a
        // second tap replays the video in the same view.
        videoView.setOnCompletionListener(mp -> findViewById(R.id.play).setVisibility(View.VISIBLE));
        // Tapping the label closes the screen the same way the back button does.
        checkLabel.setOnClickListener(v->{
           finish();
        });
        // Each tap flips the flag and repaints both views, with a white label for checked and gray
        // for unchecked.
        checkView.setOnClickListener(v->{
            isChecked = !isChecked;
            checkView.setChecked(isChecked);
            if(isChecked) {
                checkLabel.setTextColor(Color.WHITE);
            } else {
                checkLabel.setTextColor(Color.GRAY);
            }
        });
    }

    @Override
    public void initView() {
        imageView = findViewById(R.id.img);
        videoView = findViewById(R.id.video);
        checkView = findViewById(R.id.check);
        checkLabel = findViewById(R.id.check_label);
        // Uses isChecked as read in handleIntent, so the initial state is right only if
        // handleIntent has already run.
        checkView.setChecked(isChecked);
        // Only the unchecked case is coloured here; a checked label keeps the colour the layout
        // gives it until checkView is tapped.
        if(!isChecked) {
            checkLabel.setTextColor(Color.GRAY);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_preview;
    }

    @Override
    public FragmentPresenter createPresenter() {
        return null;
    }

}
