package com.cyrovia.video.api;

/** Addresses of the video services the search and the parse dialog call. */
public class ApiUrls {

    /** iQiyi search; %s is the URL-encoded keyword. */
    public static final String QY_SEARCH_URL = "https://search.video.iqiyi.com/o?if=html5&key=%s&pageNum=1&pageSize=20";

    /** Resolves a video page into a playable address; %s: the parse type, then the encoded page link. */
    public static final String PARSE_URL = "https://jx.618g.com/api/?type=%s&url=%s";

    /** The Bajie film library: a film's detail and episodes, by id. */
    public static String getDetailUrl(String id) {
        return "https://bajie.example/api/detail?id=" + id;
    }

    /** The Bajie parse service: an episode's key (POSTed as {"keyNames":[key]}) to its play address. */
    public static String getParseUrl() {
        return "https://bajie.example/api/parse";
    }
}
