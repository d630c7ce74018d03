/*
 * Hosts one fragment chosen by the "frag" string extra: "filter", "pojie", "meiju", "xiutan" and
 * "channel" map to ids 0 to 4, and each id puts its own fragment into frame_container. For ids 0
 * and 4 the action bar is also hidden and ImmersionBar sets a dark-font status bar in cab_color.
 * handleIntent sets the title from the "title" extra when that extra is non-empty, and
 * createPresenter returns null.
 */
package com.cyrovia.md5.app;

import android.content.Intent;
import android.text.TextUtils;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;

import com.gyf.immersionbar.ImmersionBar;
import com.pellarex.baselib.mvp.FragmentPresenter;

import com.pellarex.baselib.base.BaseMvpActivity;
import com.cyrovia.md5.R;
import com.cyrovia.md5.app.parse.PoJieFragment;
import com.cyrovia.md5.app.video.frag.FilterFragment;
import com.cyrovia.md5.app.video.frag.QyMediaFragment;
import com.cyrovia.rr.app.RrHomeFragment;
import com.cyrovia.xiutan.XtMainFragment;

public class FrameActivity extends BaseMvpActivity
{


    @Override
    public int getLayoutId()
    {
        return R.layout.activity_frame;
    }

    @Override
    public void initView()
    {
        int id = -1;
        String frag = getIntent().getStringExtra("frag");
        // The extra must be present: a switch on a null String throws NullPointerException.
        switch (frag) {
            case "filter":
                id=0;
                break;
            case "pojie":
                id=1;
                break;
            case "meiju":
                id=2;
                break;
            case "xiutan":
                id=3;
                break;
            case "channel":
                id=4;
                break;
            // Any other value leaves id at -1, which matches no case below, so no fragment is
            // added and the container stays empty.
            default:
                break;
        }
        Fragment fragment;
        switch (id) {
            case 0:
                fragment=new FilterFragment();
                // replace removes any fragment already in the container, so only the chosen one is
                // shown.
                getSupportFragmentManager().beginTransaction().replace(R.id.frame_container, fragment).commit();
                ActionBar actionBar = getSupportActionBar();
                // Cases 0 and 4 run the same action bar and status bar steps.
                actionBar.hide();
                ImmersionBar statusBar = ImmersionBar.with(this);
                statusBar.statusBarDarkFont(true);
                statusBar.statusBarColor(R.color.cab_color);
                statusBar.fitsSystemWindows(true);
                // init() applies the options collected by the calls above, so it has to come after
                // them.
                statusBar.init();
                break;
            case 1:
                fragment = new PoJieFragment();
                getSupportFragmentManager().beginTransaction().replace(R.id.frame_container, fragment).commit();
                break;
            case 2:
                fragment=new RrHomeFragment();
                getSupportFragmentManager().beginTransaction().replace(R.id.frame_container, fragment).commit();
                break;
            case 3:
                fragment=new XtMainFragment();
                getSupportFragmentManager().beginTransaction().replace(R.id.frame_container, fragment).commit();
                break;
            case 4:
                fragment=new QyMediaFragment();
                getSupportFragmentManager().beginTransaction().replace(R.id.frame_container, fragment).commit();

                actionBar = getSupportActionBar();
                actionBar.hide();
                statusBar = ImmersionBar.with(this);
                statusBar.statusBarDarkFont(true);
                statusBar.statusBarColor(R.color.cab_color);
                statusBar.fitsSystemWindows(true);
                statusBar.init();
                break;
        }
    }

    @Override
    public void handleIntent(Intent intent)
    {
        // Reads the title from getIntent() rather than from the intent parameter.
        String title = getIntent().getStringExtra("title");
        if (!TextUtils.isEmpty(title)) {
            initTitle(title);
        }
    }

    @Override
    public void initData()
    {

    }

    @Override
    public void initListener()
    {

    }

    /**
     * 实例化presenter
     */
    @Override
    public FragmentPresenter createPresenter()
    {
        return null;
    }
}
