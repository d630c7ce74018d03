/*
 * Base for MVP fragments. It keeps the host BaseActivity, reuses one inflated root view when the
 * view is recreated, and attaches a presenter from createPresenter once the view exists.
 * onViewCreated then calls initListener, initView and initData in that order. The presenter's
 * loading and message calls go to the host activity's dialog helpers and to a toast. EventBus
 * registration follows onStart and onStop when isEventBusEnabled returns true, and the presenter
 * is detached in onDestroy.
 */
package com.pellarex.baselib.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.annotation.Nullable;

import com.pellarex.baselib.mvp.BaseView;
import com.pellarex.baselib.mvp.FragmentPresenter;
import com.pellarex.baselib.util.ToastUtils;

import com.trello.rxlifecycle3.components.support.RxFragment;

import org.greenrobot.eventbus.EventBus;

public abstract class BaseFragment<P extends FragmentPresenter> extends RxFragment implements BaseView {
    /**
     * Set in onAttach only when the host is a BaseActivity; otherwise it stays null, and the
     * launch helpers and loading calls depend on it.
     */
    public BaseActivity activity;
    public P presenter;
    public View rootView;

    public void launchActivity(Class<?> activity, Bundle paramBundle) {
        Intent localIntent = new Intent();
        localIntent.setClass(getBaseActivity(), activity);
        if (paramBundle != null) {
            localIntent.putExtras(paramBundle);
        }
        startActivity(localIntent);
    }

    public void launchActivity(Class<?> activity) {
        launchActivity(activity, null);
    }

    public BaseActivity getBaseActivity() {
        return activity;
    }


    @Override
    public void hideLoading() {
        // Uses the host activity's helper, so the loading dialog is shared with the activity.
        activity.hideLoadingDialog();
    }



    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof BaseActivity) {
            this.activity = (BaseActivity) getActivity();
        }
    }



    public void launchActivityForResult(Class<?> activity, Bundle paramBundle, int requestCode) {
        Intent localIntent = new Intent();
        localIntent.setClass(getBaseActivity(), activity);
        if (paramBundle != null) {
            localIntent.putExtras(paramBundle);
        }
        startActivityForResult(localIntent, requestCode);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        if (null == rootView) {
            // Inflates only once and keeps the view across onDestroyView; with no parent passed,
            // the root's layout params from XML are not applied.
            rootView = inflater.inflate(getLayoutId(), null);
        }
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            // A kept view may still be attached to the old container; removing it first avoids the
            // "child already has a parent" error when the fragment adds it again.
            parent.removeView(rootView);
        }

        return rootView;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // P销毁
        if (presenter != null) {
            // Detaches in onDestroy rather than onDestroyView, so the presenter stays attached
            // while the kept root view is off screen.
            presenter.detachView();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        if (isEventBusEnabled()) {
            // Registers only while the fragment is started; the isRegistered check stops a second
            // registration on a later onStart.
            if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this);
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (isEventBusEnabled()) {
            if (EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().unregister(this);
            }
        }
    }

    /**
     * 页面布局
     */
    @LayoutRes
    public abstract int getLayoutId();

    /**
     * 是否开启eventbus
     */
    public abstract boolean isEventBusEnabled();


    /**
     * 初始化控件
     */
    public abstract void initView();

    /**
     * 初始化事件
     */
    public abstract void initListener();
    /**
     * 加载数据
     */
    public abstract void initData();

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


        // A new presenter is created and attached each time a view is created.
        presenter = createPresenter();
        //View、Presenter的关联
        if (presenter != null) {
            presenter.attachView(this);
        }
        // Listeners are set up before initView here, while BaseActivity calls initView first.
        initListener();
        initView();
        initData();
    }


    @Override
    public void showLoading() {
        activity.showLoadingDialog();
    }

    @Override
    public void showMsg(String title, String msg) {
        // Ignores title and shows only msg as a toast.
        ToastUtils.show(getContext(), msg);
    }

    public abstract P createPresenter();

    /**
     * For compose(): the work runs on the io thread, its results arrive on the main thread, and
     * the subscription ends with the fragment's view lifecycle.
     */
    public io.reactivex.ObservableTransformer getTransformer() {
        return com.pellarex.baselib.rx.LifecycleUtils.bindToLifecycle(this);
    }


}
