/*
 * Shows an introduction screen whose HTML body comes from a cached copy in this activity's
 * preferences, or from the built-in introContent when no copy is cached. loadIntro renders that
 * text first. If more than twenty minutes have passed since the last successful fetch, it
 * downloads a page, keeps the text of its first textarea with a timestamp, and renders again.
 * onCreate wires three views to onClick, which opens sharing or one of two dialogs, and
 * onResume/onPause report to the analytics agent.
 */
package com.cyrovia.md5;

import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.pellarex.baselib.net.BaseObserver;
import com.pellarex.baselib.rx.LifecycleUtils;
import com.cyrovia.md5.base.ToolbarActivity;
import com.cyrovia.md5.share.ShareHelper;
import com.cyrovia.md5.util.AppConstants;
import com.cyrovia.md5.util.HttpUtil;
import com.umeng.analytics.MobclickAgent;

import io.reactivex.Observable;

import java.util.ArrayList;

public class IntroActivity extends ToolbarActivity implements View.OnClickListener {

    public TextView infoText;

    /**
     * Fallback body used while nothing is cached. Html.fromHtml ignores the plain "\n" characters,
     * so the visible paragraph breaks come only from the <br><br> tags.
     */
    public String introContent = "MD5概念：md5是一串32位的字符串，不同文件（或字符串）对应的md5值是不一样的，" +
            "可以理解为md5是文件的唯一标识，修改文件必然会导致md5值的变更。严格来说md5不算一种加密算" +
            "法，与AES及DES加密算法不太一样,并且是不可逆的.\n" +
            "<br><br>特点：本应用修改视频md5比2.0及之前版本更快速，修改一个视频文件的md5值只需要几秒。\n" +
            "<br><br>MD5的使用：例如百度云有一个瞬间上传大文件的功能，原理就是根据文件MD5来判断的，若文件的MD5值在百度云数据库里已存在，则表示同样的文件也存在，" +
            "故不需要再次上传，直接引用已存在的文件即可，所以上传速度才特别快，秒传。\n" +
            "<br><br>怎样做到即修改文件的MD5，又不影响文件的正常播放呢？点击下方按钮获取";

    public void getCode(View v) {
        new AlertDialog.Builder(this).setTitle("提示")
                .setMessage("获取源码请添加微信wx_example，并附邮箱")
                .setPositiveButton("知道了", null)
                .show();
    }

    public final void loadIntro() {
        // lastTime defaults to 0, so on a first run the elapsed time equals the whole epoch time
        // and a fetch always starts.
        long lastTime = getPreferences(MODE_PRIVATE).getLong("lastTime", 0);
        final String cacheMD5 = getPreferences(MODE_PRIVATE).getString("md5", "");
        // An empty or missing cache falls back to the built-in text.
        String shownText = TextUtils.isEmpty(cacheMD5) ? introContent : cacheMD5;
        // The two-argument fromHtml exists from API 24; older devices use the single-argument
        // form.
        if (Build.VERSION.SDK_INT >= 24) {
            infoText.setText(Html.fromHtml(shownText, Html.FROM_HTML_MODE_COMPACT));
        } else {
            infoText.setText(Html.fromHtml(shownText));
        }
        // 每20分钟从远程刷新一次
        if (System.currentTimeMillis() - lastTime > 20 * 60 * 1000) {
            // The lambda ignores its url argument and reads AppConstants.sourceUrl again. Any
            // exception is caught inside map, so the stream emits a value instead of an error.
            Observable.just(AppConstants.sourceUrl).map(url -> {
                try {
                    ArrayList textareas = org.jsoup.Jsoup.parse(HttpUtil.get(AppConstants.sourceUrl, true)).getElementsByTag("textarea");
                    if (textareas != null && textareas.size() > 0) {
                        String md5Text = ((org.jsoup.nodes.Element) textareas.get(0)).text().trim();
                        // Only text longer than 20 characters is cached. A shorter or failed
                        // result leaves both the cache and lastTime unchanged, so the next
                        // loadIntro tries the fetch again.
                        if (!TextUtils.isEmpty(md5Text) && md5Text.length() > 20) {
                            // commit writes synchronously, so lastTime is already stored when the
                            // success value reaches onNext.
                            getPreferences(MODE_PRIVATE).edit().putString("md5", md5Text)
                                    .putLong("lastTime", System.currentTimeMillis()).commit();
                            return md5Text;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // An empty string marks failure, and onNext skips it.
                return "";
            }).compose(LifecycleUtils.bind(this)).subscribe(new BaseObserver<String>(null) {
                @Override
                public void onNext(String value) {
                    if (!TextUtils.isEmpty(value)) {
                        // The reload re-renders from the fresh cache. Because lastTime was just
                        // committed, the 20-minute check fails on that pass, and the recursion
                        // stops after one round.
                        refreshIntro(IntroActivity.this);
                    }
                }
            });
        }
    }

    public static void refreshIntro(IntroActivity activity) {
        activity.loadIntro();
    }

    public final void showPrinciple() {
        new AlertDialog.Builder(this).setTitle("快速修改视频MD5原理")
                .setMessage("请添加微信wx_example，并发红包")
                .setPositiveButton("知道了", null).show();
    }


    @Override
    public void onClick(View v) {
        // Clicks from any other view id are ignored.
        switch (v.getId()) {
            case R.id.shareIcon:
                ShareHelper shareHelper = new ShareHelper();
                shareHelper.showShare(this);
                break;
            case R.id.intro:
                seeCore(v);
                break;
            case R.id.getCode:
                getCode(v);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro);
        infoText = findViewById(R.id.infoText);
        setTitle("原理及介绍");
        // The share icon is hidden but still gets the listener below.
        if (!AppConstants.showSource) {
            findViewById(R.id.shareIcon).setVisibility(View.GONE);
        }
        findViewById(R.id.shareIcon).setOnClickListener(this);
        findViewById(R.id.intro).setOnClickListener(this);
        findViewById(R.id.getCode).setOnClickListener(this);

        loadIntro();
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    public void seeCore(View v) {
        showPrinciple();
    }
}
