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

/**
 * Points earned from reward ads, kept where RewardVideoActivity writes them (preferences "award",
 * key "jifen"), and the daily count of reward-ad plays. Also places the banner ads; no ad host
 * serves them here, so a container is left empty and collapsed.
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
