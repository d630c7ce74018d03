/*
 * Runs blocking HTTP GETs on the OkHttp client shared through RetrofitSingleton, so callers must
 * stay off the Android main thread. get turns a response body into UTF-8 text and can first serve
 * it from an ACache keyed by URL; downFile hands the body stream to FileUtils.saveFile. Failures
 * return an empty string or a null File instead of throwing.
 */
package com.cyrovia.md5.util;

import android.text.TextUtils;

import com.cyrovia.md5.APP;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class HttpUtil {
    /*
    * @param cache 是否读取缓存
    * */
    public static String get(String url, boolean cache) {
        ACache aCache = ACache.get(APP.context);
        String content;
        if (cache) {

            content = aCache.getAsString(url);
            // An empty or missing cache entry counts as a miss and falls through to the network
            // request.
            if (!TextUtils.isEmpty(content)) {
                return content;
            }
        }
        OkHttpClient okHttpClient = RetrofitSingleton.getInstance().getOkHttpClient();
        Request request = new Request.Builder()
                .url(url)
                .get()
                .build();
        try {
            Response response = okHttpClient.newCall(request).execute();
            byte[] bytes = response.body().bytes();
            // The body is read before the status is checked; a non-2xx reply yields an empty
            // string, which the caller cannot tell apart from an I/O failure.
            content = response.isSuccessful() ? new String(bytes, "utf-8") : "";
            // Only non-empty text is cached, under the URL as key, with a lifetime argument of 60
            // * 60 = 3600.
            if (!TextUtils.isEmpty(content))
                aCache.put(url, content, 60 * 60);
        } catch (IOException e) {
            e.printStackTrace();
            content = "";
        }
        return content;
    }

    public static File downFile(String url, String path, String fileName) {
        OkHttpClient okHttpClient = RetrofitSingleton.getInstance().getOkHttpClient();
        Request request = new Request.Builder()
                .url(url)
                .get()
                .build();
        // Stays null if the request or the save throws IOException.
        File file = null;
        try {
            Response response = okHttpClient.newCall(request).execute();
            InputStream inputStream = response.body().byteStream();
            file = FileUtils.saveFile(inputStream, path, fileName);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return file;
    }

}
