/*
 * Starts the DLNA manager and shows the cast-source buttons (DLNAFragment) and the device list
 * (DeviceFragment) in two containers of one screen. The activity has no presenter and no listeners
 * of its own.
 */
package com.cyrovia.md5.app.dlna;

import android.content.Intent;
import android.util.Log;

import com.pellarex.baselib.mvp.FragmentPresenter;
import com.dlna.cast.manager.DlnaManager;

import com.pellarex.baselib.base.BaseMvpActivity;
import com.cyrovia.md5.R;

public class DLNAActivity extends BaseMvpActivity {
    @Override
    public FragmentPresenter createPresenter() {
        return null;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_dlna;
    }

    @Override
    public void initData() {

    }

    @Override
    public void initView() {

        // The manager is started before the fragments are added, so DeviceFragment reads devices
        // from a running manager.
        DlnaManager.getInstance().start();

        //替换Fragment
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.dlna, new DLNAFragment())
                .replace(R.id.fragment, new DeviceFragment())
                .commit();
    }

    @Override
    public void initListener() {

    }

    @Override
    public void handleIntent(Intent intent) {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Only logs; DlnaManager is not stopped here.
        Log.d("DLNAActivity", "onDestroy() called");
    }
}
