// A plain stand-in for the ad SDK (a host service that is not rebuilt): it loads and shows no ads
// and hands control back to the app through the listener.
package cn.net.nianxiang.adsdk;

import java.util.List;

import cn.net.nianxiang.adsdk.ad.AdError;

/** Callbacks of ExpressAd.load. */
public interface ExpressAdLoadListener {
    void onAdLoaded(List<ExpressAd> ads);

    void onAdError(AdError error);
}
