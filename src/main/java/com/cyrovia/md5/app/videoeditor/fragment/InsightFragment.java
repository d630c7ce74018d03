/*
 * Runs the FFmpeg "insight" command on one picked video, using the video's measured width and
 * height. It keeps the base video picker and the base button wiring through super calls. It adds
 * an options menu that opens a web page and a second button that starts VideoEditorFrameActivity
 * for a two-video variant. processVideo stores the FFmpeg return code under "exeRs" and returns
 * the output path for the base startProcess.
 */
package com.cyrovia.md5.app.videoeditor.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.NonNull;

import com.arthenica.mobileffmpeg.FFmpeg;
import com.pellarex.baselib.util.ToastUtils;
import com.cyrovia.md5.util.DownloadPathUtils;
import com.cyrovia.md5.util.FilterCommands;

import com.cyrovia.md5.R;
import com.cyrovia.md5.WebviewActivity;
import com.cyrovia.md5.app.videoeditor.DemoInfo;
import com.cyrovia.md5.app.videoeditor.VideoEditorFrameActivity;

/**
 * 洞察
 */
public class InsightFragment extends EditorBaseFragment {


    @Override
    public String processVideo(Bundle bundle) {
        // The size is measured when processing starts. Index 0 is the width and index 1 is the
        // height.
        int[] wh = FilterCommands.getVideoSize(videoPath);
        int width = wh[0];
        int height = wh[1];
        // This is the no-argument form, so the output name and extension come from
        // DownloadPathUtils.
        String outputPath = DownloadPathUtils.outputPath();
        int exeRs = FFmpeg.execute(FilterCommands.insight(videoPath, outputPath, width, height));
        bundle.putInt("exeRs", exeRs);
        return outputPath;
    }


    @Override
    public void initView() {
        super.initView();

        // Unlike the base button lookup, there is no null check here, so the layout must contain
        // twoButton.
        View viewById = rootView.findViewById(R.id.twoButton);
        viewById.setOnClickListener(v -> {
            Intent intent = new Intent(getActivity(), VideoEditorFrameActivity.class);
            // The target activity receives a DemoInfo under the "info" key.
            intent.putExtra("info", new DemoInfo(R.string.hint_insight2, R.string.hint_insight2, true, false));
            startActivity(intent);
            // The toast appears right after the launch request. It asks the user to choose two
            // videos on the next screen.
            ToastUtils.show("选择两个视频");
        });

    }

    @Override
    public void initListener() {
        super.initListener();
        // super.initListener has already bound pathText and started the video picker before the
        // menu is enabled.
        setHasOptionsMenu(true);
    }

    @Override
    public void showFilePath() {
        pathText.setText("文件路径:\n" + videoPath);
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_webview_b, menu);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        Intent intent = new Intent(getActivity(), WebviewActivity.class);
        intent.putExtra("title", "效果图");
        // This screen uses its own fixed page rather than AppConstants.webUrl, and every menu item
        // opens it.
        intent.putExtra("url", "https://blog.example/p/insight");
        startActivity(intent);
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void initData() {

    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_file_select_insight;
    }
}
