/*
 * Shows a PlaceholderFragment built with the download folder "/Download/md5/" and its label in the
 * frame_container of activity_main.
 */
package com.cyrovia.md5.app;

import android.os.Bundle;

import com.cyrovia.md5.PlaceholderFragment;
import com.cyrovia.md5.R;
import com.cyrovia.md5.base.ToolbarActivity;

public class MyDownActivity extends ToolbarActivity
{

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);
        PlaceholderFragment fragment = PlaceholderFragment.newInstance("/Download/md5/","下载");
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.frame_container, fragment)
                .commit();
    }
}
