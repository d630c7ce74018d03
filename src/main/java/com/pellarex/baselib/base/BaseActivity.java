/*
 * Base for the app's screens: it locks the screen to portrait, runs a fixed setup order, and adds
 * analytics hooks and helpers for starting screens and showing a loading dialog. onCreate sets the
 * layout from getLayoutId and passes a non-null launch intent to handleIntent. It then sets up the
 * action bar, registers with EventBus if the subclass opts in, and calls initView, initListener
 * and initData in that order. onDestroy undoes the registration and closes any dialog still
 * showing.
 */
package com.pellarex.baselib.base;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;

import androidx.annotation.LayoutRes;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;

import com.cyrovia.md5.util.ProgressDialogUtil;

import com.trello.rxlifecycle3.components.support.RxAppCompatActivity;
import com.umeng.analytics.MobclickAgent;

import org.greenrobot.eventbus.EventBus;

public abstract class BaseActivity extends RxAppCompatActivity {
    public final static String TAG = BaseActivity.class.getSimpleName();
    public ProgressDialog progressDialog = null;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(getLayoutId());
        getWindow().getDecorView();
        Intent intent = getIntent();
        if (intent != null) {
            // Runs before the init methods, so subclasses can read extras into fields that
            // initView and initData then use.
            handleIntent(intent);
        }

        initActionBar();

        if (isEventBusEnabled()) {
            // Registers before initView and initData, so subscriber methods are active during
            // setup.
            EventBus.getDefault().register(this);
        }

        initView();

        initListener();

        initData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (isEventBusEnabled()) {
            // Checking isRegistered first keeps unregister from running for an object that is not
            // registered.
            if (EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().unregister(this);
            }
        }
        closeShowingDialog();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with MobclickAgent.onResume so the analytics agent can track time spent on each
        // screen.
        MobclickAgent.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            // The action bar's up arrow closes the screen instead of navigating to a parent.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @LayoutRes
    public abstract int getLayoutId();

    public abstract void initData();

    public abstract void initView();

    public abstract void initListener();

    /**
     * 初始化actionBar
     */
    public final void initActionBar() {
        // Shows the up arrow and, when the launch intent has a non-empty "title" extra, uses it as
        // the bar title; with no action bar in the theme nothing happens.
        ActionBar actionBar = getSupportActionBar();
        if (null != actionBar) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            if (getIntent() != null) {
                String title = getIntent().getStringExtra("title");
                if (!TextUtils.isEmpty(title)) {
                    getSupportActionBar().setTitle(title);
                }
            }
        }
    }


    public void startActivity(Class<?> activity, Bundle paramBundle) {
        // Starts the given activity class, adding the bundle's extras only when the bundle is not
        // null.
        Intent localIntent = new Intent();
        localIntent .setClass(this, activity);
        if (paramBundle != null) {
            localIntent .putExtras(paramBundle);
        }
        startActivity(localIntent);
    }

    public void startActivity(Class<?> activity) {
        startActivity(activity, null);
    }


    public void startActivityForResult(Class<?> activity, Bundle paramBundle, int requestCode) {
        Intent localIntent = new Intent();
        localIntent .setClass(this, activity);
        if (paramBundle != null) {
            localIntent .putExtras(paramBundle);
        }
        startActivityForResult(localIntent, requestCode);
    }

    public void startActivityForResult(Class<?> activity, int requestCode) {
        startActivityForResult(activity, null, requestCode);
    }


    /**
     * 显示正在加载弹窗
     */
    public void showLoadingDialog() {
        // Keeps the dialog that ProgressDialogUtil returns, so closeShowingDialog can dismiss it
        // later.
        progressDialog = ProgressDialogUtil.showDialog(this);
    }

    /**
     * 关闭之前打开的dialog
     */
    public void closeShowingDialog() {
        // Dismisses and clears the field only while the dialog is showing; a dialog that is
        // already hidden keeps its reference.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * 隐藏正在加载的弹框
     */
    public void hideLoadingDialog() {
        // Goes through ProgressDialogUtil.dismiss rather than the progressDialog field.
        ProgressDialogUtil.dismiss();
    }

    /**
     * 初始化intent
     *
     * @param intent
     */
    public abstract void handleIntent(Intent intent);

    /**
     * Off by default. A subclass that returns true must declare subscriber methods, because
     * EventBus.register throws for a class that has none.
     */
    public boolean isEventBusEnabled() {
        return false;
    }

}
