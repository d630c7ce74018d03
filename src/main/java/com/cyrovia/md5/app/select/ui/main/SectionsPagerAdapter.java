/*
 * Serves a fixed, caller-built list of fragments to a ViewPager, with a parallel list of tab
 * titles. getCount comes from the titles while getItem reads the fragments, so both lists must be
 * the same length and in the same order.
 */
package com.cyrovia.md5.app.select.ui.main;

import android.content.Context;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

/**
 * A [FragmentPagerAdapter] that returns a fragment corresponding to
 * one of the sections/tabs/pages.
 */
public class SectionsPagerAdapter extends FragmentPagerAdapter {


    public List<Fragment> fragments;
    public List<String> titles;

    public SectionsPagerAdapter(Context context, FragmentManager fm, List<Fragment> fragments, List<String> tis) {
        super(fm);
        this.fragments = fragments;
        titles = tis;
    }
    public SelectFileFragment fileFragment;

    /**
     * Returns the first SelectFileFragment in the list, or the fileFragment field when the list
     * has none; SelectMediaActivity.onBackPressed calls navigateUp on the result.
     */
    public SelectFileFragment getFileFragment() {
        for (Fragment f:
             fragments) {
            if(f instanceof SelectFileFragment) {
                return (SelectFileFragment) f;
            }
        }
        return fileFragment;
    }


    @Override
    public Fragment getItem(int position) {
        // getItem is called to instantiate the fragment for the given page.
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        // Page count comes from the titles, so a title without a matching fragment makes getItem
        // index past the fragment list.
        return titles.size();
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }
}
