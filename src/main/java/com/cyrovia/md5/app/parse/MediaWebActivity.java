package com.cyrovia.md5.app.parse;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.cyrovia.md5.R;
import com.cyrovia.md5.fragment.ParseVideoFragment;
import com.pellarex.baselib.base.BaseMvpActivity;
import com.pellarex.baselib.mvp.FragmentPresenter;
import com.pellarex.baselib.util.ToastUtils;

import core.app.main.data.event.ParseResultEvent;
import core.app.main.feature.parse.VideoParser;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * A film site's page ("title", "url"), to browse to a film; the parse button reads the film shown
 * through the free parse line and lists its links, under the page's title, to play or download.
 */
public class MediaWebActivity extends BaseMvpActivity {

    public WebView webView;
    public String url;

    @Override
    public int getLayoutId() {
        return R.layout.activity_media_web;
    }

    @Override
    public void handleIntent(Intent intent) {
        url = intent.getStringExtra("url");
        setTitle(intent.getStringExtra("title"));
    }

    @Override
    public void initView() {
        webView = findViewById(R.id.web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient());
    }

    @Override
    public void initListener() {
        findViewById(R.id.btn_parse).setOnClickListener(v -> {
            String page = TextUtils.isEmpty(webView.getUrl()) ? url : webView.getUrl();
            if (TextUtils.isEmpty(page)) {
                ToastUtils.show("没有可解析的页面");
                return;
            }
            String title = TextUtils.isEmpty(webView.getTitle()) ? String.valueOf(getTitle()) : webView.getTitle();
            ParseVideoFragment.newInstance(VideoParser.line(VideoParser.FREE_LINE, page), title)
                    .show(getSupportFragmentManager(), "parse_video");
        });
    }

    @Override
    public void initData() {
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void showResults(ParseResultEvent event) {
        if (event.results.isEmpty()) {
            ToastUtils.show("没有解析出来，换个页面试试吧");
            return;
        }
        CustomFragmentDialog dialog = new CustomFragmentDialog();
        Bundle bundle = new Bundle();
        bundle.putStringArrayList("list", event.results);
        bundle.putString("title", event.title);
        dialog.setArguments(bundle);
        dialog.show(getSupportFragmentManager(), "rs");
    }

    @Override
    public boolean isEventBusEnabled() {
        return true;
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public FragmentPresenter createPresenter() {
        return null;
    }
}
