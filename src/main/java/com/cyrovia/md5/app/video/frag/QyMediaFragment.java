/*
 * Hosts four pages in a ViewPager linked to a TabLayout: a film page and three series pages, one
 * per channel constant. Listeners keep the pager and tabs in sync in both directions. An optional
 * "index" extra on the host activity's intent picks the starting page. The page count comes from
 * the tab count, so the layout's tabs must match the size of the fragment list.
 */
package com.cyrovia.md5.app.video.frag;

import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.cyrovia.md5.util.AppConstants;
import com.pellarex.baselib.mvp.FragmentPresenter;
import com.cyrovia.md5.R;
import com.google.android.material.tabs.TabLayout;
import com.pellarex.baselib.base.BaseFragment;

import java.util.LinkedList;
import java.util.List;

public class QyMediaFragment extends BaseFragment {

    public TabLayout tabLayout;
    public ViewPager viewPager;
    public SectionsPagerAdapter pagerAdapter;

    /**
     * Order must match the tab order, because a page position is used directly as a list index.
     */
    public List<Fragment> fragments = new LinkedList<>();

    @Override
    public int getLayoutId() {
        return R.layout.fragment_qy_media;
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
        rootView.findViewById(R.id.back).setOnClickListener(v -> getActivity().finish());
    }

    @Override
    public void initListener() {
        tabLayout = rootView.findViewById(R.id.qy_media_tabs);

        fragments.add(FilmFragment.newInstance());
        fragments.add(QySeriesFragment.newInstance(AppConstants.SECOND_TAB_CHANNEL));
        fragments.add(QySeriesFragment.newInstance(AppConstants.THIRD_TAB_CHANNEL));
        fragments.add(QySeriesFragment.newInstance(AppConstants.FOURTH_TAB_CHANNEL));
        pagerAdapter = new SectionsPagerAdapter(getChildFragmentManager(), fragments);

        // Set up the ViewPager with the sections adapter.
        viewPager = rootView.findViewById(R.id.container);
        viewPager.setAdapter(pagerAdapter);
        // A limit of 3 keeps all four pages alive once created, so switching tabs does not rebuild
        // them.
        viewPager.setOffscreenPageLimit(3);

        Intent intent = getActivity().getIntent();


        // The page listener moves the tab indicator, and the tab listener moves the pager.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager) {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                super.onTabSelected(tab);
            }
        });
        // Only positive indexes cause a jump. 0 or a missing extra (-1) leaves the first page;
        // index 2 opens the third page.
        if (intent != null && intent.getIntExtra("index", -1) > 0) {
            viewPager.setCurrentItem(intent.getIntExtra("index", -1));
        }
    }

    /**
     * Serves pages from the shared fragments list by position.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        public List<Fragment> fragments;

        public SectionsPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public Fragment getItem(int position) {
            // getItem is called to instantiate the fragment for the given page.
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            // Page count follows the tab bar rather than the fragments list.
            return tabLayout.getTabCount();
        }
    }
}
