// A plain stand-in for the ad SDK (a host service that is not rebuilt): it loads and shows no ads
// and hands control back to the app through the listener.
package cn.net.nianxiang.adsdk.ad;

/** Why an ad did not load or show. */
public class AdError {
    public final String message;

    public AdError(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return message;
    }
}
