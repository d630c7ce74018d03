/*
 * Shows a video file's MD5 and rewrites the file with one of three selectable plans so that its
 * MD5 changes. onCreate reads the "file" and "action" extras, checks the path, then runs getMd5 or
 * modifyMd5. Both hash on an AsyncTask behind a progress dialog, then update the text views and
 * md5S, which the copy button puts on the clipboard. onActivityResult takes picker results: codes
 * 101 and 162 replace filePath and re-hash, and code 161 passes a chosen folder to Model. The plan
 * index persists in this activity's preferences under "plan"; showPlans writes it and modifyMd5
 * reads it.
 */
package com.cyrovia.md5.app;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.android.approval.file_choose.FileChooserActivity;
import com.android.approval.file_choose.FileChooserResult;
import com.android.approval.file_choose.FolderChooserActivity;
import com.android.approval.file_choose.FolderChooserConfig;
import com.android.approval.file_choose.FolderChooserResult;
import com.cyrovia.md5.APP;
import com.cyrovia.md5.Model;
import com.cyrovia.md5.R;
import com.cyrovia.md5.WebviewActivity;
import com.cyrovia.md5.util.AlipayZeroSdk;
import com.cyrovia.md5.util.CircularAnim;
import com.cyrovia.md5.util.Cons;
import com.cyrovia.md5.util.FileUtils;
import com.cyrovia.md5.util.ProgressDialogUtil;
import com.cyrovia.md5.util.UiUtil;
import com.cyrovia.md5.util.Utils;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.Arrays;

public class Md5Activity extends AppCompatActivity {

    private static final String TAG = "Md5Activity";
    private TextView pathTv;
    private TextView srcMd5Tv;
    private TextView modifyMd5Tv;
    /**
     * Labels for plan indexes 0, 1 and 2, shown by showPlans; their order must match the cases of
     * the switch in modifyMd5.
     */
    private String[] items = new String[]{"方案一", "方案二", "方案三"};
    /**
     * Last hash shown, and what the copy button copies. It stays empty until a hash succeeds.
     * modifyMd5 assigns it from its background thread.
     */
    private String md5S = "";
    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_md5);
        // Sets up the toolbar, which onOptionsItemSelected later reads for its anchor view.
        initTitle();

        initView();
        filePath = getIntent().getStringExtra("file");
        final File vfile = new File(filePath);
        // A missing path and a directory both end the activity; the else branch keeps the rest
        // from running after finish().
        if (!vfile.exists()) {
            UiUtil.toast("文件不存在");
            finish();
        } else if (vfile.isDirectory()) {
            UiUtil.toast("这是一个文件夹，请选择一个视频文件");
            finish();
        } else {
            pathTv.setText("视频位置:" + filePath);
            // Any other action value, or none, only shows the path and waits for the buttons.
            String action = getIntent().getStringExtra("action");
            if ("getMd5".equals(action)) {
                getMd5();
                MobclickAgent.onEvent(getApplicationContext(), "get_md5");
            } else if ("modifyMd5".equals(action)) {
                modifyMd5();
                MobclickAgent.onEvent(getApplicationContext(), "modify_md5");
            }
        }

    }

    /**
     * Current file. onCreate sets it, and the picker branches of onActivityResult replace it;
     * every handler reads it at the moment it runs.
     */
    private String filePath;

    private void initView() {
        pathTv = (TextView) findViewById(R.id.pathTv);
        srcMd5Tv = (TextView) findViewById(R.id.srcMd5Tv);
        modifyMd5Tv = (TextView) findViewById(R.id.modifyMd5Tv);
        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new Model().showFileChooser(Md5Activity.this);
            }
        });
        findViewById(R.id.playBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(Uri.fromFile(new File(filePath)), "video/*");
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        findViewById(R.id.modifyMd5Btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                modifyMd5();
            }
        });
        findViewById(R.id.copyMd5Btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                cm.setPrimaryClip(ClipData.newPlainText("MD5", md5S));
                UiUtil.toastL("MD5值已复制");
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e(TAG, "onActivityResult: " + (data != null ? data.getData() : null));
        // Code 101 returns a content Uri that FileUtils turns into a path. If that fails or the
        // file is missing, a second picker opens with code 162, and its result arrives in the next
        // branch.
        if (requestCode == 101 && resultCode == Activity.RESULT_OK) {
            Uri uri = data.getData();
            String path = null;
            try {
                path = FileUtils.getFilePathByUri(this, uri);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (!TextUtils.isEmpty(path) && new File(path).exists()) {
                filePath = path;
                pathTv.setText("视频位置:" + path);
                getMd5();
            } else {
                FileUtils.selectVideo(this, 162);
            }
        } else if (requestCode == 162 && resultCode == Activity.RESULT_OK) {
            // The chosen name is used without an existence check; getMd5 reports a missing file as
            // invalid.
            FileChooserResult result = FileChooserActivity.obtainResult(data);
            filePath = result.firstFilename;
            pathTv.setText("视频位置:" + filePath);
            getMd5();
        } else if (requestCode == 161 && resultCode == Activity.RESULT_OK) {
            // Code 161 is the folder chooser started by selectDir.
            FolderChooserResult result = FolderChooserActivity.obtainResult(data);
            new Model().showListVideoInfo(result.selectedFolder, this);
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

    private void initTitle() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_md5, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        // The last child of the toolbar serves as the anchor view for the reveal animation and for
        // UiUtil.tiao.
        View v = toolbar.getChildAt(toolbar.getChildCount() - 1);
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.action_batch:
                selectDir(v);
                break;
            case R.id.action_intro:
                Intent intent = new Intent(this, WebviewActivity.class);
                intent.putExtra("title", "MD5相关说明");
                intent.putExtra("url", Cons.md5_access_intro_url);
                UiUtil.tiao(this, v, intent);
                break;
            case R.id.action_plan:
                showPlans();
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    /**
     * Asks for confirmation, then opens a folder chooser over the roots from Utils.getRootPath.
     * startActivityForResult waits until the circular animation from v ends, and the result
     * returns with code 161.
     */
    public void selectDir(final View v) {
        new androidx.appcompat.app.AlertDialog.Builder(this)
                .setTitle("提示")
                .setMessage("批量修改是指批量修改某文件夹下的视频文件MD5，请先选择一个文件夹")
                .setPositiveButton("去选择", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        FolderChooserConfig config = new FolderChooserConfig();
                        String[] paths = Utils.getRootPath();
                        config.roots = Arrays.asList(paths);
                        config.showHidden = false;
                        config.title = "选择文件夹";
                        config.subtitle = "";
                        final Intent intent = FolderChooserActivity.createIntent(getApplicationContext(), config);
                        CircularAnim.fullActivity(Md5Activity.this, v).colorOrImageRes(R.color.colorPrimary).go(new CircularAnim.OnAnimationEndListener() {
                            @Override
                            public void onAnimationEnd() {
                                startActivityForResult(intent, 161);
                            }
                        });
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }

    private void showPlans() {
        // Defaults to plan 0 when nothing is stored yet; the value becomes the pre-checked item.
        int last = getPreferences(Activity.MODE_PRIVATE).getInt("plan", 0);
        new AlertDialog.Builder(this).setTitle("设置修改方案").setSingleChoiceItems(items, last, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // commit() writes synchronously, so a modifyMd5 started right after sees the new
                // plan.
                getPreferences(Activity.MODE_PRIVATE).edit().putInt("plan", i).commit();
                dialogInterface.dismiss();
            }
        }).show();
    }

    public void getMd5() {
        final File vfile = new File(filePath);

        // Needs an existing file of at least 10 bytes; otherwise only a toast is shown and nothing
        // runs.
        if (vfile.exists() && vfile.length() >= 10) {
            new AsyncTask<Void, String, String>() {

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    ProgressDialogUtil.showDialog(Md5Activity.this, "正在获取MD5...");
                }

                @Override
                protected String doInBackground(Void... params) {
                    // Hashing reads the whole file, so it runs off the main thread.
                    String md5 = FileUtils.getMD5(vfile);
                    return md5;
                }

                @Override
                protected void onPostExecute(String result) {
                    super.onPostExecute(result);
                    ProgressDialogUtil.dismiss();
                    // A null or empty hash counts as failure, and md5S keeps its old value.
                    if (TextUtils.isEmpty(result)) {
                        UiUtil.toast("获取md5失败");
                    } else {
                        md5S = result;
                        srcMd5Tv.setText("MD5值:" + result);
                        // Only one hash is shown here, so the "after" view from an earlier
                        // modification is hidden.
                        modifyMd5Tv.setVisibility(View.GONE);
                    }
                }

            }.execute();

        } else {
            UiUtil.toast("文件不合法");
        }
    }

    public void modifyMd5() {
        final File vfile = new File(filePath);
        // File.length() returns 0 for a missing file, so this single check also rejects files that
        // don't exist.
        if (vfile.length() < 10) {
            UiUtil.toast("文件不合法");
            return;
        }
        new AsyncTask<Void, String, Integer>() {

            // Written in doInBackground and read in onPostExecute; AsyncTask makes the background
            // writes visible on the main thread.
            String srcMd5, rsMd5;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                ProgressDialogUtil.showDialog(Md5Activity.this, "玩命处理中...");
            }

            @Override
            protected Integer doInBackground(Void... params) {
                // Hash taken before any change, shown later as the "before" value.
                srcMd5 = FileUtils.getMD5(vfile);
                int modifyPlan = getPreferences(Activity.MODE_PRIVATE).getInt("plan", 0);
                boolean rs = false;
                // Plan 0 tries Model.modify and falls back to modify3 when it returns false; plan
                // 1 uses modify2 and plan 2 uses modify3. Any other stored value leaves rs false.
                // Example: plan 0 with modify false and modify3 true gives rs true and a result of
                // 1.
                switch (modifyPlan) {
                    case 0:
                        rs = Model.modify(vfile);
                        if (!rs) {
                            rs = Model.modify3(vfile);
                        }
                        break;
                    case 1:
                        rs = Model.modify2(vfile);
                        break;
                    case 2:
                        rs = Model.modify3(vfile);
                        break;
                }

                // Re-hashed whether or not rs is true, so md5S takes the new value even when the
                // plan failed.
                rsMd5 = FileUtils.getMD5(vfile);
                md5S = rsMd5;
                return rs ? 1 : 0;
            }

            @Override
            protected void onPostExecute(Integer result) {
                super.onPostExecute(result);
                ProgressDialogUtil.dismiss();
                // The success dialog shows both hashes; its negative button opens an Alipay
                // payment link when the client is installed.
                if (result == 1) {
                    srcMd5Tv.setText("修改前MD5:" + srcMd5);

                    modifyMd5Tv.setVisibility(View.VISIBLE);
                    modifyMd5Tv.setText("修改后MD5:" + rsMd5);
                    new androidx.appcompat.app.AlertDialog.Builder(Md5Activity.this)
                            .setTitle("恭喜")
                            .setMessage("成功修改文件的MD5值,已覆盖原文件")
                            .setPositiveButton("已阅", null)
                            .setNegativeButton("打赏作者", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    boolean isInstall = AlipayZeroSdk.hasInstalledAlipayClient(APP.context);
                                    if (isInstall) {
                                        AlipayZeroSdk.startAlipayClient(Md5Activity.this, Cons.alipay_url);
                                    } else {
                                        UiUtil.toast(APP.context, "您还没有安装支付宝");
                                    }
                                }
                            })
                            .show();
                } else {
                    UiUtil.toast("转换失败");
                }
            }
        }.execute();
    }


}
