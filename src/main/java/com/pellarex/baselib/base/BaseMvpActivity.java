/*
 * Adds a presenter to BaseActivity. The presenter is created and attached before super.onCreate,
 * so it is ready when BaseActivity's onCreate runs handleIntent and the init methods, and it is
 * detached after super.onDestroy. Calls from the presenter map to the inherited loading-dialog
 * helpers and a toast.
 */
package com.pellarex.baselib.base;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;

import com.pellarex.baselib.mvp.BaseView;
import com.pellarex.baselib.mvp.FragmentPresenter;
import com.pellarex.baselib.util.ToastUtils;

/**
 *  Mvp Activity基类
 * @param <P>
 */
public abstract class BaseMvpActivity<P extends FragmentPresenter> extends BaseActivity implements BaseView {
    public P presenter;

    /**
     * 初始化标题
     *
     * @param title 标题
     */
    public void initTitle(String title) {
        // Unlike initActionBar, which reads the "title" extra, this always sets the given title; a
        // call after onCreate replaces the one set there.
        ActionBar actionBar = getSupportActionBar();
        if (null != actionBar) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(title);
        }
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Must come before super.onCreate, because that call runs initView, initListener and
        // initData, which may use the presenter.
        presenter = createPresenter();
        if (presenter != null) {
            presenter.attachView(this);
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            presenter.detachView();
        }
    }

    @Override
    public void showMsg(String title, String msg) {
        // Ignores title and shows only msg as a toast.
        ToastUtils.show(BaseMvpActivity.this, msg);
    }

    @Override
    public void showLoading() {
        showLoadingDialog();
    }

    @Override
    public void hideLoading() {
        hideLoadingDialog();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public abstract P createPresenter();
}
