/*
 * Records the screen while styled text lines from the "list" extra appear one by one over an
 * optional background image. onCreate asks the RecordHelper singleton for screen capture only when
 * the list has entries, and the grant returns in onActivityResult. In auto mode a start dialog
 * begins recording and shows the first line, and the end of each line's appearing transition adds
 * the next. In manual mode each volume-down press adds a line, the first also starting the
 * recorder. In both, the step after the last line runs showEndDialog, which stops recording and
 * offers the video.
 */
package com.cyrovia.md5.record;

import android.animation.LayoutTransition;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.cyrovia.md5.R;
import com.cyrovia.md5.adapter.AddTextAdapter;
import com.cyrovia.md5.util.ActivityUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;

/**
 * 全屏录制动画
 */
public class RecordAnimalActivity extends AppCompatActivity {

    private static final String TAG = "RecordAnimalActivity";
    private LinearLayout textLl;
    private ScrollView scrollView;
    private RecordHelper instance;
    /**
     * Position in list of the next line to show; addTextView reads it and then advances it, and 0
     * also marks that manual recording has not started.
     */
    private int index = 0;
    /**
     * Defaults to true when the "isAuto" extra is missing; see initView.
     */
    private boolean isAuto = false;
    /**
     * 最多完整显示多少条，更早的条目渐隐
     */
    private int dismissIndex = 6;
    private ArrayList<StyleEntity> list;
    private boolean isRecordAudio;
    private ImageView bgIv;
    /**
     * Read from the "main" preferences in initView; margin is in pixels and is applied only on the
     * aligned side for left or right alignment.
     */
    private int align = Gravity.CENTER;
    private int margin = 20;
    private boolean shortPress = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //隐藏标题栏并全屏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // setContentView comes after requestWindowFeature, which must be called before any content
        // is added.
        setContentView(R.layout.activity_record_animal);
        initView();

        // The animators have no target; LayoutTransition applies them to each view added to or
        // removed from textLl.
        ObjectAnimator animOut = ObjectAnimator.ofFloat(null, "alpha", 1f, 0f);
        // Appearing lines slide one pixel down over 1000 ms; in auto mode the end of that slide
        // paces the next line.
        ObjectAnimator animIn = ObjectAnimator.ofFloat(null, "translationY", -1f, 0f);
        LayoutTransition transitioner = new LayoutTransition();
        transitioner.setDuration(LayoutTransition.APPEARING, 1000);
        transitioner.setDuration(LayoutTransition.DISAPPEARING, 300);
        transitioner.setAnimator(LayoutTransition.DISAPPEARING, animOut);
        transitioner.setAnimator(LayoutTransition.APPEARING, animIn);
        transitioner.addTransitionListener(new LayoutTransition.TransitionListener() {
            @Override
            public void startTransition(LayoutTransition transition, ViewGroup container, View view,
                                        int transitionType) {
            }

            @Override
            public void endTransition(LayoutTransition transition, ViewGroup container, View view,
                                      int transitionType) {
                // Auto mode chains here: with three entries, the start dialog shows entry 0,
                // transition ends add entries 1 and 2, and once index reaches 3 the recording
                // ends. Manual mode ignores transition ends.
                if (transitionType == LayoutTransition.APPEARING && isAuto) {
                    if (index < list.size()) {
                        addTextView();
                    } else {
                        showEndDialog();
                    }
                }
            }
        });
        textLl.setLayoutTransition(transitioner);

        // With no entries nothing is requested and instance stays null, which the null checks in
        // onStop and onKeyDown rely on.
        if (list != null && list.size() > 0) {
            instance = RecordHelper.getInstance();
            instance.requestCapture(this);
        }
    }

    private void initView() {
        align = this.getSharedPreferences("main", Context.MODE_PRIVATE).getInt("align", Gravity.CENTER);
        margin = this.getSharedPreferences("main", Context.MODE_PRIVATE).getInt("margin", 20);
        list = (ArrayList<StyleEntity>) getIntent().getSerializableExtra("list");

        scrollView = (ScrollView) findViewById(R.id.scrollView);
        scrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View arg0, MotionEvent arg1) {
                // Consuming every touch keeps the user from scrolling the text while it is
                // recorded.
                return true;
            }
        });

        ActivityUtil.hideBottomUIMenu(this);
        String imgPath = getIntent().getStringExtra("bgImg");
        isRecordAudio = getIntent().getBooleanExtra("isRecordAudio", false);
        isAuto = getIntent().getBooleanExtra("isAuto", true);
        bgIv = (ImageView) findViewById(R.id.bgIv);
        textLl = (LinearLayout) findViewById(R.id.textLl);
        // With no image path the background stays as laid out.
        if (!TextUtils.isEmpty(imgPath)) {
            Glide.with(this).load(imgPath).into(bgIv);
        }
    }

    @NonNull
    private TextView addTextView() {
        TextView tView = new TextView(RecordAnimalActivity.this);
        // Callers must check index < list.size() first, as get throws past the end.
        StyleEntity entity = list.get(index);
        tView.setText(entity.getTitle());
        index++;
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Any other align value leaves the default gravity and no margin.
        if (align == Gravity.CENTER) {
            tView.setGravity(Gravity.CENTER);
        } else if (align == Gravity.LEFT) {
            tView.setGravity(Gravity.LEFT);
            params.leftMargin = margin;
        } else if (align == Gravity.RIGHT) {
            tView.setGravity(Gravity.RIGHT);
            params.rightMargin = margin;
        }

        tView.setLayoutParams(params);
        AddTextAdapter.setTvStyle(entity, tView);
        textLl.addView(tView);

        //超过一定数量时，淡出较早的条目
        if (textLl.getChildCount() >= dismissIndex) {
            // With dismissIndex 6, the sixth child fades child 0 and the seventh fades child 1;
            // faded views stay in the layout at zero alpha.
            ObjectAnimator.ofFloat(textLl.getChildAt(textLl.getChildCount() - dismissIndex), "alpha", 1f, 0f)
                    .setDuration(600)
                    .start();
        }
        return tView;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a granted request 11 continues; any other result leaves the screen without
        // recording.
        if (requestCode == 11 && resultCode == Activity.RESULT_OK) {
            if (isAuto) {
                showBeginDialog(resultCode, data);
            } else {
                showOperateDialog(resultCode, data);
            }
        }
    }

    /**
     * 手动控制模式
     */
    private void showOperateDialog(int resultCode, Intent data) {
        // The recorder is prepared but not started; the first volume-down press in onKeyDown
        // starts it.
        instance.onCaptureResult(resultCode, data);
        instance.prepare(RecordAnimalActivity.this, isRecordAudio, null);
        new AlertDialog.Builder(RecordAnimalActivity.this)
                .setMessage("按音量下键开始录制和切换下一条")
                .setNegativeButton("知道了", null)
                .show();
    }

    private void showBeginDialog(final int resultCode, final Intent data) {
        // Cancel leaves the recorder unprepared and shows no lines.
        new AlertDialog.Builder(RecordAnimalActivity.this)
                .setMessage("点击开始按钮开始录制")
                .setPositiveButton("开始", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The capture grant, prepare and start run in this order before the first
                        // line is added.
                        instance.onCaptureResult(resultCode, data);
                        instance.prepare(RecordAnimalActivity.this, isRecordAudio, null);
                        instance.getRecorder().start();
                        textLl.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                //开启之后再添加动画
                                addTextView();
                                instance.setRecording(true);
                            }
                        }, 100);
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }

    private void showEndDialog() {
        // A missing file or one under 100 bytes counts as a failed recording and shows the error
        // dialog instead.
        final File videoFile = instance.stop();

        if (videoFile != null && videoFile.exists() && videoFile.length() >= 100) {
            // Scanning registers the file with the media store so the gallery can list it.
            MediaScannerConnection.scanFile(getApplicationContext(),
                    new String[]{videoFile.toString()},
                    null, null);
            new AlertDialog.Builder(RecordAnimalActivity.this)
                    .setTitle("提示")
                    .setMessage("屏幕录制完毕，视频保存位置：" + videoFile.getAbsolutePath() + "\n可在图库查看")
                    .setPositiveButton("播放", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                // Any failure to open a viewer is caught, and the activity still
                                // finishes.
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setDataAndType(Uri.fromFile(videoFile), "video/*");//设置Uri和Type;
                                startActivity(intent);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            finish();
                        }
                    })
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    })
                    .show();

            // The result is set while the dialog is showing, so whichever button finishes the
            // activity returns the path under "videoFile".
            Intent data = new Intent();
            data.putExtra("videoFile", videoFile.getPath());
            setResult(RESULT_OK, data);
        } else {
            showErrorDialog();
        }
    }

    private void showErrorDialog() {
        // Returns RESULT_CANCELED once the user acknowledges the error.
        new AlertDialog.Builder(RecordAnimalActivity.this)
                .setTitle("提示")
                .setMessage("录制屏幕出错了，返回到首页再次进入即可，尤其是OPPO手机")
                .setPositiveButton("知道了", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        setResult(Activity.RESULT_CANCELED);
                        finish();
                    }
                })
                .show();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Runs on every stop, including after showEndDialog has already stopped the recorder, so
        // stop can run twice.
        if (instance != null) {
            instance.stop();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) && event.getAction() == KeyEvent.ACTION_DOWN) {
            // Only the first down event of a press acts; held-key repeats clear shortPress and add
            // nothing.
            if (event.getRepeatCount() == 0) {
                // startTracking is what lets the system deliver onKeyLongPress for this key.
                event.startTracking();
                shortPress = true;
                Log.v(TAG, "onKeyDown:" + shortPress);
                // Manual mode only; in auto mode the press is still consumed but does nothing.
                if (!isAuto && instance != null) {
                    //录制第一条时开始录制
                    if (index == 0) {
                        instance.getRecorder().start();
                        instance.setRecording(true);
                    }
                    if (index < list.size()) {
                        addTextView();
                    } else {
                        showEndDialog();
                    }
                }
            } else {
                shortPress = false;
            }
            // Returning true consumes volume-down, so the system volume does not change during
            // recording.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Both volume keys are consumed on release; shortPress only chooses the log message and is
        // then reset.
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            if (shortPress) {
                Log.e(TAG, "onKeyUp:shortPress");
            } else {
                Log.e(TAG, "onKeyUp:longPress");
            }
            shortPress = false;
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public boolean onKeyLongPress(int keyCode, KeyEvent event) {
        boolean isConsumed = false;
        // Reached only for keys tracked by startTracking in onKeyDown.
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            //返回true表示已处理长按
            isConsumed = true;
            shortPress = false;
            Log.e(TAG, "onKeyLongPress:longPress");
        }
        return isConsumed;
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Analytics session paired with MobclickAgent.onPause in onPause.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
