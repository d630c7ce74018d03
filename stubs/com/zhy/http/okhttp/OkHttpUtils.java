// Stand-in for okhttputils (com.zhy:okhttputils, not served by any registry), written from the
// app's callers over OkHttp: only the members they use, under the library's real names.
package com.zhy.http.okhttp;

import android.os.Handler;
import android.os.Looper;

import com.zhy.http.okhttp.builder.GetBuilder;

import java.util.concurrent.Executor;

import okhttp3.OkHttpClient;

/** Entry point: OkHttpUtils.get().url(url).build().execute(callback). */
public class OkHttpUtils {
    private static OkHttpUtils instance;
    private final OkHttpClient okHttpClient;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private OkHttpUtils(OkHttpClient okHttpClient) {
        this.okHttpClient = okHttpClient;
    }

    public static synchronized OkHttpUtils getInstance() {
        if (instance == null) {
            instance = new OkHttpUtils(new OkHttpClient());
        }
        return instance;
    }

    public static GetBuilder get() {
        return new GetBuilder();
    }

    public OkHttpClient getOkHttpClient() {
        return okHttpClient;
    }

    /** Callbacks run on the main thread. */
    public Executor getDelivery() {
        return handler::post;
    }
}
