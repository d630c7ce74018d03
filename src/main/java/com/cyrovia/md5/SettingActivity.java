/*
 * Settings screen that routes four rows through one onClick switch. The rows open the donation
 * link, open the help or about page in WebviewActivity from bundled assets, or run Model's update
 * check when the network is available. A long press on the about row copies the app's internal
 * tlog.log into the public Downloads folder on a background thread. The up arrow finishes the
 * screen, and MobclickAgent calls are paired in resume and pause.
 */
package com.cyrovia.md5;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.cyrovia.md5.util.AlipayZeroSdk;
import com.cyrovia.md5.util.Cons;
import com.cyrovia.md5.util.FileUtils;
import com.pellarex.baselib.util.ToastUtils;
import com.cyrovia.md5.util.Utils;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

public class SettingActivity extends AppCompatActivity implements View.OnClickListener {




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_setting);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {

            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        setTitle("设置");
        findViewById(R.id.setting_update).setOnClickListener(this);
        findViewById(R.id.award).setOnClickListener(this);
        findViewById(R.id.helpLl).setOnClickListener(this);
        findViewById(R.id.aboutLl).setOnClickListener(this);

        // 长按“关于”将日志文件复制到Downloads目录
        findViewById(R.id.aboutLl).setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {

                final File srcFile = new File(getFilesDir(), "tlog.log");


                // The file is copied only if it exists and holds at least 10 bytes; otherwise a
                // toast explains why nothing happens.
                if (!srcFile.exists()) {
                    ToastUtils.show(getApplicationContext(), "日志文件不存在");
                } else if (srcFile.length() < 10) {
                    ToastUtils.show(getApplicationContext(), "日志文件太小");

                } else {

                    // The toast appears before the copy starts, so it does not confirm that the
                    // copy succeeded.
                    ToastUtils.showLong("复制tlog.log文件至Downloads目录下");

                    // The copy runs on a separate thread so file I/O stays off the UI thread.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {


                            FileUtils.copyFile(srcFile, new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "tlog.log"));

                        }
                    }).start();


                }

                // Returning true consumes the long press, so the row's click handler does not also
                // open the about page.
                return true;
            }


        });



    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean flag = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                // The up arrow finishes this activity instead of navigating to a parent screen.
                finish();
                break;
            default:
                flag = super.onOptionsItemSelected(item);
        }
        return flag;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.award:

                // Same donation flow as the scan screen's dialog: open the link when the payment
                // client is installed, otherwise show a toast.
                boolean isInstall = AlipayZeroSdk.hasInstalledAlipayClient(APP.context);
                if (isInstall) {
                    AlipayZeroSdk.startAlipayClient(this, Cons.alipay_url);
                } else {
                    ToastUtils.show(APP.context, "您还没有安装支付宝");
                }
                break;
            case R.id.helpLl:
                Intent intent = new Intent(this, WebviewActivity.class);
                intent.putExtra("title", "常见问题");
                intent.putExtra("url", "file:///android_asset/problem.html");
                ToastUtils.startActivityWithTransition(this, v, intent);


                break;
            case R.id.aboutLl:
                Intent htmlIntent = new Intent(this, WebviewActivity.class);
                htmlIntent.putExtra("url", "file:///android_asset/about.html");
                htmlIntent.putExtra("title", "关于");
                ToastUtils.startActivityWithTransition(this, v, htmlIntent);
                break;

            case R.id.setting_update:
                // Without a network connection, this break leaves the switch before Model is
                // created, so no update check starts.
                if (!Utils.isNetworkAvailable(this)) {
                    ToastUtils.show(this, "请检查您的网络");

                    break;

                }
                Model model = new Model();

                model.checkUpdate(this, true);
                break;


        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // MobclickAgent resume and pause calls are paired here so analytics sessions follow this
        // screen.
        MobclickAgent.onResume(this);
    }

    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

}
