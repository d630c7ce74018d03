// A plain stand-in for the ad SDK (a host service that is not rebuilt): it loads and shows no ads
// and hands control back to the app through the listener.
package cn.net.nianxiang.adsdk;

import android.app.Activity;

import cn.net.nianxiang.adsdk.ad.AdError;

/**
 * A full-screen video ad shown before playback. No ad is served: load() reports an error and
 * show() closes at once, so the caller goes on. The mode and flag are taken as passed and unused.
 */
public class AdLoader {
    private final AdListener listener;

    public AdLoader(Activity activity, String slotId, int mode, boolean flag, AdListener listener) {
        this.listener = listener;
    }

    public void load() {
        listener.onAdError(new AdError("no ad"));
    }

    public void show() {
        listener.onAdClose();
    }
}
