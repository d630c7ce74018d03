/*
 * Plays a video full-width on a full-screen page, lets the user drag a rectangle over it, and
 * returns that rectangle in the video's own pixel coordinates. computeXY first works out the scale
 * factor and where the scaled video sits on screen. The mark listener then checks each confirmed
 * screen rectangle against that on-screen band and divides by the scale to map it back. Callers
 * pass the video size and path as extras and get x, y, width and height back with RESULT_OK. An
 * instruction dialog appears only until the first launch stores its flag.
 */
package com.cyrovia.md5.app.videoeditor;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.Log;
import android.view.WindowManager;
import android.widget.VideoView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.pellarex.baselib.util.DensityUtil;
import com.pellarex.baselib.util.ToastUtils;

import com.cyrovia.md5.APP;
import com.cyrovia.md5.R;
import com.cyrovia.md5.widget.MarkSizeView;
import com.umeng.analytics.MobclickAgent;

public class SelectCutRectActivity extends AppCompatActivity {

    private static final String TAG = "SelectCutRectActivity";
    /**
     * Last shape handed to the path variant of onConfirm.
     */
    public MarkSizeView.GraphicPath path;
    public int screenWidth;
    public int displayHeight;
    public int screenHeight;
    public int displayWidth;
    /**
     * Screen position of the video's top-left corner: computeXY sets offsetX to 0 because the
     * video fills the width, and sets offsetY so the video is centred vertically.
     */
    public int offsetX;
    public int offsetY;
    public int videoWidth;
    public int videoHeight;
    public MarkSizeView markSizeView;
    /**
     * Screen pixels per video pixel, set by computeXY; dividing a screen distance by it gives
     * video pixels.
     */
    public float scaleRate;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_select_cut_rect);
        VideoView videoView = findViewById(R.id.videoView);
        // Both sizes must be read before computeXY, which derives the scale and the on-screen
        // video band from them. A missing extra leaves them at 0.
        videoHeight = getIntent().getIntExtra("vHeight",0);
        videoWidth = getIntent().getIntExtra("vWidth",0);
        computeXY();
        videoView.setVideoPath(getIntent().getStringExtra("filePath"));
        videoView.start();
        markSizeView = findViewById(R.id.markSizeView);
        markSizeView.setOnMarkListener(new MarkSizeView.OnMarkListener() {
            @Override
            public void onConfirm(MarkSizeView.GraphicPath path) {
                Log.d(TAG, "onConfirm() called with: path = [" + path + "]");
                SelectCutRectActivity.this.path = path;
                markSizeView.reset();
                // After a shape is taken, the view is cleared, switched to mark type 0 and
                // disabled, so no more marking happens here.
                markSizeView.setMarkType(0);
                markSizeView.setEnabled(false);
            }

            @Override
            public void onConfirm(Rect markedArea) {
                Log.d(TAG, "onConfirm() called with: markedArea = [" + markedArea + "]");
                // Accepts the rectangle only if its top and bottom lie inside [offsetY, offsetY +
                // displayHeight] and, on the next test, its left and right lie inside [offsetX,
                // offsetX + displayWidth]; a failed test falls through to the toast at the end.
                if (markedArea.top >= offsetY && markedArea.top <= offsetY + getDisplayHeight() && markedArea.bottom <= offsetY + getDisplayHeight()) {
                    if (markedArea.left >= offsetX && markedArea.left <= offsetX + getDisplayWidth() && markedArea.right <= offsetX + getDisplayWidth()) {
                        // Rejects a width or height larger than the video's scaled size, which is
                        // the video size times scaleRate.
                        if (markedArea.right-markedArea.left>getVideoWidth()*getScaleRate()){
                            ToastUtils.show("裁剪区域不在视频范围内");
                            return;
                        }
                        if (markedArea.bottom- markedArea.top>getVideoHeight()*getScaleRate()){
                            ToastUtils.show("裁剪区域不在视频范围内");
                            return;
                        }
                        Rect rect = new Rect(markedArea);
                        markSizeView.reset();
                        markSizeView.setMarkType(0);
                        markSizeView.setEnabled(false);
                        Intent intent = new Intent();
                        // Removes the offset, divides by scaleRate and truncates: with scaleRate
                        // 0.5625 and offsetY 867, the screen rect (108, 967, 648, 1267) gives x
                        // 192, y 177, width 960 and height 533.
                        intent.putExtra("x",(int)((rect.left-offsetX)/getScaleRate()));
                        intent.putExtra("y",(int)((rect.top-offsetY)/getScaleRate()));
                        intent.putExtra("width",(int)((rect.right-rect.left)/getScaleRate()));
                        intent.putExtra("height",(int)((rect.bottom-rect.top)/getScaleRate()));
                        setResult(RESULT_OK,intent);
                        finish();
                        return;
                    }
                }
                ToastUtils.show("裁剪区域不在视频范围内");
            }

            @Override
            public void onCancel() {
                Log.d(TAG, "onCancel() called");
            }

            @Override
            public void onTouch() {
                Log.d(TAG, "onTouch() called");
            }
        });
        SharedPreferences p = getPreferences(MODE_PRIVATE);
        // The dialog shows only while the flag is absent or true; commit writes false
        // synchronously, so later launches skip it.
        if (p.getBoolean("isFirst",true)){
            new AlertDialog.Builder(this)
                    .setTitle("使用说明")
                    .setMessage("在视频区域内拖动选择裁剪区域")
                    .setPositiveButton("知道了",null)
                    .show();
            p.edit().putBoolean("isFirst",false).commit();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Umeng analytics page tracking, paired with the call in onResume.
        MobclickAgent.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }



    private int getVideoWidth() {
        return videoWidth;
    }

    private int getVideoHeight() {
        return videoHeight;
    }

    /**
     * Scales the video to the screen width and centers it vertically on the screen.
     */
    public final void computeXY() {
        Log.d(TAG, "computeXY() called:"+videoWidth+","+videoHeight);

        screenHeight = DensityUtil.getScreenHeight(APP.context);
        screenWidth = DensityUtil.getScreenWidth(APP.context);

        // Example: a 1920x1080 video on a 1080x2340 screen gives scaleRate 0.5625, displayHeight
        // 607 (607.5 truncated) and offsetY 1170 - 303 = 867, using integer halves.
        scaleRate = screenWidth*1.0f/videoWidth;
        displayHeight = (int) (videoHeight * scaleRate);
        displayWidth = screenWidth;
        offsetX = 0;
        offsetY = screenHeight /2- displayHeight /2;

        Log.d(TAG, "computeXY: x,y:"+offsetX+","+offsetY+",displayW:"+displayWidth+",displayH:"+displayHeight+",scaleRate:"+scaleRate);
    }


    private float getScaleRate() {
        return scaleRate;
    }
    private int getDisplayWidth() {
        return displayWidth;
    }

    private int getDisplayHeight() {
        return displayHeight;
    }
}
