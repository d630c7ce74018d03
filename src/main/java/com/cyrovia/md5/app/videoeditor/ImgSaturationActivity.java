/*
 * Applies an FFmpeg saturation filter to the first picked file, which may be an image or an mp4.
 * onCreate opens the picker at once. onActivityResult replaces selectedImages with the returned
 * list, shows the count and a horizontal thumbnail list, and enables submit. handleAction runs the
 * filter in an Observable under a progress dialog and passes the result Bundle to
 * CommandExecutor.handleResult. Any other or cancelled result closes the activity.
 */
package com.cyrovia.md5.app.videoeditor;

import android.content.Intent;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pellarex.baselib.net.BaseObserver;
import com.pellarex.baselib.rx.LifecycleUtils;
import com.pellarex.baselib.util.DensityUtil;
import com.cyrovia.md5.util.ProgressDialogUtil;
import com.pellarex.baselib.util.ToastUtils;
import com.cyrovia.md5.util.CommandExecutor;
import com.cyrovia.md5.util.DownloadPathUtils;
import com.cyrovia.md5.util.FilterCommands;
import com.arthenica.mobileffmpeg.FFmpeg;

import com.cyrovia.md5.APP;
import com.cyrovia.md5.R;
import com.cyrovia.md5.adapter.GridImgAdapter;
import com.cyrovia.md5.app.select.SelectMediaActivity;
import com.cyrovia.md5.util.SpacesItemDecoration;
import com.trello.rxlifecycle3.android.ActivityEvent;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;

import java.util.ArrayList;
import java.util.List;

public class ImgSaturationActivity extends BaseActivity {
    /**
     * Holds the paths from the last pick. The list is only ever cleared and refilled, never
     * reassigned, so an adapter built in showImages keeps the same list.
     */
    public List<String> selectedImages = new ArrayList<>();
    public RecyclerView imageList;
    public EditText countInput;
    public TextView infoText;
    public String outputPath = "";

    @Override
    public void onCreate(Bundle rx) {
        super.onCreate(rx);
        setContentView(R.layout.activity_img_eye_eye);
        initViews();
        // Opens the picker right away through the listener set in initViews.
        findViewById(R.id.btn_select_img).performClick();
        ToastUtils.showLong("请选择图片");
    }

    public final void initViews() {
        infoText = (TextView) findViewById(R.id.tv_img_info);
        countInput = (EditText) findViewById(R.id.et_img_count);
        imageList = (RecyclerView) findViewById(R.id.rv_list);
        findViewById(R.id.btn_submit).setOnClickListener(view -> handleAction());
        findViewById(R.id.btn_select_img).setOnClickListener(view -> SelectMediaActivity.selectImg(ImgSaturationActivity.this, 123));
    }

    public void handleAction() {
        // Stops a submit when nothing has been picked.
        if (selectedImages == null || selectedImages.size() == 0) {
            ToastUtils.show(APP.context, "请选择图片");
            return;
        }
        Observable
                .create((ObservableOnSubscribe<Bundle>) (emitter) -> {
                    Bundle bundle = new Bundle();
                    // Only the first selected path is processed, even when several were picked.
                    String img_path = selectedImages.get(0);
                    // The output defaults to jpg. A path ending in .mp4, in any letter case,
                    // switches to an mp4 output and is the only case with progress watching.
                    // "clip.MP4" matches, but "clip.mp4.jpg" does not, because the regex must
                    // match the whole path.
                    outputPath = DownloadPathUtils.outputPath("jpg");
                    if (img_path.matches("(?i).*\\.mp4")) {
                        outputPath = DownloadPathUtils.outputPath("mp4");
                        CommandExecutor.watchProgress(emitter, bundle, FilterCommands.getDuration(img_path));
                    }
                    bundle.putString("srcVideo", img_path);
                    bundle.putString("rsVideo", outputPath);
                    // The saturation level is the fixed string "10".
                    int rs = FFmpeg.execute(FilterCommands.saturation(img_path, "10", outputPath));
                    bundle.putInt("exeRs", rs);
                    emitter.onNext(bundle);
                    emitter.onComplete();
                    // Runs after onComplete and asks the media scanner to index the new file so it
                    // appears to other media apps.
                    MediaScannerConnection.scanFile(APP.context, new String[]{outputPath}, null, null);
                })
                .compose(LifecycleUtils.bind(this, ActivityEvent.DESTROY))
                .doOnSubscribe(disposable -> ProgressDialogUtil.showDialog(ImgSaturationActivity.this, "正在处理..."))
                .doFinally(() -> ProgressDialogUtil.dismiss())
                .subscribe(new BaseObserver<Bundle>(null) {
                    @Override
                    public void onSuccess(Bundle rs) {
                        CommandExecutor.handleResult(rs);
                    }
                });

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 123 is the image picker's request code. Any other result, including a cancelled pick,
        // finishes the activity.
        if (requestCode == 123 && resultCode == RESULT_OK) {
            List<String> resultList = SelectMediaActivity.obtainList(data);
            selectedImages.clear();
            selectedImages.addAll(resultList);
            // countInput and infoText both show the number of picked paths.
            countInput.setText(selectedImages.size() + "");
            infoText.setText(selectedImages.size() + "张图片");
            showImages();
        } else {
            finish();
        }

    }

    public final void showImages() {
        if (selectedImages == null || selectedImages.size() == 0) {
            ToastUtils.show("请选择图片");
            return;
        }
        imageList.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        // The spacing decoration is added only on the first pick, so repeat picks do not stack
        // extra spacing.
        if (imageList.getItemDecorationCount() == 0) {
            imageList.addItemDecoration(new SpacesItemDecoration(DensityUtil.dp2px(this, 3.0F)));
        }
        // Each pick builds a new adapter over the same selectedImages list.
        GridImgAdapter adapter = new GridImgAdapter(R.layout.item_grid_img, selectedImages);
        imageList.setAdapter(adapter);
        imageList.setVisibility(View.VISIBLE);
        findViewById(R.id.btn_submit).setEnabled(true);
    }
}
