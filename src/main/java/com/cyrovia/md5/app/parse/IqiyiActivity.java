package com.cyrovia.md5.app.parse;

import android.content.Intent;

import com.cyrovia.md5.R;
import com.pellarex.baselib.base.BaseMvpActivity;
import com.pellarex.baselib.mvp.FragmentPresenter;

/**
 * The home "iqiyi" tile (影视解析): the film sites (PoJieFragment); a site opens in MediaWebActivity,
 * where the film shown is parsed.
 */
public class IqiyiActivity extends BaseMvpActivity {

    @Override
    public int getLayoutId() {
        return R.layout.activity_iqiyi;
    }

    @Override
    public void handleIntent(Intent intent) {
    }

    @Override
    public void initView() {
        setTitle("影视解析");
        getSupportFragmentManager().beginTransaction().replace(R.id.frame_container, new PoJieFragment()).commit();
    }

    @Override
    public void initListener() {
    }

    @Override
    public void initData() {
    }

    @Override
    public FragmentPresenter createPresenter() {
        return null;
    }
}
