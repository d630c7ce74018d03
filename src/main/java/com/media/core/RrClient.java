package com.media.core;

import android.net.Uri;
import android.util.Base64;

import com.cyrovia.md5.util.HttpUtil;

import java.nio.charset.StandardCharsets;

/**
 * The RR (overseas dramas) API client of the home feed, the search tab and the detail page. Its
 * answers come Base64-encoded: search and requestDetail hand the body over as it came (their
 * callers decode it), getHomeData and requestPlayInfo hand over the decoded JSON. A failed request
 * gives "".
 */
public class RrClient {

    public static final String API = "https://api.rr.example/";

    /** The seasons whose title holds the keyword. */
    public static String search(String keyword) {
        return HttpUtil.get(API + "search/season?keywords=" + Uri.encode(keyword), false);
    }

    /** One page of a channel's sections (CHANNEL_USK, CHANNEL_KR ...). */
    public static String getHomeData(int page, String channel) {
        return decode(HttpUtil.get(API + "index/channel?channel=" + Uri.encode(channel) + "&page=" + page, false));
    }

    /** A drama's season and episode list. */
    public static String requestDetail(String dramaId) {
        return HttpUtil.get(API + "drama/detail?dramaId=" + Uri.encode(dramaId), false);
    }

    /** The play address (m3u8) of one episode. */
    public static String requestPlayInfo(String dramaId, String episodeSid) {
        return decode(HttpUtil.get(API + "play/info?dramaId=" + Uri.encode(dramaId)
                + "&episodeSid=" + Uri.encode(episodeSid), false));
    }

    /** Undoes the answers' Base64 encoding. */
    public static String decode(String body) {
        return new String(Base64.decode(body, Base64.DEFAULT), StandardCharsets.UTF_8);
    }
}
