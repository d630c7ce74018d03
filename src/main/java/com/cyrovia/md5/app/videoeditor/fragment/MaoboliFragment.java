/*
 * Scales one picked video to a user-entered width and height through FilterCommands.scale. It
 * relies on the base class for the picker, through super.initListener, and for the run flow.
 * showFilePath measures the source and fills in default target sizes. processVideo reads the two
 * fields and stores the FFmpeg return code under "exeRs".
 */
package com.cyrovia.md5.app.videoeditor.fragment;

import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import com.arthenica.mobileffmpeg.FFmpeg;
import com.cyrovia.md5.util.DownloadPathUtils;
import com.cyrovia.md5.util.FilterCommands;

import com.cyrovia.md5.R;

/**
 * 边框：毛玻璃背景
 *
 */
public class MaoboliFragment extends EditorBaseFragment {

    /**
     * The width and height fields are bound in initListener and first filled in by showFilePath.
     */
    public EditText widthEdit;
    public EditText heightEdit;
    public TextView sizeLabel;

    public int originalWidth;
    public int originalHeight;

    @Override
    public String processVideo(Bundle bundle) {
        // An empty or non-numeric field makes Integer.valueOf throw. That happens inside
        // Observable.create, so the error ends the stream instead of producing a Bundle.
        int width = Integer.valueOf(widthEdit.getText().toString());
        int height = Integer.valueOf(heightEdit.getText().toString());
        String outputPath = DownloadPathUtils.outputPath();
        int rs = FFmpeg.execute(FilterCommands.scale(videoPath, outputPath, width, height));
        bundle.putInt("exeRs", rs);
        return outputPath;
    }

    @Override
    public void initListener() {
        super.initListener();
        // sizeLabel is the info_text view. It shows the measured source size.
        sizeLabel = rootView.findViewById(R.id.info_text);
        widthEdit = rootView.findViewById(R.id.width_et);
        heightEdit = rootView.findViewById(R.id.height_et);
    }

    @Override
    public void showFilePath() {
        pathText.setText("文件路径:\n" + videoPath);
        int[] size = FilterCommands.getVideoSize(videoPath);
        originalWidth = size[0];
        originalHeight = size[1];
        sizeLabel.setText("当前尺寸：" + originalWidth + "x" + originalHeight);
        // A landscape source such as 1920x1080 defaults to 720x1280. A source of exactly 720x1280
        // defaults to 720x1440. Any other source keeps its width and adds 100 to its height, so
        // 1080x1920 becomes 1080x2020.
        if (originalWidth > originalHeight) {
            widthEdit.setText("720");
            heightEdit.setText("1280");
        } else if (originalWidth == 720 && originalHeight == 1280) {
            widthEdit.setText("720");
            heightEdit.setText("1440");
        } else {
            widthEdit.setText(originalWidth + "");
            heightEdit.setText((originalHeight + 100) + "");
        }
    }

    @Override
    public void initData() {
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_select_sample_file;
    }
}
