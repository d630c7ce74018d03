package com.cyrovia.md5.util;

import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;

/**
 * The app's one HTTP client, shared by its HTTP helpers. When the system property
 * "md5.server" names a server (such as the stand-in server of stubs/ on this machine), every
 * request goes there instead, with the original host kept as the first part of the path.
 */
public class RetrofitSingleton {

    private static RetrofitSingleton instance;

    private final OkHttpClient okHttpClient = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .addInterceptor(chain -> chain.proceed(chain.request().newBuilder()
                    .url(redirect(chain.request().url())).build()))
            .build();

    /** The address a request goes to: its own, or the one under the "md5.server" setting. */
    public static HttpUrl redirect(HttpUrl url) {
        String server = System.getProperty("md5.server");
        if (server == null || server.isEmpty()) {
            return url;
        }
        return HttpUrl.get(server).newBuilder().addPathSegment(url.host())
                .addEncodedPathSegments(url.encodedPath().substring(1))
                .encodedQuery(url.encodedQuery()).build();
    }

    /** The same for a link as text (for the HTTP paths that don't use the client); anything but an http(s) link stays as it is. */
    public static String redirect(String url) {
        HttpUrl httpUrl = url == null ? null : HttpUrl.parse(url);
        return httpUrl == null ? url : redirect(httpUrl).toString();
    }

    public static synchronized RetrofitSingleton getInstance() {
        if (instance == null) {
            instance = new RetrofitSingleton();
        }
        return instance;
    }

    public OkHttpClient getOkHttpClient() {
        return okHttpClient;
    }
}
