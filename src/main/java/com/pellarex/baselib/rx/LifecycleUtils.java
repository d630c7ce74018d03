package com.pellarex.baselib.rx;

import com.trello.rxlifecycle3.LifecycleProvider;

import io.reactivex.ObservableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * 线程切换加生命周期绑定：上游在 io 线程执行，结果回到主线程，页面（activity 或 fragment，
 * 即 RxAppCompatActivity / RxFragment）结束时自动取消订阅。
 */
public class LifecycleUtils {

    /**
     * 在与订阅时相对的生命周期事件结束（如 onCreate 订阅则 onDestroy 结束）
     */
    public static <T, E> ObservableTransformer<T, T> bindToLifecycle(final LifecycleProvider<E> provider) {
        return upstream -> upstream.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(provider.<T>bindToLifecycle());
    }

    /**
     * 在指定的生命周期事件结束
     */
    public static <T, E> ObservableTransformer<T, T> bindUntilEvent(final LifecycleProvider<E> provider, final E event) {
        return upstream -> upstream.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(provider.<T>bindUntilEvent(event));
    }

    public static <T, E> ObservableTransformer<T, T> bindLifecycle(LifecycleProvider<E> provider) {
        return bindToLifecycle(provider);
    }

    public static <T, E> ObservableTransformer<T, T> bind(LifecycleProvider<E> provider) {
        return bindToLifecycle(provider);
    }

    public static <T, E> ObservableTransformer<T, T> bind(LifecycleProvider<E> provider, E event) {
        return bindUntilEvent(provider, event);
    }
}
