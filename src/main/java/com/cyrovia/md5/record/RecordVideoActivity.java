/*
 * Plays the chosen video full screen while RecordHelper records the screen, then returns the
 * recorded file to the caller. The order of steps matters: prepare runs in onCreate, the video
 * path is set after a delay, and playback and recorder start together once the player is prepared.
 * On completion, stop returns the file, which is checked, added to the media store, offered for
 * playback and sent back as "videoFile". onStop also calls stop, so leaving the screen ends the
 * recording.
 */
package com.cyrovia.md5.record;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;
import android.widget.VideoView;

import com.cyrovia.md5.R;
import com.pellarex.baselib.util.ToastUtils;
import com.cyrovia.md5.util.ActivityUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

public class RecordVideoActivity extends AppCompatActivity {
    private static final String TAG = "RecordVideoActivity";
    private VideoView videoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_record);
        ActivityUtil.hideBottomUIMenu(this);
        getSupportActionBar().hide();

        // 1, also the default, asks for landscape and any other value for portrait, matching the
        // intro screen's thumbnail test.
        int orientation = getIntent().getIntExtra("orientation", 1);
        if (orientation == 1) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        final String videoPath = getIntent().getStringExtra("path");
        // A missing or empty path ends the activity before any player or recorder setup.
        if (TextUtils.isEmpty(videoPath)) {
            ToastUtils.show(getApplicationContext(), "视频文件不合法");
            finish();
            return;
        }

        videoView = (VideoView) findViewById(R.id.video);
        // Shared singleton; the intro screen has already passed the screen-capture consent result
        // to it.
        final RecordHelper instance = RecordHelper.getInstance();
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                final File videoFile = instance.stop();
                // A null, missing or under-100-byte file counts as a failed recording and shows
                // the error dialog instead of returning a result.
                if (videoFile == null || !videoFile.exists() || videoFile.length() < 100) {
                    showErrorDialog();
                    return;
                }

                // Adds the file to the media store so galleries can list it; no MIME type or
                // completion callback is given.
                MediaScannerConnection.scanFile(getApplicationContext(), new String[]{videoFile.toString()}, null, null);
                new AlertDialog.Builder(RecordVideoActivity.this)
                        .setTitle("提示")
                        .setMessage("屏幕录制完毕，视频保存位置：" + videoFile.getAbsolutePath())
                        .setPositiveButton("播放", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // A failure to open a player is only logged, and the activity
                                // finishes either way.
                                try {
                                    Intent intent = new Intent(Intent.ACTION_VIEW);
                                    Uri uri = Uri.fromFile(videoFile);
                                    intent.setDataAndType(uri, "video/*");
                                    startActivity(intent);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                finish();
                            }
                        })
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                finish();
                            }
                        })
                        .show();
                // The result is set as soon as the dialog appears, so the caller gets RESULT_OK
                // with the path whichever button closes the screen.
                Intent data = new Intent();
                data.putExtra("videoFile", videoFile.getPath());
                setResult(RESULT_OK, data);
            }
        });

        boolean isRecordAudio = getIntent().getBooleanExtra("isRecordAudio", true);
        // The audio flag defaults to true when the caller sends none.
        instance.prepare(this, isRecordAudio, null);

        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                // Playback and recording start in the same callback, so the recording begins with
                // the first frame of the video.
                videoView.start();
                instance.getRecorder().start();
                instance.setRecording(true);
            }
        });

        // Setting the video path is held back by 888 ms; nothing plays or records until it runs
        // and the player reports prepared.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                MobclickAgent.onEvent(getApplicationContext(), "record_video");

                videoView.setVideoPath(videoPath);
            }
        }, 888);
    }

    /**
     * RESULT_CANCELED makes RecordVideoIntroActivity finish as well when this screen returns.
     */
    private void showErrorDialog() {
        new AlertDialog.Builder(this)
                .setTitle("提示")
                .setMessage("录制屏幕出错了，返回到首页再次进入即可，尤其是OPPO手机")
                .setPositiveButton("知道了", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        setResult(RESULT_CANCELED);
                        finish();
                    }
                }).show();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops recording when the screen leaves view. After a normal completion, stop runs
        // a second time here.
        RecordHelper.getInstance().stop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
