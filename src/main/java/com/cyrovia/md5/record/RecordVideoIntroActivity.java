/*
 * Entry screen for recording the screen while a chosen video plays. The user picks a video through
 * the system content chooser, or a file browser when no path can be resolved. Spinners set the bit
 * rate and frame rate, and the thumbnail's shape decides landscape or portrait. The Go button
 * first asks RecordHelper for screen-capture consent, and only an approved result launches
 * RecordVideoActivity. onActivityResult uses request codes 101, 162, 11 and 16; results for 11 and
 * 16 return early, and the others fall through to a shared tail that shows the file and unlocks
 * the options. Audio and camera permissions are checked on every resume.
 */
package com.cyrovia.md5.record;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import androidx.annotation.NonNull;
import com.google.android.material.snackbar.Snackbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.approval.file_choose.FileChooserActivity;
import com.android.approval.file_choose.FileChooserResult;
import com.bumptech.glide.Glide;
import android.graphics.drawable.Drawable;
import com.bumptech.glide.request.transition.Transition;
import com.bumptech.glide.request.target.SimpleTarget;
import com.cyrovia.md5.R;
import com.cyrovia.md5.util.CircularAnim;
import com.cyrovia.md5.util.FileUtils;
import com.pellarex.baselib.util.ToastUtils;
import com.umeng.analytics.MobclickAgent;

public class RecordVideoIntroActivity extends AppCompatActivity implements View.OnClickListener {
    private static final String TAG = "RecordVideoIntroActivity";

    private TextView fileTv;
    private Spinner bitRateSpinner;
    private Spinner frameRateSpinner;
    private Button goBtn;
    private ImageView thumbIv;
    private String targetFilePath;
    private CheckBox checkBox;

    private int curFrameRate = 30;
    /**
     * Both defaults are overwritten as soon as a spinner reports a numeric selection.
     */
    private int curBitRate = 6000;
    // 1: landscape video, 0: portrait video
    private int screenOrientation = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record_intro);

        initTitle();
        initView();

        // getPreferences is scoped to this activity, so the intro flag is stored only for this
        // screen.
        boolean isShowIntro = getPreferences(Context.MODE_PRIVATE).getBoolean("isShowIntro", true);
        if (isShowIntro) {
            showInroDialog();
        }
    }

    private void initTitle() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        setTitle(R.string.record_screen);
    }

    private void initView() {
        findViewById(R.id.selectBtn).setOnClickListener(this);
        goBtn = (Button) findViewById(R.id.goBtn);
        goBtn.setOnClickListener(this);
        // Stays disabled until onActivityResult resolves a file path.
        goBtn.setEnabled(false);
        fileTv = (TextView) findViewById(R.id.fileTv);
        thumbIv = (ImageView) findViewById(R.id.thumbIv);
        checkBox = (CheckBox) findViewById(R.id.isRecordAudioCb);

        // INVISIBLE keeps the option row's space in the layout while it is hidden.
        findViewById(R.id.optionLl).setVisibility(View.INVISIBLE);
        bitRateSpinner = (Spinner) findViewById(R.id.bitRateSpinner);
        // The listener set below also fires for this initial selection, so curBitRate takes the
        // item's value if its text is all digits.
        bitRateSpinner.setSelection(11);
        bitRateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                String value = ((TextView) view).getText().toString().trim();
                // Non-numeric entries leave the previous value in place.
                if (value.matches("\\d+")) {
                    curBitRate = Integer.valueOf(value);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        frameRateSpinner = (Spinner) findViewById(R.id.frameRateSpinner);
        // As with the bit rate, the initial selection also reaches the listener.
        frameRateSpinner.setSelection(6);
        frameRateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                String value = ((TextView) view).getText().toString().trim();
                if (value.matches("\\d+")) {
                    curFrameRate = Integer.valueOf(value);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

    }

    /**
     * The buttons that say confirm and cancel both only dismiss the dialog; only the neutral
     * button stores the flag, and commit writes it synchronously.
     */
    private void showInroDialog() {
        new AlertDialog.Builder(this)
                .setTitle("功能说明")
                .setMessage(R.string.record_intro)
                .setNegativeButton("确定", null)
                .setPositiveButton("取消", null)
                .setNeutralButton("不再显示", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        getPreferences(Context.MODE_PRIVATE).edit().putBoolean("isShowIntro", false).commit();
                    }
                }).show();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.goBtn) {
            // This guard is in addition to the button staying disabled until a file has been
            // chosen.
            if (TextUtils.isEmpty(targetFilePath)) {
                ToastUtils.show(getApplicationContext(), "请先选择视频文件");
                return;
            }
            // onActivityResult treats request code 11 as the answer that feeds RecordHelper.onCaptureResult.
            RecordHelper.getInstance().requestCapture(this);
            return;
        }
        // The only other view using this listener is selectBtn, which opens a chooser for video
        // content under request code 101.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("video/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        try {
            startActivityForResult(Intent.createChooser(intent, "选择视频文件"), 101);
        } catch (ActivityNotFoundException e) {
            // No app handles the chooser intent, so the user is asked to install a file manager.
            Snackbar.make(view, "请安装一个文件管理器", Snackbar.LENGTH_LONG).show();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // Runs on every resume, so a denied permission is asked for again each time the screen
        // returns; the result comes back with request code 31.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO)
                != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA}, 31);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_record_intro, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.action_intro:
                showInroDialog();
                break;
            default:
                ret = super.onOptionsItemSelected(item);
                break;
        }
        return ret;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only the first result is checked, which is RECORD_AUDIO given the order requested; an
        // empty result array also finishes the screen.
        if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            Toast.makeText(getApplicationContext(), "没有获取到录音权限，无法继续", Toast.LENGTH_LONG).show();
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 101 && resultCode == RESULT_OK) {
            Uri uri = data.getData();
            String path = null;
            try {
                // Any exception while resolving the URI leaves path null, which triggers the
                // fallback below.
                path = FileUtils.getFilePathByUri(this, uri);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (TextUtils.isEmpty(path)) {
                // Falls back to the bundled file browser under request 162 and returns without
                // running the tail, so any earlier selection stays on screen.
                FileUtils.selectVideo(this, 162);
                return;
            }
            targetFilePath = path;
        } else if (requestCode == 162 && resultCode == RESULT_OK) {
            // local file browser
            FileChooserResult result = FileChooserActivity.obtainResult(data);
            // The browser's first chosen file becomes the target, then the shared tail below
            // displays it.
            targetFilePath = result.firstFilename;
        } else if (requestCode == 11) {
            // A declined consent simply returns, leaving the screen as it was.
            if (resultCode == RESULT_OK) {
                // Must precede starting RecordVideoActivity, which calls prepare on the same
                // instance.
                RecordHelper.getInstance().onCaptureResult(resultCode, data);
                final Intent intent = new Intent(this, RecordVideoActivity.class);
                // screenOrientation is set when Glide delivers the thumbnail; if that has not
                // happened yet, the default 1 (landscape) is sent.
                intent.putExtra("orientation", screenOrientation);
                intent.putExtra("path", targetFilePath);
                intent.putExtra("curBitRate", curBitRate);
                intent.putExtra("curFrameRate", curFrameRate);
                intent.putExtra("isRecordAudio", checkBox.isChecked());
                CircularAnim.fullActivity(this, goBtn)
                        .colorOrImageRes(R.color.colorPrimary)
                        .go(new CircularAnim.OnAnimationEndListener() {
                            @Override
                            public void onAnimationEnd() {
                                // Starts only after the reveal animation, and its result comes
                                // back under request code 16.
                                startActivityForResult(intent, 16);
                            }
                        });
            }
            return;
        } else if (requestCode == 16) {
            TextView recordFileTv = (TextView) findViewById(R.id.recordFileTv);
            // RESULT_OK carries the path set by RecordVideoActivity on completion; RESULT_CANCELED
            // comes from its error dialog or from leaving it without a result, and closes this
            // screen too.
            if (resultCode == RESULT_OK) {
                recordFileTv.setVisibility(View.VISIBLE);
                String path = data.getStringExtra("videoFile");
                recordFileTv.setText("录制的视频：" + path);
            } else if (resultCode == RESULT_CANCELED) {
                finish();
                return;
            } else {
                recordFileTv.setVisibility(View.GONE);
            }
            return;
        }
        // Reached for request 101 and 162 results, and for any other request code, but only does
        // work once a target path exists.
        if (!TextUtils.isEmpty(targetFilePath)) {
            fileTv.setText("选择的文件\n" + targetFilePath);
            Glide.with(getApplicationContext())
                    .load(targetFilePath)
                    .into(new SimpleTarget<Drawable>() {
                        @Override
                        public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                            int width = resource.getIntrinsicWidth();
                            int height = resource.getIntrinsicHeight();
                            // For example, a 1920×1080 frame gives 1 (landscape); a square frame
                            // counts as portrait (0).
                            if (width > height) {
                                screenOrientation = 1;
                            } else {
                                screenOrientation = 0;
                            }
                            Log.e(TAG, "onResourceReady: width:" + width + ";" + height);
                            thumbIv.setImageDrawable(resource);
                        }
                    });
            // The Go button, audio checkbox and option row are all revealed here once a file path
            // is known.
            goBtn.setEnabled(true);
            checkBox.setVisibility(View.VISIBLE);
            findViewById(R.id.optionLl).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
