package com.cyrovia.md5.util;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.LinkedHashMap;
import java.util.Map;

public class FileDownloader2 {

    /**
     * Posts a GET-style address: the part after "?" goes as form fields to the part before it,
     * e.g. "https://a.b/s?q=x+y" posts q="x y" to "https://a.b/s".
     */
    public static String post(String url) throws IOException {
        int mark = url.indexOf('?');
        Map<String, String> params = new LinkedHashMap<>();
        if (mark < 0) {
            return HttpUtils.request(url, params);
        }
        for (String pair : url.substring(mark + 1).split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(key, "utf-8"), URLDecoder.decode(value, "utf-8"));
        }
        return HttpUtils.request(url.substring(0, mark), params);
    }
}
