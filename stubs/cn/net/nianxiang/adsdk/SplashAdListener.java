// A plain stand-in for the ad SDK (a host service that is not rebuilt): it loads and shows no ads
// and hands control back to the app through the listener.
package cn.net.nianxiang.adsdk;

import cn.net.nianxiang.adsdk.ad.AdError;

/** Callbacks of a SplashAd. */
public interface SplashAdListener {
    void onAdLoaded();

    void onAdShow();

    void onAdExposure(int exposure);

    void onAdClicked();

    void onAdSkip();

    void onAdClosed();

    void onAdError(AdError error);
}
