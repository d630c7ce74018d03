/*
 * Runs the main screen: a ViewPager of fragments driven by a bottom navigation bar, plus start-up
 * work. initView starts the upgrade check, builds the fragment list and attaches the adapter.
 * Depending on the UMENG_CHANNEL meta-data and the isShowVideo preference, it drops the video and
 * apps pages and their menu items. initData selects the home tab, then either shows the first-run
 * privacy dialog or sets up the ad and analytics SDKs, requests permissions and checks VIP status.
 * The listener maps menu items to pager positions and counts the last two from the end, because
 * the list holds three to five pages.
 */
package com.cyrovia.md5.app.home;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.MediaScannerConnection;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.MenuItem;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cn.net.nianxiang.adsdk.AdSdk;

import com.gyf.immersionbar.ImmersionBar;

import com.android.approval.file_choose.FileChooserActivity;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.pellarex.baselib.rx.LifecycleUtils;
import com.pellarex.baselib.util.SpUtil;
import com.pellarex.baselib.base.BaseActivity;
import com.cyrovia.md5.APP;
import com.cyrovia.md5.R;
import com.cyrovia.md5.app.home.ui.dashboard.DashboardFragment;
import com.cyrovia.md5.app.home.ui.home.HomeFragment;
import com.cyrovia.md5.app.home.ui.home.HomeVideoFragment;
import com.cyrovia.md5.app.home.ui.notifications.NotificationsFragment;
import com.cyrovia.md5.fragment.AppsFragment;
import com.cyrovia.md5.app.vip.VipChecker;
import com.cyrovia.md5.util.AppConstants;
import com.pellarex.baselib.util.ServiceUtils;
import com.pellarex.baselib.util.ToastUtils;
import com.tencent.bugly.beta.Beta;
import com.umeng.commonsdk.UMConfigure;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;

import java.util.ArrayList;

public class HomeActivity extends BaseActivity {

    public ViewPager viewPager;
    public BottomNavigationView bottomNav;

    /**
     * Pager pages in order. The 3 is only the initial capacity; the list ends up with three to
     * five entries.
     */
    public ArrayList<Fragment> fragments = new ArrayList<>(3);

    /**
     * Static accessor that the anonymous adapter uses to read fragments.
     */
    public static ArrayList getFragments(HomeActivity activity) {
        return activity.fragments;
    }

    @Override
    public void initData() {
        // If the navigation listener is already registered, this also moves the pager to page 0
        // and styles the status bar.
        bottomNav.setSelectedItemId(R.id.navigation_home);
        SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
        // isFirst defaults to true and is cleared only when the privacy dialog is accepted.
        boolean isFirst = prefs.getBoolean("isFirst", true);

        // Only the three listed channels gate start-up on the privacy dialog, and only until it is
        // accepted. Every other case goes straight to SDK setup, permissions and the VIP check.
        if (isFirst && ("qq".equals(getChannel()) || "ali".equals(getChannel()) || "huawei".equals(getChannel()))) {
            showPrivacyDialog();
        } else {
            AdSdk.init(APP.context, "YOUR_APP_ID", false);
            UMConfigure.init(this, UMConfigure.DEVICE_TYPE_PHONE, "");
            requestPermissions();
            checkVip();
        }
    }

    @Override
    public void initListener() {
        bottomNav.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {

            @Override
            public boolean onNavigationItemSelected(MenuItem menuItem) {
                // Each tab switches the pager page without animation and restyles the status bar.
                switch (menuItem.getItemId()) {
                    case R.id.navigation_home: {
                        viewPager.setCurrentItem(0, false);

                        ImmersionBar bar = ImmersionBar.with(HomeActivity.this);
                        bar.statusBarDarkFont(true);
                        bar.fitsSystemWindows(true);
                        bar.init();

                        break;
                    }

                    case R.id.navigation_dashboard: {
                        viewPager.setCurrentItem(1, false);
                        // The dashboard page gets light status-bar text. This is applied through
                        // getItem(1), which returns the DashboardFragment instance stored in
                        // fragments.
                        ImmersionBar bar = ImmersionBar.with(((FragmentPagerAdapter) viewPager.getAdapter()).getItem(1));
                        bar.statusBarDarkFont(false);
                        bar.init();
                        break;
                    }

                    case R.id.navigation_tool: {
                        viewPager.setCurrentItem(2, false);
                        ImmersionBar bar = ImmersionBar.with(HomeActivity.this);
                        bar.statusBarDarkFont(true);
                        bar.fitsSystemWindows(true);
                        bar.init();
                        break;
                    }

                    case R.id.navigation_app: {
                        // Counted from the end because the video page may be missing. With five
                        // pages this is index 3; with four pages (tool item removed) it is index
                        // 2.
                        viewPager.setCurrentItem(fragments.size() - 2, false);

                        ImmersionBar bar = ImmersionBar.with(HomeActivity.this);
                        bar.statusBarDarkFont(true);
                        bar.fitsSystemWindows(true);
                        bar.init();
                        break;
                    }

                    case R.id.navigation_notifications_fragment: {
                        // Notifications is always the last page, so size-1 is 4, 3 or 2 depending
                        // on which pages were added.
                        viewPager.setCurrentItem(fragments.size() - 1, false);

                        ImmersionBar bar = ImmersionBar.with(HomeActivity.this);
                        bar.statusBarDarkFont(true);
                        bar.fitsSystemWindows(true);
                        bar.init();
                        break;
                    }

                    default:
                        break;
                }
                return true;
            }
        });
    }

    @Override
    public void initView() {
        initUpgrade();

        getSupportActionBar().hide();
        bottomNav = findViewById(R.id.bottom_nav);
        viewPager = findViewById(R.id.view_pager);

        fragments.add(new HomeFragment());
        fragments.add(new DashboardFragment());

        // isShowVideo defaults to false when nothing is stored.
        boolean isVideo = (boolean) SpUtil.get("isShowVideo", false);
        String channel = ServiceUtils.getMetaData(APP.context, "UMENG_CHANNEL");


        // String.matches tests the whole channel string, so only an exact match of one of the
        // three names counts. Such a channel without isShowVideo gets no video page and loses the
        // tool item, which keeps the menu and the pages aligned.
        if (!channel.matches("(xiaomi|anzhi|huawei)") || isVideo) {
            fragments.add(new HomeVideoFragment());
        } else {
            bottomNav.getMenu().removeItem(R.id.navigation_tool);
        }

        // For an exact match of this one channel without isShowVideo, the apps page and its menu
        // item are both dropped. The list is then home, dashboard and notifications.
        if (channel.matches("huawei") && !isVideo) {
            bottomNav.getMenu().removeItem(R.id.navigation_app);
        } else {
            fragments.add(new AppsFragment());
        }
        
        // Always added last; the navigation listener relies on this position.
        fragments.add(new NotificationsFragment());

        // Behavior flag 1 is BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, so only the visible page
        // reaches the resumed state.
        FragmentPagerAdapter adapter = new FragmentPagerAdapter(getSupportFragmentManager(), 1) {

            @Override
            public int getCount() {
                return getFragments(HomeActivity.this).size();
            }

            @Override
            public Fragment getItem(int i) {
                return (Fragment) getFragments(HomeActivity.this).get(i);
            }
        };

        viewPager.setAdapter(adapter);
        // Retains up to three pages on each side of the current one.
        viewPager.setOffscreenPageLimit(3);
    }

    public final void initUpgrade() {
        // The upgrade fields are assigned before Beta.init, and checkUpgrade runs only after init.
        Beta.autoDownloadOnWifi = true;
        Beta.enableNotification = true;
        Beta.initDelay = 1500;

        Beta.upgradeDialogLayoutId = R.layout.update_dialog_ui;
        Beta.strUpgradeDialogInstallBtn = "立即安装";

        Beta.init(getApplicationContext(), false);
        Beta.checkUpgrade(false, false);
    }

    public final void checkVip() {
        Observable.create((ObservableOnSubscribe<Boolean>) emitter -> {
            // Emits whether VipChecker reports the membership as expired. A true value shows a
            // notice with a single button.
            emitter.onNext(new VipChecker().isExpired());
            emitter.onComplete();
        }).compose(LifecycleUtils.bindLifecycle(this)).subscribe(aBoolean -> {
            if (aBoolean) {
                new AlertDialog.Builder(this)
                        .setTitle("提示")
                        .setMessage("VIP已到期，请续费")
                        .setPositiveButton("知道了", null)
                        .show();
            }
        });
    }

    public final String getChannel() {
        // Channel name from the UMENG_CHANNEL manifest meta-data, the same key initView reads.
        return ServiceUtils.getMetaData(APP.context, "UMENG_CHANNEL");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 123 && resultCode == RESULT_OK) {
            ArrayList<String> filePaths = data.getStringArrayListExtra("list");
        } else if (requestCode == DashboardFragment.filePickRequestCode && resultCode == RESULT_OK) {
            String path = FileChooserActivity.obtainResult(data).path;
            MediaScannerConnection.scanFile(APP.context, new String[]{path}, null, null);
            ToastUtils.show("已添加到相册");
        }
    }

    @Override
    public void handleIntent(Intent intent) {

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_home;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // 151 matches the code used in requestPermissions. Only the storage-write permission is
        // rechecked to decide whether to show the denial toast.
        if (requestCode == 151 && ContextCompat.checkSelfPermission(HomeActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            Toast.makeText(getApplicationContext(), "您拒绝了权限申请", Toast.LENGTH_LONG).show();
        }
    }

    public final void requestPermissions() {
        // If any one of the four permissions is missing, all four are requested together under
        // code 151.
        if (ContextCompat.checkSelfPermission(HomeActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(HomeActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(HomeActivity.this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(HomeActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(HomeActivity.this,
                    new String[]{
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.READ_PHONE_STATE,
                            Manifest.permission.ACCESS_COARSE_LOCATION
                    }, 151);
        }
    }

    public final void showPrivacyDialog() {
        String message = "我们将通过<a href='"
                + AppConstants.PRIVACY_URL
                + "'>《用户隐私保护协议》</a>帮助您了解我们收集、使用、储存和共享个人信息的情况，以及您所享有的相关权利。\n"
                + "您可以在相关界面访问、更正、删除您的个人信息并管理您的权限";
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setMessage(Html.fromHtml(message))
                .setTitle("欢迎使用")
                .setPositiveButton("同意", (dialog1, which) -> {
                    // commit writes synchronously, so the flag is stored before the follow-up
                    // setup runs, and the dialog is not shown again.
                    getPreferences(MODE_PRIVATE).edit().putBoolean("isFirst", false).commit();
                    // Agreeing runs the same permission request and SDK setup that initData runs
                    // when no dialog is needed.
                    requestPermissions();
                    UMConfigure.init(this, UMConfigure.DEVICE_TYPE_PHONE, "");
                    AdSdk.init(APP.context, "YOUR_APP_ID", false);
                })
                .setNegativeButton("退出", (dialog1, which) -> finish())
                .show();
        // The message view exists only after show(), so the link handling is attached here.
        // LinkMovementMethod makes the embedded privacy link tappable.
        TextView textView = dialog.findViewById(android.R.id.message);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        // Back presses and outside taps can't dismiss the dialog, so the user must choose agree or
        // exit.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
    }
}
