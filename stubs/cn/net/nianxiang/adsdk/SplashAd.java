// A plain stand-in for the ad SDK (a host service that is not rebuilt): it loads and shows no ads
// and hands control back to the app through the listener.
package cn.net.nianxiang.adsdk;

import android.app.Activity;
import android.view.ViewGroup;

import cn.net.nianxiang.adsdk.ad.AdError;

/**
 * A full-screen ad shown in a container while the app starts. No ad is served: load() reports an
 * error and show() closes at once, so the caller goes on.
 */
public class SplashAd {
    private final SplashAdListener listener;

    public SplashAd(Activity activity, ViewGroup container, String slotId, SplashAdListener listener) {
        this.listener = listener;
    }

    public void load() {
        listener.onAdError(new AdError("no ad"));
    }

    public void show() {
        listener.onAdClosed();
    }
}
