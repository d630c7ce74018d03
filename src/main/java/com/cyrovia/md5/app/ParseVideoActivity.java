/*
 * Switches between two fragments in frame_container with a TabLayout: position 0 shows
 * ParseFragment and any other position shows XtMainFragment. Each is created on first need and
 * then reused, so returning to a tab shows the same instance. initData puts ParseFragment in
 * first, the notice text opens WebviewActivity with the sniff help URL, and the back button
 * finishes the activity.
 */
package com.cyrovia.md5.app;

import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.pellarex.baselib.mvp.FragmentPresenter;
import com.cyrovia.md5.util.AppConstants;

import com.google.android.material.tabs.TabLayout;
import com.pellarex.baselib.base.BaseMvpActivity;
import com.cyrovia.md5.R;
import com.cyrovia.md5.WebviewActivity;
import com.cyrovia.md5.app.parse.ParseFragment;
import com.cyrovia.xiutan.XtMainFragment;

public class ParseVideoActivity extends BaseMvpActivity
{
    public Fragment parseFragment;
    public Fragment xiutanFragment;
    public TabLayout tabLayout;


    @Override
    public int getLayoutId() {
        return R.layout.activity_parse_video;
    }

    @Override
    public void handleIntent(Intent intent) {

    }

    @Override
    public void initView() {
        tabLayout = findViewById(R.id.tab_layout);
    }

    @Override
    public void initListener() {
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener(){
            @Override
            public void onTabSelected(TabLayout.Tab tab)
            {
                Fragment fragment;
                // default covers every position other than 0, so any further tab would also show
                // XtMainFragment.
                switch (tab.getPosition()) {
                    case 0:
                        if (parseFragment == null) {
                            parseFragment = new ParseFragment();
                        }
                        fragment = parseFragment;
                        break;
                    default:
                        if (xiutanFragment == null) {
                            xiutanFragment = new XtMainFragment();
                        }
                        fragment = xiutanFragment;
                        break;
                }
                // replace removes the current fragment from the container, while the fields keep
                // the instances for the next switch.
                getSupportFragmentManager().beginTransaction().replace(R.id.frame_container, fragment).commit();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab)
            {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab)
            {

            }
        });
        findViewById(R.id.txt_notice).setOnClickListener(v->{
            // The title and the help URL are passed to WebviewActivity as the "title" and "url"
            // extras.
            Intent intent=new Intent(this, WebviewActivity.class);
            intent.putExtra("title", "嗅探说明");
            intent.putExtra("url", AppConstants.SNIFF_HELP_URL);
            startActivity(intent);
        });
        findViewById(R.id.btn_back).setOnClickListener(v->finish());
    }

    @Override
    public void initData()
    {
        // initData and onTabSelected share this field, so whichever runs first creates the
        // fragment and the other reuses it.
        if (parseFragment == null) {
            parseFragment = new ParseFragment();
        }
        getSupportFragmentManager().beginTransaction().replace(R.id.frame_container, parseFragment).commit();
    }

    /**
     * 实例化presenter
     */
    @Override
    public FragmentPresenter createPresenter() {
        return null;
    }
}
