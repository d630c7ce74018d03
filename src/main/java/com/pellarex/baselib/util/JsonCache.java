package com.pellarex.baselib.util;

import android.content.Context;
import android.text.TextUtils;

import com.cyrovia.md5.util.ACache;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Text responses cached on disk, kept by the app's file cache (util/ACache) under their own keys.
 * An expired entry reads as missing.
 */
public class JsonCache {
    private static final String PREFIX = "json:";
    private static JsonCache instance;
    private final ACache cache;

    private JsonCache(Context context) {
        cache = ACache.get(context);
    }

    public static synchronized JsonCache getInstance(Context context) {
        if (instance == null) {
            instance = new JsonCache(context.getApplicationContext() != null ? context.getApplicationContext() : context);
        }
        return instance;
    }

    /**
     * @param saveTime 有效期，单位秒
     */
    public void put(String key, String value, int saveTime) {
        cache.put(PREFIX + key, value, saveTime);
    }

    /**
     * 永久保存
     */
    public void putJson(String key, JSONObject value) {
        cache.put(PREFIX + key, value.toString(), Integer.MAX_VALUE);
    }

    /**
     * 缓存的文本，没有或已过期时返回 null
     */
    public String get(String key) {
        return cache.getAsString(PREFIX + key);
    }

    /**
     * 缓存的json，没有、已过期或不是json时返回 null
     */
    public JSONObject getJson(String key) {
        String text = get(key);
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        try {
            return new JSONObject(text);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }
}
