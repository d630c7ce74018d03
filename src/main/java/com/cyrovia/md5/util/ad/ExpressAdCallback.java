package com.cyrovia.md5.util.ad;

import java.util.List;

import cn.net.nianxiang.adsdk.ExpressAd;
import cn.net.nianxiang.adsdk.ExpressAdLoadListener;
import cn.net.nianxiang.adsdk.ad.AdError;

/**
 * What PointsManager.loadExpressAd hands the list ads to; screens override onAdLoaded to place
 * them. An ad that fails to load changes nothing.
 */
public class ExpressAdCallback implements ExpressAdLoadListener {

    @Override
    public void onAdLoaded(List<ExpressAd> ads) {
    }

    @Override
    public void onAdError(AdError error) {
    }
}
