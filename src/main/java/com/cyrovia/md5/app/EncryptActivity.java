/*
 * Lets the user pick a video, passes it to FileUtils.unencrypt on a background task, renames it
 * with a .md suffix and saves an EncryptEntity record through EncryptDao; it also reverses this
 * for a chosen .md file. Every picker route (gallery pick, content chooser, file chooser) comes
 * back through onActivityResult. There, request codes 101 and 162 set filePath and start
 * encrypt(), and 102 handles the reverse. filePath is the state shared between the result handler
 * and the background task, so it must be set before encrypt() runs. A Glide thumbnail is saved
 * under the app's pictures directory before the record is written.
 */
package com.cyrovia.md5.app;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.android.approval.file_choose.FileChooserActivity;
import com.android.approval.file_choose.FileChooserConfig;
import com.android.approval.file_choose.FileChooserResult;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.cyrovia.md5.R;
import com.cyrovia.md5.model.dao.EncryptDao;
import com.cyrovia.md5.model.dao.entity.EncryptEntity;
import com.cyrovia.md5.util.CircularAnim;
import com.cyrovia.md5.util.FileUtils;
import com.cyrovia.md5.util.ProgressDialogUtil;
import com.pellarex.baselib.util.ToastUtils;
import com.cyrovia.md5.util.Utils;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;

/**
 * description: 加密
 */
public class EncryptActivity extends AppCompatActivity {
    private static final String TAG = EncryptActivity.class.getSimpleName();
    /**
     * Path of the video last chosen; written in onActivityResult and read by encrypt()'s
     * background task, which uses it without a null check.
     */
    private String filePath;
    /**
     * Displays filePath after each successful pick so the user sees which file is being processed.
     */
    private TextView pathTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_encrypt);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        pathTv = (TextView) findViewById(R.id.pathTv);

        // The encrypt button and the floating action button both open the same three-way source
        // chooser.
        findViewById(R.id.encryptBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFileChooser();
            }
        });
        findViewById(R.id.unencryptBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                unencrypt(v);
            }
        });
        findViewById(R.id.listBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ToastUtils.startActivityWithTransition(EncryptActivity.this, v, EncryptListActivity.class);
            }
        });

        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showFileChooser();
            }
        });
    }

    /**
     * Opens the file chooser in Open mode, filtered to names ending in .md in any case through the
     * (?i:) flag. The result comes back under request code 102.
     */
    private void unencrypt(View v) {
        final FileChooserConfig config = new FileChooserConfig();
        config.mode = FileChooserConfig.Mode.Open;
        String[] paths = Utils.getRootPath();
        // When Utils.getRootPath returns exactly two roots they are joined with a comma, e.g.
        // roots A and B give "A,B"; otherwise only the first root is used.
        if (paths != null && paths.length == 2) {
            config.initialDir = paths[0] + "," + paths[1];
        } else {
            config.initialDir = paths[0];
        }
        config.title = "选择已加密视频";
        config.subtitle = "";
        config.pattern = ".*\\.(?i:md)";

        final Intent intent = FileChooserActivity.createIntent(this, config);
        // startActivityForResult is called only once the circular reveal animation ends, so the
        // chooser opens after the screen is filled with the primary colour.
        CircularAnim.fullActivity(EncryptActivity.this, v)
                .colorOrImageRes(R.color.colorPrimary)
                .go(new CircularAnim.OnAnimationEndListener() {
                    @Override
                    public void onAnimationEnd() {
                        startActivityForResult(intent, 102);
                        ToastUtils.showLong("选择后缀名为.md的加密文件");
                    }
                });
    }

    /**
     * Runs the work off the main thread, with a progress dialog shown before and dismissed after;
     * the Boolean result picks which hint dialog appears.
     */
    private void encrypt() {
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                ProgressDialogUtil.showDialog(EncryptActivity.this, "开始处理...");
            }

            @Override
            protected Boolean doInBackground(Void... params) {
                // 原文件
                File file = new File(filePath);

                // 获取缩略图
                File thumbDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
                // The thumbnail file name is the absolute hash of the path, so choosing the same
                // path again writes to the same thumbnail file.
                File thumbFile = new File(thumbDir, Math.abs(filePath.hashCode()) + "");
                RequestBuilder<Bitmap> load = Glide.with(getApplicationContext()).asBitmap().load(filePath);
                // Memory and disk caching are turned off, so the bitmap is decoded fresh and not
                // kept by Glide.
                load.skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE);
                try {
                    // submit(160, 160).get() blocks this background thread until a centre-cropped
                    // 160x160 bitmap is ready; any failure is printed and the task continues
                    // without a thumbnail.
                    Bitmap bitmap = load.centerCrop().submit(160, 160).get();
                    if (bitmap != null) {
                        FileOutputStream outputStream = new FileOutputStream(thumbFile);
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
                        outputStream.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // 加密 + 重命名 + 保存记录
                boolean rs = FileUtils.unencrypt(filePath);
                // The file is renamed and recorded only when FileUtils.unencrypt returns true; on
                // false nothing is stored and the task reports failure.
                if (rs) {
                    EncryptEntity encryptEntity = new EncryptEntity();
                    encryptEntity.setTitle(file.getName());
                    // A thumbnail is kept only if it was written and holds more than 2 bytes, so a
                    // missing or near-empty file leaves the record without one.
                    if (thumbFile.exists() && thumbFile.length() > 2) {
                        encryptEntity.setThumb(thumbFile.getPath());
                    }
                    // Example: /x/a.mp4 becomes /x/a.mp4.md in the same directory.
                    File destF = new File(file.getParent(), file.getName() + ".md");
                    // If the rename fails, the record stores the original path the file still
                    // has.
                    encryptEntity.setPath(file.renameTo(destF) ? destF.getPath() : file.getPath());
                    // The record is added from the background thread before success is returned,
                    // so the list screen can show it once it is opened.
                    EncryptDao dao = new EncryptDao();
                    dao.add(encryptEntity);
                    return true;
                } else {
                    return false;
                }
            }

            @Override
            protected void onPostExecute(Boolean aBoolean) {
                super.onPostExecute(aBoolean);
                ProgressDialogUtil.dismiss();
                if (aBoolean) {
                    showHint("处理完毕,可在加密列表查看");
                } else {
                    showHint("处理失败");
                }
            }
        }.execute();
    }

    private void showHint(String hint) {
        new AlertDialog.Builder(this)
                .setMessage(hint)
                .setPositiveButton("已阅", null)
                .show();
    }

    /**
     * Options 0 and 1 both return under request code 101, and option 2 goes through
     * FileUtils.selectVideo with code 162. Option 1 wraps GET_CONTENT in a system chooser and
     * shows a toast if no activity can handle it.
     */
    public void showFileChooser() {
        new AlertDialog.Builder(this)
                .setItems(new String[]{"从系统选择(一)", "从系统选择(二)", "从文件管理器选择"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                // 要调用系统的图库，需要一个ACTION_PICK的action，并给它设置type属性来表示具体的过滤类型
                                Intent intent0 = new Intent(Intent.ACTION_PICK);
                                intent0.setDataAndType(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "video/*");
                                startActivityForResult(intent0, 101);
                                break;
                            case 1:
                                Intent intent1 = new Intent(Intent.ACTION_GET_CONTENT);
                                intent1.setType("video/*");
                                try {
                                    startActivityForResult(
                                            Intent.createChooser(intent1, "选择视频"),
                                            101);
                                } catch (ActivityNotFoundException ex) {
                                    ToastUtils.show("请安装一个文件管理器");
                                }
                                break;
                            case 2:
                                FileUtils.selectVideo(EncryptActivity.this, 162);
                                break;
                        }
                    }
                }).show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean rs;
        // The toolbar's up arrow acts like the back key; other items go to the superclass.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            rs = true;
        } else {
            rs = super.onOptionsItemSelected(item);
        }
        return rs;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // For code 101 the returned Uri is resolved to a file path. If that throws, gives an empty
        // path or names no existing file, the user is sent to FileUtils.selectVideo (code 162)
        // instead of encrypting.
        if (requestCode == 101 && resultCode == Activity.RESULT_OK) {
            Uri uri = data.getData();
            String path = null;
            try {
                path = FileUtils.getFilePathByUri(this, uri);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (TextUtils.isEmpty(path) || !new File(path).exists()) {
                FileUtils.selectVideo(EncryptActivity.this, 162);
            } else {
                filePath = path;
                pathTv.setText(filePath);
                encrypt();
            }
        } else if (requestCode == 162 && resultCode == Activity.RESULT_OK) {
            // For code 162 only the first chosen file name is used.
            FileChooserResult result = FileChooserActivity.obtainResult(data);
            filePath = result.firstFilename;
            pathTv.setText(filePath);
            encrypt();
        } else if (requestCode == 102 && resultCode == Activity.RESULT_OK) {
            // For code 102 the chosen .md file goes through FileUtils.unencrypt. On success it is
            // renamed by FileUtils.renameForUnencrypt and the new path is shown.
            FileChooserResult result = FileChooserActivity.obtainResult(data);
            String path = result.firstFilename;
            boolean rs = FileUtils.unencrypt(path);
            if (rs) {
                File renameFile = FileUtils.renameForUnencrypt(new File(path));
                showHint("解密成功,文件位置：" + renameFile.getPath());
            } else {
                showHint("解密失败");
            }
        }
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
}
