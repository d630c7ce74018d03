/*
 * Extends the shared player screen with an ad gate, casting, downloading and sharing. onCreate
 * reads a play counter from this activity's private preferences and an isNextSkipAd flag from
 * SpUtil, may load and show an ad whose closing outcomes reopen this screen through restartSelf,
 * then increments the counter. Cast, download and share events from the player arrive through
 * EventBus on the main thread while the activity is registered, from onCreate until onDestroy.
 * playerStateChanged either switches to the second URL or sets isNextSkipAd, and state 2 clears
 * it, so the ad check in the next onCreate depends on how the previous playback went.
 */
package com.cyrovia.md5.app.video;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import cn.net.nianxiang.adsdk.AdListener;
import cn.net.nianxiang.adsdk.AdLoader;

import com.pellarex.baselib.util.NetworkUtils;
import com.pellarex.baselib.util.SpUtil;
import com.pellarex.baselib.util.ToastUtils;
import com.cyrovia.md5.util.ActivityUtil;
import com.cyrovia.md5.util.AppConstants;
import com.cyrovia.md5.util.ProgressDialogUtil;
import com.cyrovia.md5.util.RetrofitSingleton;
import com.cyrovia.md5.util.Utils;
import com.cyrovia.md5.app.vip.VipChecker;
import com.cyrovia.player.event.CastEvent;
import com.cyrovia.player.event.DownloadEvent;
import com.cyrovia.player.event.ShareEvent;
import com.dlna.cast.bean.CastInfo;
import com.dlna.cast.manager.DlnaManager;

import cn.net.nianxiang.adsdk.ad.AdError;

import com.cyrovia.md5.R;
import com.cyrovia.md5.app.buyvip.BuyVipActivity;
import com.cyrovia.md5.app.dlna.MediaPlayActivity;
import com.cyrovia.md5.app.m3u8.HttpDownActivity;
import com.cyrovia.md5.app.m3u8.M3U8Activity;
import com.cyrovia.player.PlayerActivity;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import okhttp3.HttpUrl;

import java.net.HttpURLConnection;
import java.net.URL;

import org.greenrobot.eventbus.ThreadMode;

public class VideoActivity extends PlayerActivity {
    /**
     * Wall-clock millis of the last handled -4/-3/-1 state; playerStateChanged drops repeats that
     * arrive within 50 ms of it.
     */
    public long lastClickTime;
    /**
     * Kept as a field so the listener's onAdLoaded can call show() on this same loader; it is
     * assigned only when the ad gate in onCreate passes and stays null otherwise.
     */
    public AdLoader adLoader;
    /**
     * Subscription of the latest Content-Type probe started in down(); each new probe overwrites
     * it, and onDestroy disposes it so no result is delivered to a destroyed screen.
     */
    public Disposable disposable;

    /**
     * Every ad outcome except show and click ends here. FLAG_ACTIVITY_CLEAR_TOP brings this singleTop
     * screen back over the ad; if it was gone, a new one opens the same video from the extras.
     */
    public final void restartSelf() {
        Intent intent = new Intent(this, VideoActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        // The URL list travels with the restart so the reopened screen can still fall back to
        // urls.get(1) in playerStateChanged.
        intent.putStringArrayListExtra("urls", urls);
        startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registered before the ad logic so player events reach the @Subscribe methods below;
        // onDestroy unregisters.
        EventBus.getDefault().register(this);

        int playCount = getPreferences(MODE_PRIVATE).getInt("playCount", 0);
        boolean isNextSkipAd = (boolean) SpUtil.get("isNextSkipAd", false);

        // The ad runs only when all three hold: not a VIP, playCount above 17, and no skip flag
        // from the previous playback. The Nth open reads N-1, so the 18th open reads 17 and gets
        // no ad, while the 19th reads 18 and requests one.
        if (!new VipChecker().isVip() && playCount > 17 && !isNextSkipAd) {
            ToastUtils.show("会员免广告。非会员 过几秒可以跳过");

            adLoader = new AdLoader(VideoActivity.this, AppConstants.VIDEO_AD_ID, 2, false, new AdListener() {
                @Override
                public void onAdLoaded() {
                    Log.d("VideoActivity", "onAdLoaded() called");

                    // Shows the ad as soon as it has loaded; nothing else calls show().
                    adLoader.show();
                }

                @Override
                public void onAdShow() {
                    Log.d("VideoActivity", "onAdShow() called");
                }

                @Override
                public void onAdError(AdError error) {

                    // A load error returns to this screen the same way as close, completion and
                    // skip do.
                    restartSelf();
                }

                @Override
                public void onAdClose() {
                    restartSelf();
                }

                @Override
                public void onVideoComplete() {
                    restartSelf();
                }

                @Override
                public void onAdClicked() {
                    Log.d("VideoActivity", "onAdClicked() called");
                }

                @Override
                public void onSkippedVideo() {
                    restartSelf();
                }
            });
            adLoader.load();
        }
        // The counter is incremented whether or not an ad was requested or shown.
        SharedPreferences.Editor editor = getPreferences(MODE_PRIVATE).edit();
        // The pre-increment stores playCount + 1, and commit() writes it synchronously.
        editor.putInt("playCount", ++playCount).commit();
        // Despite its id, this button's handler copies the title and URL for yearly VIPs instead
        // of playing.
        findViewById(R.id.play_btn).setOnClickListener(this::onPlayButtonClick);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        if (disposable != null) {
            disposable.dispose();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void cast(CastEvent event) {
        // Casting is refused when not on Wi-Fi; otherwise the event URL goes to DlnaManager and
        // the media control screen opens.
        boolean wifiConnected = NetworkUtils.isWifiConnected(this);
        if (!wifiConnected) {
            ToastUtils.show("非wifi环境，无法投屏到电视");
            return;
        }

        String castUrl = event.url;
        // Only the title, used twice, and the URL are filled in; the other fields are empty
        // strings and 0.
        CastInfo castInfo = new CastInfo(event.title, "", event.title, 0L, "", "", castUrl);
        DlnaManager.getInstance().cast(castInfo);

        MediaPlayActivity.startSelf(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void down(DownloadEvent event) {
        // Any link not starting with http, such as a local path, stops here; https links also pass
        // this test.
        if (!event.link.startsWith("http")) {
            ToastUtils.show("本地文件无需下载，手机中查看");
            return;
        }

        if (new VipChecker().isVip()) {
            String link = event.link;
            if (ActivityUtil.isM3u8(link)) {
                startM3u8Activity(event.title, link);
            } else if (link.contains("mp4")) {
                startHttpDownActivity(event.title, link);
            } else {
                // 通过 Content-Type 判断是否为 m3u8 地址
                Observable.just(link)
                        .map(target -> {
                            HttpURLConnection conn = null;
                            try {
                                // The link is passed through RetrofitSingleton.redirect first, so
                                // the Content-Type checked belongs to the URL that call returns.
                                // HttpUrl.get throws on a malformed link, which the catch turns
                                // into false.
                                conn = (HttpURLConnection) RetrofitSingleton.redirect(HttpUrl.get(target)).url().openConnection();
                                conn.setConnectTimeout(18000);
                                conn.connect();
                                // Any Content-Type containing mpegurl in any case counts as a
                                // playlist, for example application/vnd.apple.mpegurl or
                                // audio/x-mpegURL. A null type throws inside the try and ends as
                                // false.
                                if (conn.getContentType().toLowerCase().matches(".*mpegurl.*")) {
                                    return true;
                                } else {
                                    conn.disconnect();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            } finally {
                                if (conn != null) {
                                    conn.disconnect();
                                }
                            }

                            // Reached on a non-playlist type or any exception, so a failed probe
                            // falls back to the plain HTTP download screen.
                            return false;
                        })
                        .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                        .doOnSubscribe(disposable -> {
                            // The progress dialog appears when the probe subscribes, and the
                            // completion callback dismisses it.
                            this.disposable = disposable;
                            ProgressDialogUtil.showDialog(VideoActivity.this, "检测中...");
                        })
                        .subscribe(isM3u8 -> {
                            // Runs on the main thread because of observeOn, so starting an
                            // activity here is allowed.
                            if (isM3u8) {
                                startM3u8Activity(event.title, link);
                            } else {
                                startHttpDownActivity(event.title, link);
                            }
                        }, error -> {
                            error.printStackTrace();
                        }, () -> {
                            ProgressDialogUtil.dismiss();
                        });
            }
        } else {
            showVipDialog(this, false);
        }
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void share(ShareEvent event) {
        String title = event.title;
        // Shares plain text that names the app and the event title, with AppConstants.SHARE_URL
        // appended.
        Utils.callSysShare(this, "选择", "" + getResources().getString(R.string.app_name), "下载视频MD，观看" + title + "," + AppConstants.SHARE_URL,"text/plain" , null);
    }

    @Override
    public void playerStateChanged(int playbackState) {
        switch (playbackState) {
            case -4:
            case -3:
            case -1:
                // Repeated callbacks within 50 ms of the last handled one are ignored, so a burst
                // of these states is acted on once.
                if (System.currentTimeMillis() - lastClickTime < 50) {
                    return;
                }
                lastClickTime = System.currentTimeMillis();
                // Falls back at most once: the switch happens only while the player is still on
                // urls.get(0). On the second URL, or with a single URL, the skip flag is set
                // instead.
                if (urls != null && urls.size() > 1 && player.getUrl().equals(urls.get(0))) {
                    // 切换到第二个播放地址
                    url = urls.get(1);
                    player.setUrl(url);

                    // 50 * 5 = 250 ms after switching, the retry view is clicked.
                    player.postDelayed(() -> {
                        findViewById(R.id.retry).performClick();
                    }, 50 * 5);
                } else {
                    // 设置一个标志 后面开始会直接播放
                    SpUtil.put("isNextSkipAd", true);
                }
                break;
            case -2:
                ToastUtils.show("请检查你的网络");
                break;
            case 2:
                // Clearing the flag means the next onCreate applies the ad check again.
                SpUtil.put("isNextSkipAd", false);
                break;
        }
    }

    public final void onPlayButtonClick(View view) {
        // Only yearly VIPs may copy; everyone else sees the yearly variant of the purchase dialog.
        if (new VipChecker().isYearVip()) {
            String link = title + " " + url;
            ActivityUtil.copyText(link);
        } else {
            showVipDialog(VideoActivity.this, true);
        }
    }

    /**
     * 开启下载页面
     */
    public final void startM3u8Activity(String title, String link) {
        Intent intent = new Intent(this, M3U8Activity.class);
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putString("link", link);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * 开启下载页面
     */
    public final void startHttpDownActivity(String title, String link) {
        // Uses the same extras layout as startM3u8Activity, so both download screens receive title
        // and link under the same keys.
        Intent intent = new Intent(this, HttpDownActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putString("link", link);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * isYearMember only chooses the message; both variants open BuyVipActivity on confirm, and
     * cancel just closes the dialog.
     */
    public final void showVipDialog(FragmentActivity activity, boolean isYearMember) {
        String message;
        if(!isYearMember){
            message = "此功能需要是会员，是否去购买会员？";
        } else {
            message = "此功能需要年度会员，是否去购买年会员？";
        }
        new AlertDialog.Builder(activity).setTitle("提示").setMessage(message).setPositiveButton("去购买", (dialog, which) -> {
            activity.startActivity(new Intent(activity, BuyVipActivity.class));
        }).setNegativeButton("取消", null).show();
    }

}
