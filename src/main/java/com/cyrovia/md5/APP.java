package com.cyrovia.md5;

import android.app.Application;
import android.content.Context;

import com.pellarex.baselib.util.ActivityStack;
import com.pellarex.baselib.util.ServiceUtils;
import com.umeng.commonsdk.UMConfigure;

/**
 * The Application. Holds the application context for code that has no Activity at hand, and
 * whether this build is the Huawei store channel (the UMENG_CHANNEL meta-data), set here before
 * SplashActivity reads it. It registers ActivityStack for the activity lifecycle and pre-initialises
 * Umeng with the channel (Umeng's init itself waits for the user's consent: HomeActivity).
 */
public class APP extends Application {

    public static Context context;

    public static boolean isHuawei;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        String channel = ServiceUtils.getMetaData(this, "UMENG_CHANNEL");
        isHuawei = "huawei".equalsIgnoreCase(channel);
        ActivityStack.getInstance();
        UMConfigure.preInit(this, null, channel);
    }
}
