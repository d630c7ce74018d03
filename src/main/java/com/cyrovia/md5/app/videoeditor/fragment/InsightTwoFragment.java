/*
 * Merges two picked videos with FFmpeg's insightTwo command. The second video's top-left corner is
 * placed at (0, 0) of the first. A Matisse picker allows up to two videos. onActivityResult keeps
 * the list in videoPaths and closes the screen unless at least two are returned. showFilePath
 * loads both thumbnails with Glide and prints both sizes. It also sets videoPath to the first
 * entry, because the base startProcess probes videoPath. processVideo then reads entries 0 and 1
 * of videoPaths.
 */
package com.cyrovia.md5.app.videoeditor.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.arthenica.mobileffmpeg.FFmpeg;
import com.pellarex.baselib.util.ToastUtils;
import com.cyrovia.md5.util.DownloadPathUtils;
import com.cyrovia.md5.util.FilterCommands;
import com.zhihu.matisse.SelectionCreator;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.engine.impl.GlideEngine;

import com.bumptech.glide.Glide;
import com.cyrovia.md5.R;
import com.cyrovia.md5.app.select.SelectMediaActivity;
import com.zhihu.matisse.MimeType;

import java.util.List;

/**
 * 洞察二  两个视频合并
 * tips:约束条件；视频时长最好一样。坐标以第一个视频左上角为原点，设置的坐标为第二个视频的左上角
 *
 */
public class InsightTwoFragment extends EditorBaseFragment {

    public TextView infoText;
    public ImageView firstImage;
    public ImageView secondImage;

    /**
     * Set from the picker result. Only the first two entries are used, and onActivityResult
     * guarantees there are at least two before showFilePath runs.
     */
    public List<String> videoPaths;

    @Override
    public String processVideo(Bundle bundle) {
        String outputPath = DownloadPathUtils.outputPath();
        // The two zeros are the x and y offsets of the second video, measured from the first
        // video's top-left corner, as the class note describes.
        int exeRs = FFmpeg.execute(FilterCommands.insightTwo(videoPaths.get(0), videoPaths.get(1), 0, 0, outputPath));
        bundle.putInt("exeRs", exeRs);
        return outputPath;
    }

    @Override
    public void initView() {
        super.initView();
        
    }

    @Override
    public void initListener() {
        // super.initListener is not called, so the base single-video picker is never opened and
        // this Matisse picker is used instead.
        setHasOptionsMenu(true);
        pathText = rootView.findViewById(R.id.path_text);
        infoText = rootView.findViewById(R.id.info_text);
        firstImage = rootView.findViewById(R.id.first_image);
        secondImage = rootView.findViewById(R.id.second_image);

        // 打开视频选择器
        SelectionCreator selector = Matisse.from(this).choose(MimeType.ofVideo(), false);
        selector.countable(true);
        selector.capture(false);
        // Up to two items can be chosen. A single selection gets through the picker but is
        // rejected in onActivityResult.
        selector.maxSelectable(2);
        selector.restrictOrientation(1);
        selector.thumbnailScale(0.85F);
        selector.imageEngine(new GlideEngine());
        selector.forResult(requestCode);
    }

    @Override
    public void showFilePath() {
        // Must be set before the button is pressed, because the base startProcess runs its probe
        // command on videoPath.
        videoPath = videoPaths.get(0);
        Glide.with(this).load(videoPath).into(firstImage);
        Glide.with(this).load(videoPaths.get(1)).into(secondImage);
        int[] size = FilterCommands.getVideoSize(videoPath);
        // Shown as width x height, for example 1920x1080, using the same size helper as
        // processing.
        infoText.setText("视频1尺寸:" + size[0] + "x" + size[1]);
        int[] size1 = FilterCommands.getVideoSize(videoPaths.get(1));
        infoText.append("；视频2尺寸:" + size1[0] + "x" + size1[1]);
    }

    /**
     * super is not called, so unlike the base, file existence is never checked.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == this.requestCode
                && resultCode == Activity.RESULT_OK) {
            videoPaths = SelectMediaActivity.obtainList(data);
        }
        // Returning with no list, or with only one video, shows the toast and closes the host
        // activity. This includes a cancelled first pick.
        if (videoPaths == null || videoPaths.size() <= 1) {
            ToastUtils.show("请选择两个视频文件");
            getActivity().finish();
        } else {
            showFilePath();
        }
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_info, menu);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // Every menu item shows this dialog, which restates the duration and coordinate rules for
        // the user.
        new AlertDialog.Builder(getActivity())
                .setTitle("说明")
                .setMessage("两个视频时长最好一样。坐标以第一个视频左上角为原点，设置的坐标为第二个视频的左上角")
                .setPositiveButton("知道了", null)
                .show();
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void initData() {

    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_select_insight2_file;
    }
}
