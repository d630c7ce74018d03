// A plain stand-in for the ad SDK (a host service that is not rebuilt): it loads and shows no ads
// and hands control back to the app through the listener.
package cn.net.nianxiang.adsdk;

import android.content.Context;

/** The SDK's start-up call: nothing to set up here, it only remembers that it was called. */
public final class AdSdk {
    private static volatile boolean initialized;

    private AdSdk() {
    }

    public static void init(Context context, String appId, boolean debug) {
        initialized = true;
    }

    public static boolean isInitialized() {
        return initialized;
    }
}
