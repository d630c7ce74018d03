// A plain stand-in for the ad SDK (a host service that is not rebuilt): it loads and shows no ads
// and hands control back to the app through the listener.
package cn.net.nianxiang.adsdk;

import android.app.Activity;
import android.view.View;

import cn.net.nianxiang.adsdk.ad.AdError;

/**
 * A native ad placed in a list row. No ad is served: load() tells the listener it failed, the ad
 * view is an empty view that takes no space, and render() draws nothing.
 */
public class ExpressAd {
    private final Activity activity;
    private final ExpressAdLoadListener listener;
    private View adView;

    public ExpressAd(Activity activity, String slotId, ExpressAdLoadListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public void load() {
        listener.onAdError(new AdError("no ad"));
    }

    public View getAdView() {
        if (adView == null) {
            adView = new View(activity);
            adView.setVisibility(View.GONE);
        }
        return adView;
    }

    public void render() {
    }
}
