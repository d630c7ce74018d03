package com.pellarex.baselib.mvp;

/**
 * MVP 的 View：页面（BaseFragment / BaseMvpActivity）实现
 */
public interface BaseView {

    /**
     * 显示加载中弹窗
     */
    void showLoading();

    /**
     * 关闭加载中弹窗
     */
    void hideLoading();

    /**
     * 提示消息
     */
    void showMsg(String title, String msg);
}
