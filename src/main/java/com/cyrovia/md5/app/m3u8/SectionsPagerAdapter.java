package com.cyrovia.md5.app.m3u8;

import android.content.Context;

import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.cyrovia.md5.R;

public class SectionsPagerAdapter extends FragmentPagerAdapter {
    @StringRes
    public static final int[] titleResIds = new int[]{R.string.task, R.string.downing, R.string.down_end, R.string.local_video};
    public final Context context;
    public TaskFragment taskFragment;

    public SectionsPagerAdapter(Context context, FragmentManager fm) {
        super(fm);
        this.context = context;
    }

    @Override
    public Fragment getItem(int position) {
        // getItem is called to instantiate the fragment for the given page.
        if (position == 0) {
            // Only page 0 is cached, so M3U8Activity.onNewIntent reaches the same TaskFragment
            // through getItem(0). Other pages get a new instance on each call.
            if (taskFragment == null) {
                taskFragment = new TaskFragment();
            }
            return taskFragment;
        }

        if (position == 1) {
            return DowningFragment.newInstance(position);
        } else if (position == 2) {
            return DownEndFragment.newInstance(position);
        } else {
            // Position 3 and anything beyond it fall through to the local page.
            return LocalM3u8Fragment.newInstance();
        }
    }

    @Override
    public int getCount() {
        return titleResIds.length;
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        // Generate title based on item position
        return context.getResources().getString(titleResIds[position]);
    }

}
