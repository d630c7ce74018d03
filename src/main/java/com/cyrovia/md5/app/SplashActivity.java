/*
 * Decides how to leave the start screen. On first launch it needs a network: it fetches the remote
 * config, then stores isFirst=false and goes home. Later launches with VipChecker reporting VIP
 * refresh the config on a background thread and go home after 700 ms; others refresh it too and
 * either go straight home (APP.isHuawei set and channel not allowed) or load a splash ad whose
 * close, skip or error leads home. navigateHome runs FileTool.prepare, then opens HomeActivity
 * unless an ad click is pending.
 */
package com.cyrovia.md5.app;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;

import cn.net.nianxiang.adsdk.SplashAdListener;
import cn.net.nianxiang.adsdk.SplashAd;

import com.pellarex.baselib.rx.LifecycleUtils;
import com.cyrovia.md5.util.Utils;
import com.pellarex.baselib.util.ServiceUtils;
import com.pellarex.baselib.util.SpUtil;
import com.cyrovia.md5.util.AppConstants;
import com.cyrovia.md5.util.ChannelUtil;
import com.cyrovia.md5.util.HttpUtil;
import com.pellarex.baselib.util.ToastUtils;
import core.app.main.FileTool;
import com.cyrovia.md5.app.vip.VipChecker;

import cn.net.nianxiang.adsdk.ad.AdError;

import com.cyrovia.md5.APP;
import com.cyrovia.md5.R;
import com.cyrovia.md5.app.home.HomeActivity;
import com.trello.rxlifecycle3.components.support.RxAppCompatActivity;

import io.reactivex.Observable;

import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class SplashActivity extends RxAppCompatActivity
{

    public SplashAd adView;

    /**
     * Set when the ad is tapped; it makes navigateHome stop before leaving, and onResume clears it
     * and goes home once the user comes back.
     */
    public boolean adClicked=false;
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        SharedPreferences preferences = getPreferences(MODE_PRIVATE);
        // getPreferences is private to this activity; isFirst defaults to true, so it is true
        // until checkNetworkAndStart completes once.
        boolean isFirst = preferences.getBoolean("isFirst", true);

        if (new VipChecker().isVip() || isFirst) {
            // First launch wins over VIP status: a VIP user on first launch still goes through
            // checkNetworkAndStart.
            if (isFirst) {
                checkNetworkAndStart();
                return;
            }
            new Thread(this::checkUpdateFlags).start();
            // The 700 ms timer does not wait for the checkUpdateFlags thread, which may still be
            // running when home opens.
            Observable.timer(700, TimeUnit.MILLISECONDS)
                    .compose(LifecycleUtils.bind(this))
                    .subscribe(tick-> {
                        navigateHome();
                    });
            return;
        }

        new Thread(this::checkUpdateFlags).start();

        if (APP.isHuawei && !ChannelUtil.isChannelAllowed()) {
            navigateHome();
            return;
        }
        try {
            ViewGroup container = findViewById(R.id.splash_container);
            // Ad flow: onAdLoaded shows the ad, while close, skip and error each lead to
            // navigateHome.
            adView = new SplashAd(this, container, "YOUR_AD_SLOT_ID", new SplashAdListener() {
                @Override
                public void onAdShow() {
                    Log.d("SplashActivity", "onAdShow() called");
                }

                @Override
                public void onAdClosed() {
                    navigateHome();
                }

                @Override
                public void onAdLoaded() {
                    adView.show();
                }

                @Override
                public void onAdSkip() {
                    navigateHome();
                }

                @Override
                public void onAdExposure(int expose) {

                }

                @Override
                public void onAdError(AdError error) {
                    navigateHome();
                }

                @Override
                public void onAdClicked() {
                    adClicked=true;
                }
            });
            adView.load();
        }
        catch (Throwable e) {
            e.printStackTrace();
            navigateHome();
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Continue to the home screen after returning from a clicked ad
        if (adClicked) {
            // Cleared before navigating, otherwise navigateHome would return early on the same
            // flag.
            adClicked=false;
            navigateHome();
        }
    }

    public final void checkNetworkAndStart()
    {
        if (Utils.isNetworkAvailable(this)) {
            Observable.create(e -> {
                // checkUpdateFlags catches its own exceptions, so onComplete runs even when the
                // fetch fails and isFirst is still set to false.
                checkUpdateFlags();
                e.onComplete();
            }).compose(LifecycleUtils.bind(this))
                    .subscribe(result -> {

                    }, err -> {
                        err.printStackTrace();
                        navigateHome();
                    }, () -> {
                        SharedPreferences preferences = getPreferences(MODE_PRIVATE);
                        preferences.edit().putBoolean("isFirst", false).commit();
                        navigateHome();
                    });
        }
        else {
            // Without a network the activity finishes without going home and isFirst stays true,
            // so the next launch tries again.
            ToastUtils.showLong("首次初始化，请检查网络");
            finish();
        }
    }

    /**
     * Loads the remote config and updates the stored check and video flags.
     */
    public final void checkUpdateFlags()
    {
        // isNeedCheck defaults to true; once a config result stores false, later calls return here
        // without a request.
        Boolean isNeedCheck = (Boolean) SpUtil.get("isNeedCheck", true);
        if (!isNeedCheck) {
            return;
        }
        try {
            String json = HttpUtil.get(AppConstants.CHECK_CONFIG_URL, true);
            // The config page holds its JSON in a textarea (as Model.reqConfig and HomeLoader read it).
            json = org.jsoup.Jsoup.parse(json).getElementsByTag("textarea").text();
            // text() joins all textarea elements and is empty when there are none, in which case
            // no flag changes.
            if (!TextUtils.isEmpty(json)) {
                JSONObject object = new JSONObject(json);
                int versionCode = Utils.getVersionCode(APP.context);
                String channel = ServiceUtils.getMetaData(APP.context, "UMENG_CHANNEL");
                object = new JSONObject(json);
                // Example: with versionCode 12 and channel "A", config {"version":12,"A":1} keeps
                // checking and hides video; {"version":13} or "A":0 stops checking and shows
                // video.
                if (versionCode == object.optInt("version") && object.optInt(channel) > 0) {
                    SpUtil.put("isNeedCheck", true);
                    SpUtil.put("isShowVideo", false);
                }
                else {
                    SpUtil.put("isNeedCheck", false);
                    SpUtil.put("isShowVideo", true);
                }
            }
        }
        catch (Exception x) {
            // Network or parse errors leave both stored flags as they were.
            x.printStackTrace();
        }
    }

    public final void navigateHome()
    {
        FileTool tool=new FileTool();
        // prepare runs before the adClicked check, so it runs on every call, including calls that
        // return early.
        tool.prepare();
        if (adClicked) {
            return;
        }
        startActivity(new Intent(this, HomeActivity.class));
        // finish removes the splash screen so Back from home does not return to it.
        finish();
    }
}
