// A plain stand-in for Bugly's upgrade module (com.tencent.bugly:crashreport_upgrade): the served copy
// reaches Tencent's servers as soon as it starts and fails here without its crash-report core. The
// app's own update check is the config's version info (mine tab); this only keeps the settings.
package com.tencent.bugly.beta;

import android.content.Context;

/** The upgrade settings HomeActivity sets, its init and its check; no upgrade server answers. */
public class Beta {
    public static boolean autoDownloadOnWifi;
    public static boolean enableNotification;
    public static long initDelay;
    public static int upgradeDialogLayoutId;
    public static String strUpgradeDialogInstallBtn;

    /** Nothing to set up without the upgrade server. */
    public static synchronized void init(Context appContext, boolean debug) {
    }

    /** Nothing to check against: no upgrade is ever found. */
    public static void checkUpgrade(boolean isManual, boolean isSilence) {
    }
}
