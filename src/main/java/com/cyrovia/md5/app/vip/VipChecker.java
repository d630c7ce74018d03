package com.cyrovia.md5.app.vip;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import androidx.appcompat.app.AlertDialog;

import com.cyrovia.md5.APP;
import com.cyrovia.md5.app.buyvip.BuyVipActivity;
import com.cyrovia.md5.app.buyvip.InviteActivity;

import common.app.main.module.vip.KeyParser;
import common.app.main.util.RepoHelper;
import common.lib.base.util.DeviceUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Scanner;

/**
 * Membership is a purchase and licence check. Its state ("vip" preferences: the membership's end
 * time and type) is written by setVip, which BuyVipActivity calls only when the licence server
 * accepts a key, so without such an answer isVip() is false. Free users get FREE_USES uses a day
 * of each limited feature (1 = batch MD5, 2 = watermark-free save).
 */
public class VipChecker {

    public static final String PREFS = "vip";
    public static final String KEY_END_TIME = "end_time";
    public static final String KEY_TYPE = "type";
    public static final String TYPE_YEAR = "year";
    public static final String TYPE_FOREVER = "forever";
    public static final int FREE_USES = 3;
    private static final long MONTH = 31 * 24 * 60 * 60 * 1000L;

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

    /**
     * The free uses are spent: buy a membership or invite friends (the buttons of
     * HomeFragment.showVipDialog, with the limit's message).
     */
    public void showVipDialog(Activity activity) {
        new AlertDialog.Builder(activity)
                .setTitle("提示")
                .setMessage("免费次数已用完，开通VIP会员不限次数")
                .setPositiveButton("购买", (dialog, which) -> {
                    Intent intent = new Intent(activity, BuyVipActivity.class);
                    intent.putExtra("title", "购买会员");
                    activity.startActivity(intent);
                })
                .setNegativeButton("取消", null)
                .setNeutralButton("邀请好友", (dialog, which) ->
                        activity.startActivity(new Intent(activity, InviteActivity.class)))
                .show();
    }

    /**
     * Stores the membership the licence server granted for the key (vip true), or removes it.
     * The end time is the key's (field 3), or for an old "months-code" key that many 31-day
     * months from now; over 20 years is a lifetime membership, 11.5 months or more a yearly one.
     */
    public void setVip(boolean vip, String key) {
        if (!vip) {
            prefs.edit().remove(KEY_END_TIME).remove(KEY_TYPE).commit();
            return;
        }
        String[] fields = KeyParser.split(key);
        long now = System.currentTimeMillis();
        long end = fields.length == 2 ? now + Long.parseLong(fields[0]) * MONTH : Long.parseLong(fields[2]);
        String type = end - now > 240 * MONTH ? TYPE_FOREVER : end - now >= 23 * MONTH / 2 ? TYPE_YEAR : "month";
        prefs.edit().putLong(KEY_END_TIME, end).putString(KEY_TYPE, type).commit();
    }

    /**
     * The key's record in the repository (data/<encoded key>: the device id, then
     * "proxy_channel:<channel>;<start>-<end>"): 0 valid for this device, 1 expired, 2 taken by
     * another device or unreadable, 3 not registered yet.
     */
    public int checkStatus(RepoHelper repo, String encodeKey) {
        File file = new File(repo.getDirectoryPath(), "data/" + encodeKey);
        if (!file.isFile()) {
            return 3;
        }
        try (Scanner scanner = new Scanner(file)) {
            String device = scanner.nextLine().trim();
            String period = scanner.nextLine();
            long end = Long.parseLong(period.substring(period.lastIndexOf('-') + 1).trim());
            if (!device.equals(DeviceUtils.getDeviceId(APP.context))) {
                return 2;
            }
            return end > System.currentTimeMillis() ? 0 : 1;
        } catch (Exception e) {
            return 2;
        }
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
