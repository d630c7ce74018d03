/*
 * Shows one picked file's MD5 and lets the user open it, copy the value or modify it, or runs a
 * batch over a folder. Picker results arrive either forwarded from Md5Activity, where initData
 * replays them through onActivityResult using the requestCode and resultCode extras, or from this
 * screen's own selectPic and selectAny. onActivityResult sets filePath and the path label by
 * request code, then asks Md5Presenter to loadMd5. Values come back through the Md5View callbacks,
 * which update shared state in md5Value and the labels. Finished batches add a usage to
 * VipChecker, and showBatchDg refuses new batches once its limit is reached.
 */
package com.cyrovia.md5.app.md5;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;
import com.toolkit.app.reward.DialogHelper;
import com.cyrovia.md5.util.FileValidator;
import com.cyrovia.md5.util.ad.PointsManager;
import com.cyrovia.md5.util.AppConstants;
import com.cyrovia.md5.util.FileDownloader;
import com.cyrovia.md5.util.Utils;
import com.toolkit.app.util.StorageChecker;
import com.toolkit.app.util.MediaTypeHelper;
import com.pellarex.baselib.util.ToastUtils;
import com.cyrovia.md5.app.vip.VipChecker;
import com.toolkit.app.ui.md5.Md5View;
import com.toolkit.app.ui.md5.Md5Presenter;
import com.cyrovia.player.VideoPlayer2;
import com.zhihu.matisse.Matisse;

import com.android.approval.file_choose.FileChooserActivity;
import com.android.approval.file_choose.FolderChooserActivity;
import com.android.approval.file_choose.FolderChooserResult;
import com.pellarex.baselib.base.BaseMvpActivity;
import com.cyrovia.md5.R;
import com.cyrovia.md5.app.select.SelectMediaActivity;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.List;

public class Md5RsActivity
        extends BaseMvpActivity<Md5Presenter>
        implements Md5View {
    /**
     * These views are null until initView binds them, and the listeners and onActivityResult
     * dereference them, so initView must run before either.
     */
    public ImageView previewImage;
    public Button openButton;
    public Button modifyButton;
    public Button computeMd5Button;
    public TextView pathLabel;
    public TextView md5Label;
    public TextView modifiedMd5Label;
    public ConstraintLayout resultLayout;
    /**
     * Set only by the single-file branches of onActivityResult; the MD5 load at the end of that
     * method runs only when it is non-empty.
     */
    public String filePath;
    /**
     * Holds what the copy button puts on the clipboard: the last MD5 shown, or the modified one
     * after a change.
     */
    public String md5Value = "";

    @Override
    public void initData() {
        // Passing the intent itself as data lets obtainRs and obtainResult find the picker's
        // extras; missing codes default to -1, which matches no branch.
        onActivityResult(this.getIntent().getIntExtra("requestCode", -1), this.getIntent().getIntExtra("resultCode", -1), this.getIntent());
    }

    @Override
    public void initListener() {
        this.openButton.setOnClickListener((v) -> {
            try {
                Intent intent = new Intent("android.intent.action.VIEW");

                // The file kind is read back from the label text: a label containing "视频" (video)
                // goes to the in-app player, and any other label opens as audio/mp3. Image and
                // unrecognised files hide this button, so the else branch serves Mp3 labels.
                String ft = pathLabel.getText().toString();
                if (ft.contains("视频")) {
                    VideoPlayer2.play(this, new File(this.filePath).getName(), this.filePath);
                    return;
                } else {
                    // FileProvider wraps the path in a content URI under the authority package
                    // name plus ".fileprovider", and the read-grant flag lets the receiving app
                    // read it.
                    intent.setDataAndType(FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", new File(this.filePath)), "audio/mp3");
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }
                this.startActivity(intent);
            } catch (Exception e) {
                // Failures such as no app handling the view intent, or a path outside the
                // provider's roots, are only logged.
                e.printStackTrace();
            }

        });
        this.computeMd5Button.setOnClickListener((v) -> {
            ((Md5Presenter) this.presenter).computeMd5(this.filePath);
        });
        this.findViewById(R.id.iv_copy_btn).setOnClickListener((v) -> {
            ClipboardManager clipboard = (ClipboardManager) this.getSystemService("clipboard");
            // md5Value is empty until an MD5 has been shown, so an early tap copies an empty
            // string.
            ClipData clip = ClipData.newPlainText("MD5", this.md5Value);
            clipboard.setPrimaryClip(clip);
            ToastUtils.show("MD5值已复制");
        });
        // The presenter performs the change, and the new value is expected back through
        // showModifyMd5.
        this.modifyButton.setOnClickListener((v) -> {
            ((Md5Presenter) this.presenter).modifyMd5(this.filePath);
        });
        this.findViewById(R.id.btn_reward).setOnClickListener((v) -> {
            DialogHelper dialogHelper = new DialogHelper();
            dialogHelper.show(this);
        });
        this.findViewById(R.id.lt_share_video_address).setOnClickListener((v) -> {
            // Both share entries send the same text built from AppConstants.SHARE_URL.
            Utils.callSysShare(this, "选择", getResources().getString(R.string.app_name), "视频MD地址:" + AppConstants.SHARE_URL, "text/plain", null);
        });
        this.findViewById(R.id.lt_share_queue_address).setOnClickListener((v) -> {
            Utils.callSysShare(this, "选择", getResources().getString(R.string.app_name), "视频MD地址:" + AppConstants.SHARE_URL, "text/plain", null);
        });
        this.findViewById(R.id.btn_vip).setOnClickListener((v) -> {
            DialogHelper dialogHelper = new DialogHelper();
            dialogHelper.show(this);
        });
    }

    @Override
    public void initView() {
        this.initTitle("MD5");
        this.previewImage = (ImageView) this.findViewById(R.id.image_view);
        this.resultLayout = (ConstraintLayout) this.findViewById(R.id.ctl_result);
        // The result panel stays hidden until onActivityResult has a file path to load.
        this.resultLayout.setVisibility(View.GONE);
        this.pathLabel = (TextView) this.findViewById(R.id.tv_path);
        this.md5Label = (TextView) this.findViewById(R.id.tv_md5);
        this.modifiedMd5Label = (TextView) this.findViewById(R.id.tv_new_md5);
        this.modifyButton = (Button) this.findViewById(R.id.btn_modify);
        this.openButton = (Button) this.findViewById(R.id.btn_open);
        this.computeMd5Button = (Button) this.findViewById(R.id.btn_md5);
        this.showAdBanner();
    }

    public final void showAdBanner() {
        if ((new VipChecker()).isVip())
            return;

        ViewGroup bannerContainer = (ViewGroup) this.findViewById(R.id.bannerContainer);
        (new PointsManager()).showBanner(this, bannerContainer);
    }

    public final void refreshModifyButton() {
        // With no single file (for example during a folder batch) there is nothing to check.
        if (TextUtils.isEmpty(this.filePath)) {
            return;
        }
        // 在后台检查文件能否修改，再回到主线程更新修改按钮
        Observable.just(this.filePath).map((strm) -> {
            FileValidator validator = new FileValidator();
            // canModify runs on an io thread, and the answer is applied on the main thread.
            return validator.canModify(strm);
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe((res) -> {
            // The null check covers a result arriving before initView. A false result only
            // disables the button, and visibility is only ever turned on here, so a hidden button
            // stays hidden.
            if (this.modifyButton != null) {
                this.modifyButton.setEnabled(res);
                if (res) {
                    this.modifyButton.setVisibility(View.VISIBLE);
                }
            }

        });
    }

    @Override
    public void showGetMd5(String md5) {
        // A fresh MD5 hides any earlier modified value and rechecks whether the file may be
        // modified.
        this.md5Label.setText("MD5值:\n" + md5);
        this.md5Value = md5;
        this.modifiedMd5Label.setVisibility(View.GONE);
        this.refreshModifyButton();
    }

    @Override
    public void showModifyMd5(String md5) {
        // An empty md5 skips the new-value label, but the relabel and success dialog below still
        // run.
        if (this.modifiedMd5Label != null && !TextUtils.isEmpty(md5)) {
            this.modifiedMd5Label.setVisibility(View.VISIBLE);
            this.modifiedMd5Label.setText("修改后MD5:\n" + md5);
            this.md5Value = md5;
            this.refreshModifyButton();
        }

        // Keeps only the text after the first colon, e.g. "MD5值:\nabc" splits into "MD5值" and
        // "\nabc", is trimmed to "abc" and shown as "修改前MD5:\nabc". A second call reads that label
        // and yields the same text.
        String s = this.md5Label.getText().toString();
        if (s.contains(":")) {
            String[] array = s.split(":");
            if (array.length > 1) {
                s = array[1];
                s = s.trim();
                this.md5Label.setText("修改前MD5:\n" + s);
            }
        } else if (s.contains("：")) {
            String[] array = s.split("：");
            if (array.length > 1) {
                s = array[1];
                s = s.trim();
                this.md5Label.setText("修改前MD5:\n" + s);
            }
        }

        AlertDialog.Builder dialog = (new AlertDialog.Builder(this)).setTitle("恭喜").setMessage("成功修改文件的MD5值,已‘替换’原文件。").setPositiveButton("已阅", null);
        DialogHelper dialogHelper = new DialogHelper();
        // DialogHelper decorates the builder before it is shown.
        dialogHelper.decorate(dialog, this);
        dialog.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result first resets the buttons and hides the preview, so each branch only turns
        // on what its file kind needs.
        this.modifyButton.setVisibility(View.GONE);
        this.openButton.setVisibility(View.VISIBLE);
        this.computeMd5Button.setEnabled(true);
        this.findViewById(R.id.gp_preview).setVisibility(View.GONE);
        // Code 162 is a video from SelectMediaActivity, and the modify button shows at once.
        if (requestCode == 162 && resultCode == RESULT_OK) {
            this.filePath = SelectMediaActivity.obtainRs(data);
            this.pathLabel.setText("视频位置:\n" + FileDownloader.formatPath(this.filePath));
            this.modifyButton.setVisibility(View.VISIBLE);
        } else if (requestCode == 161 && resultCode == RESULT_OK) {
            // Code 161 is a folder: the presenter prepares a batch over its path with type -1, and
            // filePath is left as it was.
            FolderChooserResult rs = FolderChooserActivity.obtainResult(data);
            presenter.prepareBatch(rs.path, -1);

        } else if (requestCode == 167 && resultCode == RESULT_OK) {
            // Code 167 is an image, so there is no open button and a Glide preview appears
            // instead.
            this.openButton.setVisibility(View.GONE);
            this.filePath = (String) SelectMediaActivity.obtainRs(data);
            this.pathLabel.setText("图片位置:\n" + FileDownloader.formatPath(this.filePath));
            Glide.with(this).load(this.filePath).into(this.previewImage);
            this.findViewById(R.id.gp_preview).setVisibility(View.VISIBLE);
        } else if (requestCode == 606 && resultCode == RESULT_OK) {
            // Code 606 is an mp3.
            this.filePath = SelectMediaActivity.obtainRs(data);
            this.pathLabel.setText("Mp3位置:\n" + FileDownloader.formatPath(this.filePath));
        } else if (requestCode == 166 && resultCode == RESULT_OK) {
            // Code 166 is any file. The extension is matched case-insensitively against the whole
            // path to pick the label, e.g. "/a/b.MP4" counts as video and "x.jpeg" as image. Other
            // extensions hide the open button and disable MD5 computing.
            this.filePath = FileChooserActivity.obtainResult(data).path;
            if (this.filePath.matches(".*\\.(?i)mp3")) {
                this.pathLabel.setText("Mp3位置:\n" + FileDownloader.formatPath(this.filePath));
            } else if (this.filePath.matches(".*\\.(?i)mp4")) {
                this.pathLabel.setText("视频位置:\n" + FileDownloader.formatPath(this.filePath));
            } else if (this.filePath.matches(".*\\.(?i)jpe?g")) {
                this.pathLabel.setText("图片位置:\n" + FileDownloader.formatPath(this.filePath));
                this.openButton.setVisibility(View.GONE);
                Glide.with(this).load(this.filePath).into(this.previewImage);
                this.findViewById(R.id.gp_preview).setVisibility(View.VISIBLE);
            } else {
                this.pathLabel.setText("文件位置:\n" + FileDownloader.formatPath(this.filePath));
                this.openButton.setVisibility(View.GONE);
                this.computeMd5Button.setEnabled(false);
            }
        } else if (requestCode == 124 && resultCode == RESULT_OK) {
            // Code 124 is a Matisse pick, and only its first path counts. A MediaTypeHelper type
            // of 2 is kept and any other becomes 0; the batch then covers the parent folder, e.g.
            // "/sdcard/DCIM/a.mp4" gives "/sdcard/DCIM".
            List<String> selectedMediaPaths = Matisse.obtainPathResult(data);
            if (selectedMediaPaths.size() > 0) {
                int mediaType = MediaTypeHelper.getType(selectedMediaPaths.get(0));
                int mType = mediaType == 2 ? 2 : 0;
                File pt = (new File((String) selectedMediaPaths.get(0))).getParentFile();
                this.presenter.prepareBatch(pt.getAbsolutePath(), mType);
            }
        }

        // This also runs when filePath is left over from an earlier result. Files on an external
        // card get only a warning toast: the MD5 is still loaded and the panel shown.
        if (!TextUtils.isEmpty(this.filePath)) {
            if (StorageChecker.isOnExternalCard(this.filePath)) {
                ToastUtils.show("不支持外置存储卡上的文件修改");
            }

            (this.presenter).loadMd5(this.filePath);
            this.resultLayout.setVisibility(View.VISIBLE);
        }

    }

    public void selectPic(View v) {
        // Opens the system gallery directly; its result returns here under 167 and takes the image
        // branch.
        Intent picStoreIntent = new Intent("android.intent.action.PICK", (Uri) null);
        picStoreIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        this.startActivityForResult(picStoreIntent, 167);
    }

    public void selectAny(View v) {
        // The result returns here under 166 and takes the any-file branch.
        FileDownloader.pickFile(this, 166);
    }

    @Override
    public void showBatchDg(File[] mFiles, int mType, String msg) {
        // When isLimitReached(1) is true, the VIP dialog replaces the confirmation and no files
        // are modified.
        if ((new VipChecker()).isLimitReached(1)) {
            (new VipChecker()).showVipDialog(this);
        } else {
            (new AlertDialog.Builder(this)).setTitle("提示").setMessage(msg).setPositiveButton("确定", (dialog, which) -> {
                presenter.modifyBatch(mFiles, mType);
            }).setNegativeButton("取消", null).show();
        }
    }

    @Override
    public void showBatchRs(int sumCount, int successCount, int errorCount) {
        // Switches the title and reveals the batch summary, reward and share views.
        this.initTitle("处理结果");
        TextView tv_desc = (TextView) findViewById(R.id.tv_desc);
        this.findViewById(R.id.ll_batch_result).setVisibility(View.VISIBLE);
        this.findViewById(R.id.btn_reward).setVisibility(View.VISIBLE);
        this.findViewById(R.id.lt_share_video_address).setVisibility(View.VISIBLE);

        // For 5, 4 and 1 the text reads total 5, succeeded 4, failed 1. Each summary shown then
        // adds 1 usage to VipChecker, the count that showBatchDg checks.
        String s = String.format("总共处理文件 %d 个 \n其中处理成功 %d 个 \n其中处理失败 %d 个", sumCount, successCount, errorCount);
        tv_desc.setText(s);
        (new VipChecker()).addUsage(1);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_md5_rs;
    }

    @Override
    public Md5Presenter createPresenter() {
        return new Md5Presenter();
    }

    @Override
    public void handleIntent(Intent intent) {

    }

    @Override
    public void refreshBtnStatus() {
        // A button-status refresh only rechecks the modify button.
        this.refreshModifyButton();
    }
}
