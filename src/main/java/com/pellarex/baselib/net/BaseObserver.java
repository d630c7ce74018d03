package com.pellarex.baselib.net;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import androidx.fragment.app.Fragment;

import com.google.gson.JsonParseException;
import com.pellarex.baselib.mvp.BaseView;
import com.pellarex.baselib.util.ToastUtils;

import org.json.JSONException;

import java.net.ConnectException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import javax.net.ssl.SSLException;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * 统一处理结果的 Observer。
 * <p>
 * 构造参数可以是 null、BaseView（页面）、Context 或 Activity。是 BaseView 且 showLoading 为 true
 * （默认）时，订阅时 showLoading，结束或出错时 hideLoading。
 * 结果交给 onSuccess；错误映射为错误码和提示后交给 onFailure，默认由页面提示出来（null 时只记日志）。
 */
public abstract class BaseObserver<T> implements Observer<T> {
    public static final String TAG = "BaseObserver";

    /** 未知错误 */
    public static final String ERROR_UNKNOWN = "1000";
    /** 网络不可用：无法解析域名、连接失败、连接断开 */
    public static final String ERROR_NETWORK = "1001";
    /** 网络超时 */
    public static final String ERROR_TIMEOUT = "1002";
    /** 数据解析错误 */
    public static final String ERROR_PARSE = "1003";

    private final BaseView view;
    private final Context context;
    private final boolean showLoading;

    public BaseObserver(Object host) {
        this(host, true);
    }

    /**
     * @param host        null、BaseView、Context 或 Activity
     * @param showLoading 是否显示加载中弹窗（host 是 BaseView 时才有效）
     */
    public BaseObserver(Object host, boolean showLoading) {
        this.view = host instanceof BaseView ? (BaseView) host : null;
        if (host instanceof Context) {
            this.context = (Context) host;
        } else if (host instanceof Fragment) {
            this.context = ((Fragment) host).getContext();
        } else {
            this.context = null;
        }
        this.showLoading = showLoading && view != null;
    }

    @Override
    public void onSubscribe(Disposable d) {
        if (showLoading) {
            view.showLoading();
        }
    }

    @Override
    public void onNext(T t) {
        onSuccess(t);
    }

    @Override
    public void onError(Throwable e) {
        Log.e(TAG, "onError: " + e, e);
        if (showLoading) {
            view.hideLoading();
        }
        if (e instanceof SocketTimeoutException) {
            onFailure(ERROR_TIMEOUT, "网络连接超时，请稍后重试", true);
        } else if (e instanceof UnknownHostException || e instanceof ConnectException
                || e instanceof SocketException || e instanceof SSLException) {
            onFailure(ERROR_NETWORK, "网络不可用，请检查网络", true);
        } else if (e instanceof JSONException || e instanceof JsonParseException) {
            onFailure(ERROR_PARSE, "数据解析错误", false);
        } else {
            String msg = e.getMessage();
            onFailure(ERROR_UNKNOWN, TextUtils.isEmpty(msg) ? "未知错误" : msg, false);
        }
    }

    @Override
    public void onComplete() {
        if (showLoading) {
            view.hideLoading();
        }
    }

    /**
     * 成功的结果
     */
    public void onSuccess(T t) {
    }

    /**
     * 失败
     *
     * @param code       错误码，见 ERROR_*
     * @param msg        给用户看的提示
     * @param isNetError 是否网络错误
     */
    public void onFailure(String code, String msg, boolean isNetError) {
        if (view != null) {
            view.showMsg(code, msg);
        } else if (context != null) {
            ToastUtils.show(context, msg);
        } else {
            Log.w(TAG, "onFailure: " + code + " " + msg);
        }
    }
}
