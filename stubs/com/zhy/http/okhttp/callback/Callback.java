// Stand-in for okhttputils (com.zhy:okhttputils, not served by any registry), written from the
// app's callers over OkHttp: only the members they use, under the library's real names.
package com.zhy.http.okhttp.callback;

import okhttp3.Call;
import okhttp3.Response;

public abstract class Callback<T> {

    /** Called on the main thread while the body is read. */
    public void inProgress(float progress, long total, int id) {
    }

    /** Runs on OkHttp's thread. */
    public abstract T parseNetworkResponse(Response response, int id) throws Exception;

    public abstract void onError(Call call, Exception e, int id);

    public abstract void onResponse(T response, int id);
}
