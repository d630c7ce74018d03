// Stand-in for okhttputils (com.zhy:okhttputils, not served by any registry), written from the
// app's callers over OkHttp: only the members they use, under the library's real names.
package com.zhy.http.okhttp.request;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.io.IOException;
import java.util.concurrent.Executor;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

/** Sends the request on OkHttp's threads; the callback hears the result on the main thread. */
public class RequestCall {
    private final Request request;

    public RequestCall(Request request) {
        this.request = request;
    }

    @SuppressWarnings("unchecked")
    public void execute(Callback callback) {
        Executor main = OkHttpUtils.getInstance().getDelivery();
        final int id = 0;
        OkHttpUtils.getInstance().getOkHttpClient().newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                main.execute(() -> callback.onError(call, e, id));
            }

            @Override
            public void onResponse(Call call, Response response) {
                try (Response r = response) {
                    if (!r.isSuccessful()) {
                        throw new IOException("request failed, code " + r.code());
                    }
                    Object result = callback.parseNetworkResponse(r, id);
                    main.execute(() -> callback.onResponse(result, id));
                } catch (Exception e) {
                    main.execute(() -> callback.onError(call, e, id));
                }
            }
        });
    }
}
