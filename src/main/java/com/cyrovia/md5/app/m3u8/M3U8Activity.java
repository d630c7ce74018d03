package com.cyrovia.md5.app.m3u8;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.cyrovia.md5.app.m3u8.event.ServiceStateEvent;
import com.cyrovia.md5.util.AppConstants;
import com.pellarex.baselib.mvp.FragmentPresenter;
import com.pellarex.baselib.util.ServiceUtils;

import com.google.android.material.tabs.TabLayout;
import com.pellarex.baselib.base.BaseMvpActivity;
import com.cyrovia.md5.R;
import com.cyrovia.md5.WebviewActivity;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 视频下载
 */
public class M3U8Activity extends BaseMvpActivity {
    public ViewPager viewPager;
    public SectionsPagerAdapter pagerAdapter;

    @Override
    public int getLayoutId() {
        return R.layout.activity_m3u8;
    }

    @Override
    public void initData() {

    }

    @Override
    public void initView() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }
        initTitle("M3U8视频下载");
        pagerAdapter = new SectionsPagerAdapter(this, getSupportFragmentManager());
        viewPager = findViewById(R.id.view_pager);
        viewPager.setAdapter(pagerAdapter);
        TabLayout tabs = findViewById(R.id.tabs);
        tabs.setupWithViewPager(viewPager);
        // While DownM3u8Service is running, the downloading page at index 1 is shown first.
        if (ServiceUtils.isServiceRunning(this, DownM3u8Service.class.getName())) {
            viewPager.setCurrentItem(1);
        }
        // An intent carrying a link always opens the task page at index 0. Without one, the
        // running-service check decides as above.
        if (getIntent().getExtras() == null || TextUtils.isEmpty(getIntent().getExtras().getString("link"))) {
            if (ServiceUtils.isServiceRunning(this, DownM3u8Service.class.getName())) {
                viewPager.setCurrentItem(1);
            }
        } else {
            viewPager.setCurrentItem(0);
        }
    }

    @Override
    public void initListener() {
    }

    @Override
    public void handleIntent(Intent intent) {

    }

    @Override
    public boolean isEventBusEnabled() {
        return true;
    }

    @Override
    public FragmentPresenter createPresenter() {
        return null;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.m3u8, menu);
        return true;
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Bundle bundle = intent.getExtras();
        // Intents without a link leave the current screen untouched.
        if (bundle == null || TextUtils.isEmpty(bundle.getString("link"))) {
            return;
        }
        // Done before initListener runs again, so later getIntent calls see the new link.
        setIntent(intent);

        if (pagerAdapter != null) {
            // The TaskFragment shown by the pager is taken from the fragment manager, which also holds restored instances.
            for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                if (fragment instanceof TaskFragment && fragment.isAdded() && fragment.getView() != null) {
                    ((TaskFragment) fragment).initListener();
                    break;
                }
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        int id = item.getItemId();

        if (id == R.id.help) {
            Intent intent = new Intent(this, WebviewActivity.class);
            intent.putExtra("title", "M3U8说明");
            intent.putExtra("url", AppConstants.M3U8_HELP_URL);
            startActivity(intent);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void showPage(ServiceStateEvent event) {
        // Page numbers outside the range are ignored.
        if (event.page >= 0 && event.page < pagerAdapter.getCount()) {
            viewPager.setCurrentItem(event.page);
        }
    }
}
