package com.cyrovia.md5;

import android.app.Application;
import android.content.Context;

import com.pellarex.baselib.util.ServiceUtils;

/**
 * The Application. Holds the application context for code that has no Activity at hand, and
 * whether this build is the Huawei store channel (the UMENG_CHANNEL meta-data, read as
 * SplashActivity and HomeActivity read it).
 */
public class APP extends Application {

    public static Context context;

    public static boolean isHuawei;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        isHuawei = "huawei".equalsIgnoreCase(ServiceUtils.getMetaData(this, "UMENG_CHANNEL"));
    }
}
