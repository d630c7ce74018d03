/*
 * Switches between two filter screens that share one container, driven by a tab bar. initListener
 * finds the tabs and adds the first screen. Tab 1 adds the second screen the first time it is
 * chosen. Later selections only show or hide the existing fragments, so both keep their state. A
 * search button opens the search screen.
 */
package com.cyrovia.md5.app.video.frag;

import android.util.Log;

import androidx.fragment.app.FragmentTransaction;

import com.pellarex.baselib.mvp.FragmentPresenter;
import com.google.android.material.tabs.TabLayout;
import com.pellarex.baselib.base.BaseFragment;
import com.cyrovia.md5.R;
import com.cyrovia.md5.app.video.SearchActivity;
import com.cyrovia.rr.RRFilterFragment;
import com.cyrovia.video.fragment.QyFilterFragment;

public class FilterFragment extends BaseFragment {

    public TabLayout tabLayout;

    public QyFilterFragment qyFilterFragment;

    public RRFilterFragment rrFilterFragment;

    @Override
    public int getLayoutId() {
        return R.layout.frag_filter;
    }

    @Override
    public boolean isEventBusEnabled() {
        return false;
    }

    @Override
    public FragmentPresenter createPresenter() {
        return null;
    }

    @Override
    public void initData() {

    }

    @Override
    public void initView() {
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                Log.d("FilterFragment", "onTabSelected() called with: tab = [" + tab.getPosition() + "]");
                FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
                // Position 1 shows the second screen; any other position shows the first.
                if (tab.getPosition() == 1) {
                    //人人筛选界面
                    if (rrFilterFragment == null) {
                        rrFilterFragment = new RRFilterFragment();
                        transaction.add(R.id.container, rrFilterFragment);

                        transaction.hide(qyFilterFragment);
                    } else {
                        transaction.show(rrFilterFragment);
                        transaction.hide(qyFilterFragment);
                    }
                } else {
                    if (rrFilterFragment != null) {
                        transaction.hide(rrFilterFragment);
                    }
                    transaction.show(qyFilterFragment);
                }
                // Allowing state loss keeps a switch after the state has been saved from throwing.
                transaction.commitAllowingStateLoss();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        rootView.findViewById(R.id.btn_search).setOnClickListener(v -> {
            launchActivity(SearchActivity.class);
        });


    }

    @Override
    public void initListener() {
        // Setup runs only while tabLayout is still unset. initView adds its listener to tabLayout,
        // so tabLayout must be found here first.
        if (tabLayout == null) {
            tabLayout = rootView.findViewById(R.id.tablayout);

            qyFilterFragment = new QyFilterFragment();
            getChildFragmentManager().beginTransaction()
                    .replace(R.id.container, qyFilterFragment)
                    .commitAllowingStateLoss();
        }
    }
}
