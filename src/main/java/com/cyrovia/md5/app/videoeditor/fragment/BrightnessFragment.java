/*
 * Applies an FFmpeg brightness filter to one picked image or video, with the strength taken from a
 * seek bar. The fragment opens its own Matisse picker in initListener.
 * EditorBaseFragment.onActivityResult then stores the chosen path in videoPath and calls
 * showFilePath. When the button is pressed, the base startProcess calls processVideo. processVideo
 * puts the FFmpeg return code into the shared Bundle under "exeRs" and returns the output path.
 * initListener must have bound seekBar before processVideo reads it.
 */
package com.cyrovia.md5.app.videoeditor.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.SeekBar;

import androidx.annotation.NonNull;

import com.arthenica.mobileffmpeg.FFmpeg;
import com.cyrovia.md5.util.AppConstants;
import com.cyrovia.md5.util.DownloadPathUtils;
import com.cyrovia.md5.util.FileUtils;
import com.cyrovia.md5.util.FilterCommands;
import com.zhihu.matisse.SelectionCreator;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.engine.impl.GlideEngine;

import com.cyrovia.md5.R;
import com.cyrovia.md5.WebviewActivity;
import com.zhihu.matisse.MimeType;

/**
 * 亮度
 */
public class BrightnessFragment extends EditorBaseFragment {

    /**
     * Bound in initListener. Its progress is mapped linearly onto the brightness value that is
     * passed to FFmpeg.
     */
    public SeekBar seekBar;

    @Override
    public String processVideo(Bundle bundle) {
        // Each progress step adds 0.2. Progress 100, the start value, gives 1.0 × 20 − 10 = 10.
        // Progress 50 gives 0, and 0 gives −10.
        float brightness = (1.0f * seekBar.getProgress() / 100) * 20 - 10;
        String outputPath = DownloadPathUtils.outputPath("jpg");
        // The regex must match the whole path, so only names ending in a video extension (in any
        // case) get an mp4 output. Every other input gets a jpg output path.
        if (videoPath.matches("(?i).*\\.(" + FileUtils.VIDEO_EXT + ")")) {
            outputPath = DownloadPathUtils.outputPath("mp4");
        }
        // The float becomes text through concatenation, so 10.0f is passed as "10.0". The base
        // class hands the return code stored under "exeRs" to CommandExecutor.handleResult.
        int exeRs = FFmpeg.execute(FilterCommands.brightness(videoPath, outputPath, brightness + ""));
        bundle.putInt("exeRs", exeRs);
        return outputPath;

    }

    @Override
    public void initListener() {
        setHasOptionsMenu(true);
        pathText = rootView.findViewById(R.id.path_text);
        seekBar = rootView.findViewById(R.id.seek_bar);
        // Starting at 100 makes the first run use brightness 10 unless the user moves the bar.
        seekBar.setProgress(100);

        // 打开媒体选择器
        SelectionCreator selector = Matisse.from(this).choose(MimeType.ofAll(), false);
        selector.countable(true);
        selector.capture(false);
        selector.maxSelectable(1);
        selector.restrictOrientation(1);
        selector.thumbnailScale(0.85F);
        selector.imageEngine(new GlideEngine());
        // The result comes back to EditorBaseFragment.onActivityResult. That method only accepts
        // it when the request code matches requestCode.
        selector.forResult(requestCode);
    }

    @Override
    public void showFilePath() {
        pathText.setText("文件路径:\n" + videoPath);
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_webview, menu);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // No item id is checked, so every menu item opens the web page whose address is in
        // AppConstants.webUrl.
        Intent intent = new Intent(getActivity(), WebviewActivity.class);
        intent.putExtra("title", "效果图");
        intent.putExtra("url", AppConstants.webUrl);
        startActivity(intent);
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void initData() {

    }

    @Override
    public int getLayoutId() {
        // The same layout is used by ContrastFragment and SaturationFragment, and each of them
        // expects the path_text and seek_bar ids.
        return R.layout.fragment_select_brightness_file;
    }
}
