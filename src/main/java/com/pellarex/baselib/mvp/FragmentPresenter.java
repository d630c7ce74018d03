package com.pellarex.baselib.mvp;

import java.lang.ref.WeakReference;

/**
 * Presenter 基类：页面创建时 attachView，销毁时 detachView。view 以弱引用保存，
 * 异步任务返回时页面可能已经销毁，getView 这时返回 null。
 */
public class FragmentPresenter<V> {
    private WeakReference<V> viewRef;

    public void attachView(V view) {
        viewRef = new WeakReference<>(view);
    }

    public void detachView() {
        if (viewRef != null) {
            viewRef.clear();
            viewRef = null;
        }
    }

    public V getView() {
        return viewRef == null ? null : viewRef.get();
    }
}
