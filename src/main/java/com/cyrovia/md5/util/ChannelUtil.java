package com.cyrovia.md5.util;

import android.content.Context;
import android.text.TextUtils;

import com.cyrovia.md5.APP;
import com.pellarex.baselib.util.SpUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Per-channel switches and texts. They come from the remote config that the app keeps in the
 * "setting" preferences under "config", and from the review check SplashActivity stores.
 */
public class ChannelUtil {

    /**
     * False while the store's review check for this version and channel is on: SplashActivity then
     * stores isShowVideo false. Until that check has run, the channel counts as not allowed.
     */
    public static boolean isChannelAllowed() {
        return (Boolean) SpUtil.get("isShowVideo", false);
    }

    /**
     * A text from the config by key, "" when the config or the key is missing.
     */
    public static String getValue(String key) {
        return getConfig().optString(key, "");
    }

    /**
     * The WeChat account that sells keys for a channel: config "channel_names" by channel, else
     * the config's general "wechat" account.
     */
    public static String getChannelName(String channel) {
        JSONObject names = getConfig().optJSONObject("channel_names");
        if (names != null && !TextUtils.isEmpty(channel) && !TextUtils.isEmpty(names.optString(channel))) {
            return names.optString(channel);
        }
        return getValue("wechat");
    }

    /**
     * The search plugin pages listed in the config under "search_plugins"; empty without config.
     */
    public static List<String> getChannels() {
        List<String> channels = new ArrayList<>();
        JSONArray array = getConfig().optJSONArray("search_plugins");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                String url = array.optString(i);
                if (!TextUtils.isEmpty(url)) {
                    channels.add(url);
                }
            }
        }
        return channels;
    }

    private static JSONObject getConfig() {
        String config = APP.context.getSharedPreferences("setting", Context.MODE_PRIVATE).getString("config", "");
        if (!TextUtils.isEmpty(config)) {
            try {
                return new JSONObject(config);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return new JSONObject();
    }
}
