package com.pellarex.baselib.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.app.ActivityOptionsCompat;

import com.cyrovia.md5.APP;

public class ToastUtils {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    /**
     * 短提示，用应用的context
     */
    public static void show(String msg) {
        show(APP.context, msg);
    }

    public static void show(Context context, String msg) {
        toast(context, msg, Toast.LENGTH_SHORT);
    }

    /**
     * 长提示
     */
    public static void showLong(String msg) {
        toast(APP.context, msg, Toast.LENGTH_LONG);
    }

    /**
     * An empty message or a missing context shows nothing. Off the main thread the toast is
     * posted to it, so workers and services may call this too.
     */
    private static void toast(Context context, String msg, int duration) {
        if (context == null || TextUtils.isEmpty(msg)) {
            return;
        }
        final Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(appContext, msg, duration).show();
        } else {
            MAIN.post(() -> Toast.makeText(appContext, msg, duration).show());
        }
    }

    /**
     * 从点击的view放大打开页面
     */
    public static void startActivityWithTransition(Activity activity, View view, Class<?> cls) {
        startActivityWithTransition(activity, view, new Intent(activity, cls));
    }

    public static void startActivityWithTransition(Activity activity, View view, Intent intent) {
        if (view == null) {
            activity.startActivity(intent);
            return;
        }
        ActivityOptionsCompat options = ActivityOptionsCompat.makeScaleUpAnimation(view,
                view.getWidth() / 2, view.getHeight() / 2, 0, 0);
        ActivityCompat.startActivity(activity, intent, options.toBundle());
    }

    public static void startActivityForResult(Activity activity, View view, Intent intent, int requestCode) {
        if (view == null) {
            activity.startActivityForResult(intent, requestCode);
            return;
        }
        ActivityOptionsCompat options = ActivityOptionsCompat.makeScaleUpAnimation(view,
                view.getWidth() / 2, view.getHeight() / 2, 0, 0);
        ActivityCompat.startActivityForResult(activity, intent, requestCode, options.toBundle());
    }
}
