/*
 * Shows reward ads and pays out on each RewardEvent from the event bus. handleIntent reads the
 * title and optional video URL, initView finds the points label, and initData loads the stored
 * points and opens an ad at once, with the refreshGame button opening another. With a video URL
 * the reward plays that video and counts a watch; without one it adds a point.
 */
package com.cyrovia.md5.app.hxad;

import android.content.Intent;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pellarex.baselib.mvp.FragmentPresenter;
import com.pellarex.baselib.util.ToastUtils;
import com.cyrovia.md5.util.ad.PointsManager;
import com.app.core.util.reward.RewardEvent;
import com.cyrovia.player.VideoPlayer2;

import com.pellarex.baselib.base.BaseMvpActivity;
import com.cyrovia.md5.APP;
import com.cyrovia.md5.R;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class RewardVideoActivity extends BaseMvpActivity {

    public String title;
    public String videoUrl;

    @Override
    public void initListener() {
        findViewById(R.id.refreshGame).setOnClickListener(v -> new PointsManager().showRewardAd(this));
    }

    @Override
    public FragmentPresenter createPresenter() {
        return null;
    }
    @Override
    public void initView() {
        initTitle("激励视频");
        pointsText = findViewById(R.id.points);
        ViewGroup container = findViewById(R.id.hanxin_splash_container);
        if (!TextUtils.isEmpty(videoUrl)){
            // Shows two minus the recorded watch count, so one recorded watch shows 1.
            int watched=PointsManager.getWatchCount();
            ToastUtils.show("剩余观看次数："+(2-watched));
        }
    }

    @Override
    public void handleIntent(Intent intent) {
        title = getIntent().getStringExtra("title");
        videoUrl = getIntent().getStringExtra("videoUrl");
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void award(RewardEvent re) {
        // A video URL turns the reward into playback: grantReward starts the player and finishes
        // this screen, and the watch is recorded after that call.
        if (!TextUtils.isEmpty(videoUrl)) {
            grantReward();
            PointsManager.recordWatch();
            return;
        }
        addPoint();
    }

    public TextView pointsText;
    public int points;

    @Override
    public void initData() {
        refreshPoints();
        new PointsManager().showRewardAd(this);
    }

    @Override
    public boolean isEventBusEnabled() {
        return true;
    }

    public final void addPoint() {
        try {
            points++;
            // commit writes the new total synchronously to the award preferences under the jifen
            // key before the label updates.
            getSharedPreferences("award", MODE_PRIVATE).edit().putInt("jifen", points).commit();
            pointsText.setText("当前积分：" + points);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_reward_video;
    }

    public final void grantReward() {
        VideoPlayer2.play(APP.context, "" + title, videoUrl);
        finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Loads the stored total into points, so later addPoint calls count up from it rather than
     * from zero.
     */
    public final void refreshPoints() {
        points = PointsManager.getPoints();
        pointsText.setText("当前积分：" + points);
    }

}
