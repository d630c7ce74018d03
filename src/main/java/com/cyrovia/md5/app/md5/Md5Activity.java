/*
 * Serves as the entry screen for viewing or changing file MD5 values by launching pickers for a
 * folder (161), a single video or image through Matisse (124), audio (606), an image (167), a
 * video (162) or any file (166). It computes nothing itself: every successful picker result is
 * re-addressed to Md5RsActivity, which replays it through its own onActivityResult. The options
 * menu stores the modification plan under "plan" and opens history or help, and the first launch
 * pops that menu open once. The Md5View callbacks showBatchDg and showBatchRs show a batch
 * confirmation and a summary dialog.
 */
package com.cyrovia.md5.app.md5;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;

import com.pellarex.baselib.util.SpUtil;
import com.cyrovia.md5.util.AppConstants;
import com.cyrovia.md5.util.Utils;
import com.cyrovia.md5.util.FileDownloader;
import com.cyrovia.md5.util.ad.PointsManager;
import com.cyrovia.md5.app.vip.VipChecker;
import com.toolkit.app.ui.md5.Md5View;
import com.toolkit.app.ui.md5.Md5Presenter;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.SelectionCreator;
import com.zhihu.matisse.engine.impl.GlideEngine;

import com.android.approval.file_choose.FolderChooserActivity;
import com.android.approval.file_choose.FolderChooserConfig;
import com.pellarex.baselib.base.BaseMvpActivity;
import com.cyrovia.md5.R;
import com.cyrovia.md5.WebviewActivity;
import com.cyrovia.md5.app.HistoryActivity;
import com.cyrovia.md5.app.select.SelectMediaActivity;
import com.zhihu.matisse.MimeType;

import java.io.File;
import java.util.Arrays;
import java.util.Set;

public class Md5Activity
        extends BaseMvpActivity<Md5Presenter>
        implements Md5View {

    /**
     * Labels for the plan dialog; the tapped index (0 to 2) is what gets stored under "plan", so
     * this array's length bounds the stored values.
     */
    public String[] planNames = new String[]{"方案一", "方案二", "方案三"};

    @Override
    public void initData() {
        //获取SharedPreferences对象
        SharedPreferences sharedPreferences = getPreferences(Context.MODE_PRIVATE);
        // getPreferences is private to this activity, so the flag is not shared with other
        // screens; a missing key counts as a first run.
        boolean isFirstRun = sharedPreferences.getBoolean("isFirst", true);
        //判断是否是第一次运行
        if (isFirstRun) {
            // commit() writes synchronously, so the flag is saved before the delayed menu call and
            // later launches skip the menu.
            sharedPreferences.edit().putBoolean("isFirst", false).commit();
            // Opens the options menu 800 ms later rather than at once, after initData has
            // returned.
            new Handler().postDelayed(() -> openOptionsMenu(), 800);
        }
    }

    @Override
    public void initListener() {
        //选择文件夹
        findViewById(R.id.tv_select_dir).setOnClickListener(v -> selectDir(null));
        //选择单文件
        findViewById(R.id.tv_select_single).setOnClickListener(v -> {
            // Index 0 of this list is video and index 1 is image; the index picks the MIME set
            // below.
            new AlertDialog.Builder(Md5Activity.this).setItems(new String[]{"视频", "图片"}, ((dialog, which) -> {

                // which == 0 selects video types, and any other index selects image types.
                Set<MimeType> allowedMediaTypes = which == 0 ? MimeType.ofVideo() : MimeType.ofImage();
                SelectionCreator builder = Matisse.from(Md5Activity.this)
                        .choose(allowedMediaTypes, false);
                builder.countable(true);
                builder.capture(false);//隐藏拍照
                // Only one item may be picked, and Md5RsActivity reads just the first returned
                // path, running a batch over that file's parent folder.
                builder.maxSelectable(1);//支持选择最大图片数量
                builder.restrictOrientation(1);
                // Request code 124 must match the Matisse branch in
                // Md5RsActivity.onActivityResult.
                builder.thumbnailScale(0.85f)//缩略图的比例
                        .imageEngine(new GlideEngine())    //缩略图的加载引擎
                        .forResult(124); //请求码
            })).show();

        });
    }

    @Override
    public void initView() {
        initTitle("查看/修改MD5");
        showAdBanner();
    }

    /**
     * Limits the chooser to Utils.getRootPath() and hides hidden folders; code 161 makes
     * Md5RsActivity prepare a batch over the chosen path with type -1.
     */
    public final void openFolderChooser() {
        FolderChooserConfig config = new FolderChooserConfig();
        config.roots = Arrays.asList(Utils.getRootPath());
        config.showHidden = false;
        config.title = "选择文件夹";
        config.message = "";
        startActivityForResult(FolderChooserActivity.createIntent(getApplicationContext(), config), 161);
    }

    /**
     * @param requestCode 请求码
     * @param resultCode  结果码
     * @param data        意图对象：盛放结果数据
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //返回了数据才跳转
        if (data != null && resultCode == Activity.RESULT_OK) {
            // Cancelled or empty results are dropped. Both codes are copied into the result intent
            // because Md5RsActivity reads them back as extras in initData, and it falls back to -1
            // when they are absent.
            data.putExtra("requestCode", requestCode);
            data.putExtra("resultCode", resultCode);
            // Reusing the picker's own result intent carries its result data over to the next
            // screen unchanged.
            data.setClass(this, Md5RsActivity.class);
            startActivity(data);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.md5, menu);
        return true;
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        //菜单选择回调
        // Handle item selection
        switch (item.getItemId()) {
            // Handled items break to return true; unknown ids go to the superclass.
            case android.R.id.home:
                finish();
                break;
            case R.id.action_change_plan:
                showPlanDialog();
                break;
            case R.id.action_history:
                Intent intent = new Intent(this, HistoryActivity.class);
                intent.putExtra("title", "修改历史");
                startActivity(intent);
                break;
            case R.id.action_help:
                Intent helpIntent = new Intent(this, WebviewActivity.class);
                helpIntent.putExtra("title", "MD5相关说明");
                helpIntent.putExtra("url", AppConstants.HELP_URL);
                startActivity(helpIntent);

                break;
            default:
                return super.onOptionsItemSelected(item);
        }

        return true;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_md5;
    }

    @Override
    public Md5Presenter createPresenter() {
        return new Md5Presenter();
    }

    public final void showAdBanner() {
        // VIP users get no banner; for everyone else PointsManager fills the bannerContainer view.
        if (new VipChecker().isVip())
            return;

        ViewGroup bannerContainer = findViewById(R.id.bannerContainer);
        new PointsManager().showBanner(this, bannerContainer);
    }

    @Override
    public void handleIntent(Intent intent) {

    }

    public final void showPlanDialog() {
        // The stored index preselects the dialog row; the cast to int needs an Integer under
        // "plan", which the put below stores.
        int currentSelect = (int) SpUtil.get("plan", 0);
        new AlertDialog.Builder(Md5Activity.this).setTitle("设置修改方案")
                .setSingleChoiceItems(planNames, currentSelect, (dialog, which) -> {
                    // Saves the tapped index at once and closes, with no confirm step.
                    SpUtil.put("plan", which);
                    dialog.dismiss();
                }).show();
    }

    /**
     * 选择目录库
     *
     * @param v
     */
    public void selectDir(View v) {
        final String isShowKey = "isShowSelectDir";
        // Same key as isShowKey; it defaults to true, so the explanation keeps appearing until the
        // neutral button stores false.
        boolean isShow = getPreferences(Context.MODE_PRIVATE).getBoolean("isShowSelectDir", true);
        if (isShow) {
            // The positive button opens the chooser, cancel does nothing, and the neutral button
            // stores false under the key before opening the chooser too.
            new AlertDialog.Builder(this)
                    .setTitle("提示")
                    .setMessage("批量修改是指批量修改某文件夹下的视频文件MD5，请先选择一个文件夹")
                    .setPositiveButton("去选择", (dialog, which) -> {
                        openFolderChooser();
                    })
                    .setNegativeButton("取消", null)
                    .setNeutralButton("不再显示", (dialog, which) -> {
                        getPreferences(Context.MODE_PRIVATE).edit().putBoolean(isShowKey, false).commit();
                        openFolderChooser();
                    }).show();
        } else {
            openFolderChooser();
        }
    }

    /**
     * 选择音频
     *
     * @param v
     */
    public void selectAudio(View v) {
        // Request code 606 sends the pick to the Mp3 branch of Md5RsActivity; 167, 162 and 166
        // below reach its image, video and any-file branches.
        SelectMediaActivity.selectAudio(this, 606, "mp3");
    }

    /**
     * 选择图像
     *
     * @param v
     */
    public void selectPic(View v) {
        SelectMediaActivity.selectImg(this, 167);
    }

    /**
     * 选择视频
     *
     * @param v
     */
    public void selectVideo(View v) {
        SelectMediaActivity.selectVideo(this, 162);
    }

    /**
     * 选择任意
     *
     * @param v
     */
    public void selectAny(View v) {
        FileDownloader.pickFile(this, 166);

    }

    @Override
    public void showBatchDg(File[] files, int type, String text) {
        new AlertDialog.Builder(Md5Activity.this)
                .setTitle("提示")
                .setMessage(text)
                .setPositiveButton("确定", (dialog, which) -> {
                    // Files go to presenter.modifyBatch only on confirm; unlike Md5RsActivity, no
                    // usage limit is checked here.
                    presenter.modifyBatch(files, type);

                }).setNegativeButton("取消", null).show();
    }

    @Override
    public void showBatchRs(int sumCount, int successCount, int errorCount) {
        // For 10, 8 and 2 the three %d read total 10, succeeded 8, failed 2, in that order.
        final String format = "处理完毕，共%d个，其中成功%d个，失败%d个，";
        String s = String.format(format, sumCount, successCount, errorCount);

        new AlertDialog.Builder(Md5Activity.this)
                .setTitle("批处理结果")
                .setMessage(s)
                .setPositiveButton("确定", (dialog, which) -> {
                    dialog.dismiss();

                }).show();
    }

    @Override
    public void showGetMd5(String md5) {


    }

    @Override
    public void showModifyMd5(String md5) {


    }

    @Override
    public void refreshBtnStatus() {


    }
}
