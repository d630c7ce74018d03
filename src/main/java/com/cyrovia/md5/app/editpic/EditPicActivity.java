/*
 * Hosts the image-editing screen. It opens the media picker as soon as the views are set up,
 * stores the chosen path and shows the file's size and pixel dimensions. Three buttons act on that
 * path. Two open AlphaFragment and CropOptionSheetDialog, each with the path under the "file"
 * argument; the third asks for a grid size and passes the split to EditPicPresenter. imagePath
 * stays null until a pick succeeds, so buttons tapped before then pass null.
 */
package com.cyrovia.md5.app.editpic;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.pellarex.baselib.base.BaseMvpActivity;
import com.cyrovia.md5.R;
import com.cyrovia.md5.app.select.SelectMediaActivity;
import com.cyrovia.md5.ui.editpic.EditPicPresenter;
import com.cyrovia.md5.ui.editpic.EditPicView;
import com.cyrovia.md5.util.FileDownloader;

import java.io.File;

public class EditPicActivity extends BaseMvpActivity<EditPicPresenter> implements EditPicView {

    public TextView pathText;
    public TextView infoText;
    /**
     * Set only by a successful pick under request code 503.
     */
    public String imagePath;

    @Override
    public EditPicPresenter createPresenter() {
        return new EditPicPresenter();
    }

    @Override
    public void initListener() {
        // Both dialogs read the path from the "file" argument key, so this key must match theirs.
        findViewById(R.id.alpha_btn).setOnClickListener(v -> {
            AlphaFragment alphaFragment = new AlphaFragment();
            Bundle arguments = new Bundle();
            arguments.putString("file", imagePath);
            alphaFragment.setArguments(arguments);
            alphaFragment.show(getSupportFragmentManager(), "alpha");
        });

        findViewById(R.id.crop_btn).setOnClickListener(v -> {
            CropOptionSheetDialog cropOptions = new CropOptionSheetDialog();
            Bundle arguments = new Bundle();
            arguments.putString("file", imagePath);
            cropOptions.setArguments(arguments);
            cropOptions.show(getSupportFragmentManager(), "crop");
        });

        findViewById(R.id.splite_grid_btn).setOnClickListener(view -> {
            String[] items = new String[]{"二", "三", "四", "六", "八", "九"};
            new AlertDialog.Builder(this).setTitle("选择几宫格").setItems(items, (dialog, which) -> {
                // number of pieces and the second grid value for each option
                int count = 4, columns = 2;
                // which is the index of the tapped entry in items.
                switch (which) {
                    case 0:
                        count = 2;
                        columns = 2;
                        break;
                    case 1:
                        count = 3;
                        columns = 3;
                        break;
                    case 2:
                        count = 4;
                        columns = 2;
                        break;
                    case 3:
                        count = 6;
                        columns = 3;
                        break;
                    case 4:
                        count = 8;
                        columns = 4;
                        break;
                    case 5:
                        count = 9;
                        columns = 3;
                        break;
                }
                // For example, choosing index 3 sends 6 and 3. The initial 4 and 2 remain only if
                // which falls outside 0–5.
                presenter.splitGrid(imagePath, count, columns);
            }).show();
        });
    }

    @Override
    public void initView() {
        setTitle("图片处理");
        pathText = findViewById(R.id.path_text);
        infoText = findViewById(R.id.info_text);
        // Request code 503 must match the check in onActivityResult.
        SelectMediaActivity.selectImg(this, 503);
    }

    @Override
    public void initData() {

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_edit_pic;
    }

    public final void showImageInfo() {
        // Concatenating with "" shows the text null instead of throwing when no path is set.
        pathText.setText("" + imagePath);
        String size = FileDownloader.formatSize(new File(imagePath).length());

        BitmapFactory.Options options = new BitmapFactory.Options();
        // inJustDecodeBounds reads only the image header. It fills outWidth and outHeight without
        // allocating pixel memory.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, options);

        infoText.setText(String.format("图片大小：%s，尺寸：%dx%d", size, options.outWidth, options.outHeight));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful pick under 503 updates the path and the info text. A cancelled pick
        // leaves the previous state as it was.
        if (requestCode == 503 && resultCode == RESULT_OK) {
            imagePath = SelectMediaActivity.obtainRs(data);
            showImageInfo();
        }
    }

    @Override
    public void handleIntent(Intent intent) {

    }

}
