/*
 * Shows a grid of rows × columns VideoView cells, each taking an equal share of the screen and
 * playing the same local video at once. initView builds the list, one shared prepared listener and
 * a BaseQuickAdapter whose convert sizes each cell and starts playback. The other lifecycle hooks
 * are empty, and no presenter is created.
 */
package com.cyrovia.md5.record;

import android.content.Intent;
import android.media.MediaPlayer;
import android.view.ViewGroup;
import android.widget.VideoView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pellarex.baselib.mvp.FragmentPresenter;
import com.pellarex.baselib.util.DensityUtil;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.pellarex.baselib.base.BaseMvpActivity;
import com.cyrovia.md5.APP;
import com.cyrovia.md5.R;

import java.util.LinkedList;
import java.util.List;

public class SameVideoGridActivity extends BaseMvpActivity {

    /**
     * rows and columns together set both the item count and each cell's size. With 2 and 2 there
     * are 4 cells.
     */
    public int rows = 2;
    public int columns = 2;

    /**
     * Falls back to the application context when the activity's cannot tell.
     */
    public int getScreenH() {
        try {
            return DensityUtil.getScreenHeight(SameVideoGridActivity.this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return DensityUtil.getScreenHeight(APP.context);
    }

    @Override
    public void initView() {
        final RecyclerView recyclerView = findViewById(R.id.recycler_view);
        // The span count is columns, so each row holds exactly that many cells.
        recyclerView.setLayoutManager(new GridLayoutManager(SameVideoGridActivity.this, columns, GridLayoutManager.VERTICAL, false));
        List<String> lists = new LinkedList<>();
        // One entry per cell: rows * columns paths, all naming the same file.
        for (int i = 0; i < rows * columns; i++) {
            lists.add("/sdcard/QQBrowser/视频/QQ邮箱(2).mp4");
        }

        // A single listener instance is shared by every cell. On prepare it switches scaling to
        // fit-with-cropping, so the video fills the cell instead of leaving bars.
        MediaPlayer.OnPreparedListener onPreparedListener = new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                mediaPlayer.setVideoScalingMode(MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING);
            }
        };
        // The height is read once before binding, while the width is read again on every bind.
        int screenH = getScreenH();
        BaseQuickAdapter<String, BaseViewHolder> adapter = new BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_same_video_grid, lists) {

            @Override
            public void convert(BaseViewHolder helper, String item) {
                ViewGroup.LayoutParams layoutParams = helper.itemView.getLayoutParams();
                // Integer division: a 1920-pixel screen with 2 rows gives 960-pixel cells, and any
                // remainder is dropped.
                layoutParams.height = screenH / rows;
                layoutParams.width = DensityUtil.getScreenWidth(APP.context) / columns;

                helper.itemView.setLayoutParams(layoutParams);
                VideoView videoView = (VideoView) helper.getView(R.id.video_view);
                videoView.setOnPreparedListener(onPreparedListener);
                // Each bind sets the path and starts playback, so a recycled cell restarts its
                // video.
                videoView.setVideoPath(item);
                videoView.start();
            }
        };

        recyclerView.setAdapter(adapter);
    }

    @Override
    public void initData() {

    }

    @Override
    public void initListener() {

    }

    @Override
    public void handleIntent(Intent intent) {

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_same_video_grid;
    }

    @Override
    public FragmentPresenter createPresenter() {
        return null;
    }
}
