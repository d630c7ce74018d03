package com.cyrovia.md5.app.vip;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import androidx.appcompat.app.AlertDialog;

import com.cyrovia.md5.APP;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Membership is a purchase and licence check. Its state ("vip" preferences: the membership's end
 * time and type) is written only when the licence server accepts a key; nothing here writes it,
 * so without such an answer isVip() is false. Free users get FREE_USES uses a day of each limited
 * feature (1 = batch MD5, 2 = watermark-free save).
 */
public class VipChecker {

    public static final String PREFS = "vip";
    public static final String KEY_END_TIME = "end_time";
    public static final String KEY_TYPE = "type";
    public static final String TYPE_YEAR = "year";
    public static final String TYPE_FOREVER = "forever";
    public static final int FREE_USES = 3;

    private final SharedPreferences prefs = APP.context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);

    public long getEndTime() {
        return prefs.getLong(KEY_END_TIME, 0L);
    }

    public boolean isVip() {
        return getEndTime() > System.currentTimeMillis();
    }

    /** A membership was granted and its end time has passed. */
    public boolean isExpired() {
        long end = getEndTime();
        return end > 0 && end <= System.currentTimeMillis();
    }

    /** Yearly and lifetime members. */
    public boolean isYearVip() {
        String type = prefs.getString(KEY_TYPE, "");
        return isVip() && (TYPE_YEAR.equals(type) || TYPE_FOREVER.equals(type));
    }

    /** Ads are removed for yearly and lifetime members. */
    public boolean isAdFree() {
        return isYearVip();
    }

    /** The end date as yyyy-MM-dd, or "" when there is no membership. */
    public String getExpireDate() {
        long end = getEndTime();
        return end > 0 ? new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(end)) : "";
    }

    public boolean isLimitReached(int feature) {
        return !isVip() && getUsage(feature) >= FREE_USES;
    }

    public void addUsage(int feature) {
        if (!isVip()) {
            prefs.edit().putString(dayKey(feature), today()).putInt(countKey(feature), getUsage(feature) + 1).apply();
        }
    }

    /** Uses of the feature today. */
    public int getUsage(int feature) {
        return today().equals(prefs.getString(dayKey(feature), "")) ? prefs.getInt(countKey(feature), 0) : 0;
    }

    public void showVipDialog(Activity activity) {
        new AlertDialog.Builder(activity)
                .setTitle("提示")
                .setMessage("免费次数已用完，开通VIP会员不限次数")
                .setPositiveButton("开通会员", (dialog, which) -> activity.startActivity(
                        new Intent().setClassName(activity, "com.cyrovia.md5.app.buyvip.BuyVipActivity")))
                .setNegativeButton("取消", null)
                .show();
    }

    private static String dayKey(int feature) {
        return "use_day_" + feature;
    }

    private static String countKey(int feature) {
        return "use_count_" + feature;
    }

    private static String today() {
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
    }
}
