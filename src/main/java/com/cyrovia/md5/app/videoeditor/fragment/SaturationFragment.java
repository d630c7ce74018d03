/*
 * Applies an FFmpeg saturation filter to one picked image or video, with the strength taken from a
 * seek bar. initListener binds the views and opens a Matisse picker that accepts any media. The
 * base onActivityResult stores videoPath. The base startProcess calls processVideo, which stores
 * the FFmpeg return code under "exeRs" and returns the output path. seekBar must be bound before
 * processVideo runs.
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
 * 饱和度
 */
public class SaturationFragment extends EditorBaseFragment {

    public SeekBar seekBar;

    @Override
    public String processVideo(Bundle bundle) {
        // Uses the same mapping as the brightness screen. Progress 100 gives 1.0 × 20 − 10 = 10,
        // progress 50 gives 0, and 0 gives −10.
        float saturation = (1.0f * seekBar.getProgress() / 100) * 20 - 10;
        String outputPath = DownloadPathUtils.outputPath("jpg");
        // Only a path ending in a video extension (in any case) gets an mp4 output. All other
        // inputs get jpg.
        if (videoPath.matches("(?i).*\\.(" + FileUtils.VIDEO_EXT + ")")) {
            outputPath = DownloadPathUtils.outputPath("mp4");
        }
        // In this command the value comes before the output path, which is the reverse of the
        // brightness and contrast commands.
        int exeRs = FFmpeg.execute(FilterCommands.saturation(videoPath, saturation + "", outputPath));
        bundle.putInt("exeRs", exeRs);
        return outputPath;

    }

    @Override
    public void initListener() {
        setHasOptionsMenu(true);
        pathText = rootView.findViewById(R.id.path_text);
        seekBar = rootView.findViewById(R.id.seek_bar);
        // The first run uses saturation 10 unless the bar is moved.
        seekBar.setProgress(100);

        // 打开媒体选择器
        SelectionCreator selector = Matisse.from(this).choose(MimeType.ofAll(), false);
        selector.countable(true);
        selector.capture(false);
        selector.maxSelectable(1);
        selector.restrictOrientation(1);
        selector.thumbnailScale(0.85F);
        selector.imageEngine(new GlideEngine());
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
        // No item id is checked, so every menu item opens the page at AppConstants.webUrl.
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
        // This screen shares the brightness layout and depends on its path_text and seek_bar ids.
        return R.layout.fragment_select_brightness_file;
    }
}
