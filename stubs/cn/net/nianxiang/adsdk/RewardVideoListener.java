// A plain stand-in for the ad SDK (a host service that is not rebuilt): it loads and shows no ads
// and hands control back to the app through the listener.
package cn.net.nianxiang.adsdk;

/** Callbacks of a RewardVideoAd. */
public interface RewardVideoListener {
    /** The video was watched to the end: the user earns the reward. */
    void onReward();

    void onAdClose();
}
