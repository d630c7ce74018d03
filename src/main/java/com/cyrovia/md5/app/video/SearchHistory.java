package com.cyrovia.md5.app.video;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

/**
 * The keywords searched, newest first, at most MAX of them, kept in the "search_history"
 * preferences.
 */
public class SearchHistory {

    public static final int MAX = 20;
    private static final String KEY = "keys";
    private final SharedPreferences prefs;

    public SearchHistory(Context context) {
        prefs = context.getSharedPreferences("search_history", Context.MODE_PRIVATE);
    }

    public List<String> getAll() {
        List<String> keys = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(prefs.getString(KEY, "[]"));
            for (int i = 0; i < array.length(); i++) {
                keys.add(array.getString(i));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return keys;
    }

    /** A key searched again moves to the front. */
    public void add(String key) {
        List<String> keys = getAll();
        keys.remove(key);
        keys.add(0, key);
        while (keys.size() > MAX) {
            keys.remove(keys.size() - 1);
        }
        prefs.edit().putString(KEY, new JSONArray(keys).toString()).apply();
    }

    public void clear() {
        prefs.edit().remove(KEY).apply();
    }
}
