// A plain stand-in for the ad SDK (a host service that is not rebuilt): it loads and shows no ads
// and hands control back to the app through the listener.
package cn.net.nianxiang.adsdk;

import cn.net.nianxiang.adsdk.ad.AdError;

/** Callbacks of an AdLoader (a full-screen video ad). */
public interface AdListener {
    void onAdLoaded();

    void onAdShow();

    void onAdClicked();

    void onVideoComplete();

    void onSkippedVideo();

    void onAdClose();

    void onAdError(AdError error);
}
