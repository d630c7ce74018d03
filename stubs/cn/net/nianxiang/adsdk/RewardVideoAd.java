// A plain stand-in for the ad SDK (a host service that is not rebuilt): it loads and shows no ads
// and hands control back to the app through the listener.
package cn.net.nianxiang.adsdk;

import android.app.Activity;

/**
 * A video the user watches for a reward. No video is played: show() ends it as watched, so the
 * listener gets onReward and then onAdClose.
 */
public class RewardVideoAd {
    private final RewardVideoListener listener;

    public RewardVideoAd(Activity activity, String slotId, RewardVideoListener listener) {
        this.listener = listener;
    }

    public void show() {
        listener.onReward();
        listener.onAdClose();
    }
}
