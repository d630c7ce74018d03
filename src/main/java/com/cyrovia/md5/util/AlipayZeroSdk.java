package com.cyrovia.md5.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.pellarex.baselib.util.ToastUtils;

/**
 * Tips to the author through the Alipay app: opens its transfer page on the author's payment code.
 */
public class AlipayZeroSdk {
    private static final String ALIPAY_PACKAGE = "com.eg.android.AlipayGphone";
    private static final String INTENT_URL = "alipayqr://platformapi/startapp?saId=10000007&qrcode=https%3A%2F%2Fqr.alipay.com%2F";

    public static boolean hasInstalledAlipayClient(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(ALIPAY_PACKAGE, 0) != null;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean startAlipayClient(Activity activity, String payCode) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(INTENT_URL + payCode)));
            return true;
        } catch (Exception e) {
            ToastUtils.show("无法打开支付宝");
            return false;
        }
    }
}
