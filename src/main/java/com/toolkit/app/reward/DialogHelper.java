package com.toolkit.app.reward;

import android.app.Activity;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;

import com.cyrovia.md5.app.vip.VipChecker;

/**
 * The offer to support the app shown from the MD5 screens: membership (VIP) removes the daily
 * limits and the ads.
 */
public class DialogHelper {

    public void show(Activity activity) {
        new AlertDialog.Builder(activity)
                .setTitle("支持我们")
                .setMessage(new VipChecker().isVip() ? "您已是会员，感谢支持" : "开通会员可不限次数使用并去除广告")
                .setPositiveButton("开通会员", (dialog, which) -> openVip(activity))
                .setNegativeButton("取消", null)
                .show();
    }

    /** Adds the membership offer to a result dialog, for users who are not members. */
    public void decorate(AlertDialog.Builder builder, Activity activity) {
        if (!new VipChecker().isVip()) {
            builder.setNeutralButton("开通会员", (dialog, which) -> openVip(activity));
        }
    }

    private static void openVip(Activity activity) {
        activity.startActivity(new Intent().setClassName(activity, "com.cyrovia.md5.app.buyvip.BuyVipActivity"));
    }
}
