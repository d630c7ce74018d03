/*
 * Resizes one picked video to a typed width and height, optionally keeping the aspect ratio or
 * padding. When keep-ratio is checked, the two text watchers recompute the other dimension from
 * the source size measured in showFilePath. Checking keep-ratio disables the pad box. processVideo
 * uses padding only when keep-ratio is off and pad is on. initView reads the edit fields and check
 * boxes that initListener binds, so it relies on initListener having run first.
 */
package com.cyrovia.md5.app.videoeditor.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.arthenica.mobileffmpeg.FFmpeg;
import com.cyrovia.md5.util.SimpleTextWatcher;
import com.cyrovia.md5.util.DownloadPathUtils;
import com.cyrovia.md5.util.FilterCommands;

import com.cyrovia.md5.R;

/**
 * 边框：缩放
 *
 */
public class ResizeFragment extends EditorBaseFragment {

    public EditText widthEdit;
    public EditText heightEdit;
    public CheckBox keepRatioBox;
    public CheckBox padBox;
    public TextView sizeLabel;

    /**
     * Measured in showFilePath. The ratio watchers use it as the source aspect ratio.
     */
    public int originalWidth;
    public int originalHeight;

    @Override
    public void initView() {
        super.initView();

        widthEdit.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // The focus check lets only the field being typed in drive the other one. The
                // setText on the unfocused field therefore does not feed back into this watcher.
                if (keepRatioBox.isChecked() && widthEdit.isFocused() && !TextUtils.isEmpty(s.toString())) {
                    int width = Integer.valueOf(s.toString());
                    // For a 1920x1080 source, typing 1280 gives 1080 × 1280 / 1920 = 720.
                    // Fractions are dropped by the int cast.
                    int height = (int) ((originalHeight * width * 1.0f) / originalWidth);
                    heightEdit.setText(height + "");
                }
            }
        });
        heightEdit.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                if (keepRatioBox.isChecked() && heightEdit.isFocused() && !TextUtils.isEmpty(s.toString())) {
                    // For a 1920x1080 source, typing 720 gives 1920 × 720 / 1080 = 1280.
                    int height = Integer.valueOf(s.toString());
                    int width = (int) ((originalWidth * height * 1.0f) / originalHeight);
                    widthEdit.setText(width + "");
                }
            }
        });

        // Disabling the pad box leaves its checked state unchanged. processVideo ignores that
        // state while keep-ratio is on.
        keepRatioBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                padBox.setEnabled(false);
            } else {
                padBox.setEnabled(true);
            }
        });
    }

    @Override
    public void initData() {

    }

    @Override
    public void initListener() {
        super.initListener();
        sizeLabel = rootView.findViewById(R.id.info_text);
        widthEdit = rootView.findViewById(R.id.width_et);
        heightEdit = rootView.findViewById(R.id.height_et);
        keepRatioBox = rootView.findViewById(R.id.keep_ratio_box);
        padBox = rootView.findViewById(R.id.pad_box);
    }

    @Override
    public void showFilePath() {
        pathText.setText("文件路径:\n" + videoPath);
        int[] size = FilterCommands.getVideoSize(videoPath);
        originalWidth = size[0];
        originalHeight = size[1];
        sizeLabel.setText("当前尺寸：" + originalWidth + "x" + originalHeight);
        // The fields start at the source size. Running without edits therefore targets the
        // original dimensions.
        widthEdit.setText(originalWidth + "");
        heightEdit.setText(originalHeight + "");
    }

    @Override
    public String processVideo(Bundle bundle) {
        int width = Integer.valueOf(widthEdit.getText().toString());
        int height = Integer.valueOf(heightEdit.getText().toString());
        boolean keepRatio = keepRatioBox.isChecked();
        boolean isPad = padBox.isChecked();
        String outputPath = DownloadPathUtils.outputPath();
        int rs;
        // Padding is used only for keep-ratio off with pad on. The other three combinations use a
        // plain resize to the typed size.
        if (!keepRatio && isPad) {
            // 填充
            rs = FFmpeg.execute(FilterCommands.resizeWithPadding(videoPath, outputPath, originalWidth, originalHeight, width, height));
        } else {
            // 默认
            rs = FFmpeg.execute(FilterCommands.resize(videoPath, outputPath, width, height));
        }
        bundle.putInt("exeRs", rs);
        return outputPath;
    }


    @Override
    public int getLayoutId() {
        return R.layout.fragment_select_resize_file;
    }
}
