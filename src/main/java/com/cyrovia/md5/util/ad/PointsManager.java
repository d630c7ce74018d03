package com.cyrovia.md5.util.ad;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;

import com.cyrovia.md5.APP;

import cn.net.nianxiang.adsdk.ExpressAd;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.List;

import com.app.core.util.reward.RewardEvent;

import org.greenrobot.eventbus.EventBus;

import cn.net.nianxiang.adsdk.ExpressAdLoadListener;
import cn.net.nianxiang.adsdk.RewardVideoAd;
import cn.net.nianxiang.adsdk.RewardVideoListener;
import cn.net.nianxiang.adsdk.ad.AdError;

/**
 * Points earned from reward ads, kept where RewardVideoActivity writes them (preferences "award",
 * key "jifen"), and the daily count of reward-ad plays. Also places the banner ads through the ad
 * SDK: the container stays collapsed until an ad loads (the SDK's stand-in serves none).
 */
public class PointsManager {

    public static final String PREFS = "award";
    public static final String KEY_POINTS = "jifen";
    public static final String KEY_WATCH_DAY = "watch_day";
    public static final String KEY_WATCH_COUNT = "watch_count";

    private static SharedPreferences prefs() {
        return APP.context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static int getPoints() {
        return prefs().getInt(KEY_POINTS, 0);
    }

    /** One point is spent; the balance does not go below 0. */
    public static void deductPoint() {
        prefs().edit().putInt(KEY_POINTS, Math.max(0, getPoints() - 1)).commit();
    }

    /** Reward-ad plays today. */
    public static int getWatchCount() {
        SharedPreferences sp = prefs();
        return today().equals(sp.getString(KEY_WATCH_DAY, "")) ? sp.getInt(KEY_WATCH_COUNT, 0) : 0;
    }

    public static void recordWatch() {
        prefs().edit().putString(KEY_WATCH_DAY, today()).putInt(KEY_WATCH_COUNT, getWatchCount() + 1).commit();
    }

    /**
     * Plays a reward video; when it was watched to the end a RewardEvent is posted, and the
     * screen that asked for it credits the reward.
     */
    public void showRewardAd(Activity activity) {
        new RewardVideoAd(activity, "YOUR_REWARD_AD_SLOT_ID", new RewardVideoListener() {
            @Override
            public void onReward() {
                EventBus.getDefault().post(new RewardEvent());
            }

            @Override
            public void onAdClose() {
            }
        }).show();
    }

    public void showBanner(Activity activity, ViewGroup container) {
        showAd(activity, container);
    }

    public void attach(Activity activity, ViewGroup container) {
        showAd(activity, container);
    }

    public void showAd(Activity activity, ViewGroup container) {
        if (container != null) {
            container.removeAllViews();
            container.setVisibility(View.GONE);
            new cn.net.nianxiang.adsdk.ExpressAd(activity, "YOUR_BANNER_AD_SLOT_ID", new ExpressAdLoadListener() {
                @Override
                public void onAdLoaded(List<cn.net.nianxiang.adsdk.ExpressAd> ads) {
                    container.addView(ads.get(0).getAdView());
                    container.setVisibility(View.VISIBLE);
                    ads.get(0).render();
                }

                @Override
                public void onAdError(AdError error) {
                }
            }).load();
        }
    }

    /** Loads the list (express) ads of a screen; the callback receives them. */
    public void loadExpressAd(Activity activity, ExpressAdCallback callback) {
        new ExpressAd(activity, "YOUR_EXPRESS_AD_SLOT_ID", callback).load();
    }

    private static String today() {
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
    }
}
