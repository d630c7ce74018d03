/*
 * Plays the chosen pictures as a full-screen slideshow with transition animations while the screen
 * is recorded through RecordHelper, then reports the saved video. Two EnterAnimLayout containers
 * take turns: when one finishes its entrance animation, its end listener loads the next picture
 * into img1 or img2 and, after the display time, starts the other layout's animation and brings
 * that layout to the front. The shared index picks the current picture and, through the animMap
 * extra, its animation. Recording starts once screen capture is granted and stops after the last
 * picture's display time, when the activity stops, or when capture is refused.
 */
package com.cyrovia.md5.record;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.cyrovia.md5.R;
import com.cyrovia.md5.record.anim.Anim;
import com.cyrovia.md5.record.anim.AnimBaiYeChuang;
import com.cyrovia.md5.record.anim.AnimCaChu;
import com.cyrovia.md5.record.anim.AnimHeZhuang;
import com.cyrovia.md5.record.anim.AnimJieTi;
import com.cyrovia.md5.record.anim.AnimLingXing;
import com.cyrovia.md5.record.anim.AnimLunZi;
import com.cyrovia.md5.record.anim.AnimMiZi;
import com.cyrovia.md5.record.anim.AnimPiLie;
import com.cyrovia.md5.record.anim.AnimQiPan;
import com.cyrovia.md5.record.anim.AnimQieRuBottom;
import com.cyrovia.md5.record.anim.AnimQieRuLeft;
import com.cyrovia.md5.record.anim.AnimQieRuRight;
import com.cyrovia.md5.record.anim.AnimQieRuTop;
import com.cyrovia.md5.record.anim.AnimShanXingZhanKai;
import com.cyrovia.md5.record.anim.AnimShiZiXingKuoZhan;
import com.cyrovia.md5.record.anim.AnimXiangNeiRongJie;
import com.cyrovia.md5.record.anim.AnimYuanXingKuoZhan;
import com.cyrovia.md5.record.anim.EnterAnimLayout;
import com.pellarex.baselib.util.ToastUtils;
import com.cyrovia.md5.util.ActivityUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

public class RecordPicActivity extends AppCompatActivity {
    private Handler handler;
    private EnterAnimLayout layout, layout2;
    /**
     * Position in picList of the picture being shown; both end listeners read and advance it.
     */
    private int index = 0;
    private ImageView img1;
    private ImageView img2;
    private ArrayList<String> picList;
    /**
     * Maps a picture path to an animation number; the "default" key covers pictures without their
     * own entry, and a negative number asks for a random animation.
     */
    private HashMap<String, Integer> map;
    /**
     * Length of each entrance animation in milliseconds; animDisplayTime is how long a picture
     * stays before the next animation starts.
     */
    private int animDurationTime = 300;
    private int animDisplayTime = 1000;
    private boolean isRecordAudio;
    private RecordHelper recordHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_record_pic);
        ActivityUtil.hideBottomUIMenu(this);
        picList = (ArrayList<String>) getIntent().getSerializableExtra("pics");
        map = (HashMap<String, Integer>) getIntent().getSerializableExtra("animMap");
        // Audio is recorded unless the caller passes false.
        isRecordAudio = getIntent().getBooleanExtra("isRecordAudio", true);
        animDurationTime = getIntent().getIntExtra("animDurationTime", 300);
        animDisplayTime = getIntent().getIntExtra("animDisplayTime", 1000);
        // With no pictures the screen closes before any listener, handler or recording is set up.
        if (picList == null || picList.size() == 0) {
            ToastUtils.show("请先选择图片");
            finish();
            return;
        }

        layout = (EnterAnimLayout) findViewById(R.id.anim_layout);
        layout2 = (EnterAnimLayout) findViewById(R.id.anim_layout2);
        img1 = (ImageView) findViewById(R.id.img);
        img2 = (ImageView) findViewById(R.id.img2);

        layout.setOnEndListener(new EnterAnimLayout.OnEndListener() {
            @Override
            public void onEnd() {//最后一张图片播完后显示结束dialog
                // The last picture stays for the display time before the recording is stopped and
                // the dialog shown.
                if (index >= picList.size() - 1) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showEndDialog();
                        }
                    }, animDisplayTime);
                } else {
                    // postDelay is scheduled before index++, but its runnable reads index only
                    // when it fires, so the animation chosen is the one for the picture loaded on
                    // the next line.
                    postDelay();
                    index++;
                    Glide.with(getApplicationContext()).load(picList.get(index)).into(img2);
                }
            }
        });

        // Mirrors the listener above with the roles swapped. With three pictures: layout2 finishes
        // picture 0, index becomes 1 and img1 gets picture 1; layout finishes, index becomes 2 and
        // img2 gets picture 2; layout2 finishes with index 2 at least size minus 1, so the end
        // dialog follows after the display time.
        layout2.setOnEndListener(new EnterAnimLayout.OnEndListener() {
            @Override
            public void onEnd() {
                if (index >= picList.size() - 1) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showEndDialog();
                        }
                    }, animDisplayTime);
                } else {
                    postDelay2();
                    index++;
                    Glide.with(getApplicationContext()).load(picList.get(index)).into(img1);
                }
            }
        });

        // Created on the main thread, so every posted runnable, and with it every animation start,
        // runs there.
        handler = new Handler();
        // The first picture is loaded while the capture permission dialog is still showing.
        Glide.with(getApplicationContext()).load(picList.get(index)).into(img2);

        // May be a fresh helper, since each stop drops the shared instance.
        recordHelper = RecordHelper.getInstance();
        recordHelper.requestCapture(this);
    }

    private void showEndDialog() {
        // stop both ends the recording and returns the file; the 100-byte threshold treats a
        // near-empty file as a failed recording.
        File file = recordHelper.stop();
        if (file != null && file.exists() && file.length() >= 100) {

            // Scanning adds the video to the media store so the gallery can show it.
            MediaScannerConnection.scanFile(getApplicationContext(), new String[]{file.toString()}, null, null);

            new AlertDialog.Builder(this).setTitle("提示")
                    .setMessage("屏幕录制完毕，视频保存位置：" + file.getAbsolutePath() + "\n可在图库查看")
                    .setPositiveButton("播放", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // A missing video player is caught so the screen still closes.
                            try {
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                Uri uri = Uri.fromFile(file);
                                intent.setDataAndType(uri, "video/*");
                                startActivity(intent);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            finish();
                        }
                    }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            }).show();
            // The result is set while the dialog is up, so whichever button closes the screen, the
            // caller gets the video path under videoFile.
            Intent intent = new Intent();
            intent.putExtra("videoFile", file.getPath());
            setResult(Activity.RESULT_OK, intent);
        } else {
            showErrorDialog();
        }
    }

    private void showErrorDialog() {
        new AlertDialog.Builder(this).setTitle("提示")
                .setMessage("录制屏幕出错了，返回到首页再次进入即可，尤其是OPPO手机")
                .setPositiveButton("知道了", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Reports cancellation before closing.
                        setResult(Activity.RESULT_CANCELED);
                        finish();
                    }
                }).show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 11 is the one RecordHelper.requestCapture uses.
        if (requestCode == 11 && resultCode == RESULT_OK) {
            recordHelper.onCaptureResult(resultCode, data);
            // A null handler makes the projection callback and virtual display events run on the
            // calling thread's looper, here the main thread.
            recordHelper.prepare(this, isRecordAudio, null);
            recordHelper.getRecorder().start();

            // The first animation, on layout2 with picture 0, starts 200 ms after recording
            // begins.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    int index = getAnimIndex();
                    Anim anim = getAnim(index, layout2);
                    anim.startAnimation(animDurationTime);
                }
            }, 200);
        } else if (requestCode == 11) {
            // A refused or cancelled capture closes the screen with RESULT_CANCELED.
            setResult(Activity.RESULT_CANCELED);
            finish();
        }
    }

    private void postDelay() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // This local index is an animation number, not the picture index field.
                int index = getAnimIndex();
                Anim anim = getAnim(index, layout2);
                anim.startAnimation(animDurationTime);
                // Puts the layout just animated above the other so its picture covers the previous
                // one.
                layout2.bringToFront();
            }
        }, animDisplayTime);
    }

    /**
     * 获取动画
     *
     * @return
     */
    protected int getAnimIndex() {
        int index;
        // Throws while unboxing if the picture has no entry and the map has no "default" key; a
        // null map throws here too.
        if (map.containsKey(picList.get(this.index))) {
            index = map.get(picList.get(this.index));
        } else {
            index = map.get("default");
        }
        return index;
    }

    /**
     * Same as postDelay with the layouts swapped: animates layout and brings it forward.
     */
    private void postDelay2() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                int index = getAnimIndex();
                Anim anim = getAnim(index, layout);
                anim.startAnimation(animDurationTime);
                layout.bringToFront();
            }
        }, animDisplayTime);
    }

    /**
     * Starts outside 0 to 16 so the first random draw is never rejected.
     */
    private static int lastRandomIndex = -11;

    public static Anim getAnim(int index, EnterAnimLayout animLayout) {
        Anim anim;
        // Negative means random: draw from 0 to 16 and redraw until the result differs from the
        // last random pick, so two consecutive random picks never repeat.
        if (index < 0) {
            do {
                index = new Random().nextInt(17);
            } while (index == lastRandomIndex);
            lastRandomIndex = index;
        }

        // For example 3 gives AnimQieRuBottom; any number above 16 falls back to the same
        // animation as 4.
        switch (index) {
            case 0:
                anim = new AnimQieRuLeft(animLayout);
                break;
            case 1:
                anim = new AnimQieRuRight(animLayout);
                break;
            case 2:
                anim = new AnimQieRuTop(animLayout);
                break;
            case 3:
                anim = new AnimQieRuBottom(animLayout);
                break;
            case 4:
                anim = new AnimBaiYeChuang(animLayout);
                break;
            case 5:
                anim = new AnimCaChu(animLayout);
                break;
            case 6:
                anim = new AnimHeZhuang(animLayout);
                break;
            case 7:
                anim = new AnimJieTi(animLayout);
                break;
            case 8:
                anim = new AnimLingXing(animLayout);
                break;
            case 9:
                anim = new AnimLunZi(animLayout);
                break;
            case 10:
                anim = new AnimPiLie(animLayout);
                break;
            case 11:
                anim = new AnimQiPan(animLayout);
                break;
            case 12:
                anim = new AnimShanXingZhanKai(animLayout);
                break;
            case 13:
                anim = new AnimShiZiXingKuoZhan(animLayout);
                break;
            case 14:
                anim = new AnimMiZi(animLayout);
                break;
            case 15:
                anim = new AnimXiangNeiRongJie(animLayout);
                break;
            case 16:
                anim = new AnimYuanXingKuoZhan(animLayout);
                break;
            default:
                anim = new AnimBaiYeChuang(animLayout);
                break;
        }
        return anim;
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Leaving the foreground, for example by pressing Home, ends the recording; if it already
        // ended, getInstance makes a fresh helper whose stop only clears fields.
        RecordHelper.getInstance().stop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops pending display-time and dialog runnables so none fire after destroy; handler is
        // null when the screen closed early for having no pictures.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }
}
