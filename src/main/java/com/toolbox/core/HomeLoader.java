package com.toolbox.core;

import android.content.Context;
import android.text.TextUtils;

import com.app.core.bus.event.VersionEvent;
import com.cyrovia.md5.APP;
import com.cyrovia.md5.util.Cons;
import com.cyrovia.md5.util.HttpUtil;
import com.toolbox.core.bus.event.AdRefreshEvent;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.select.Elements;

import core.app.main.bus.event.AppEvent;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Loads the remote config page (the config JSON in its first textarea, as Model.reqConfig reads
 * it) on an io thread, stores it in the "setting" preferences under "config", and tells the tabs:
 * AdRefreshEvent with its "home_config" (home tiles), AppEvent (apps tab) and, sticky, VersionEvent
 * (mine tab's update check). A page that cannot be read or holds no JSON changes nothing.
 */
public class HomeLoader {

    public void load() {
        Schedulers.io().scheduleDirect(() -> {
            try {
                Elements areas = Jsoup.parse(HttpUtil.get(Cons.config_url, true)).getElementsByTag("textarea");
                String content = areas.isEmpty() ? "" : areas.get(0).wholeText().trim();
                if (TextUtils.isEmpty(content)) {
                    return;
                }
                JSONObject config = new JSONObject(content);
                APP.context.getSharedPreferences("setting", Context.MODE_PRIVATE).edit().putString("config", content).commit();
                AndroidSchedulers.mainThread().scheduleDirect(() -> announce(config));
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Posted from the main thread, after the tabs being created have started and registered: a page
     * read from the cache would otherwise be announced before they listen.
     */
    private static void announce(JSONObject config) {
        JSONObject home = config.optJSONObject("home_config");
        if (home != null) {
            EventBus.getDefault().post(new AdRefreshEvent(home));
        }
        EventBus.getDefault().post(new AppEvent());
        EventBus.getDefault().postSticky(new VersionEvent(config));
    }
}
