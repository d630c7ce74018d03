package com.cyrovia.md5.app.parse;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;

import com.cyrovia.md5.R;
import com.cyrovia.md5.util.ActivityUtil;
import com.cyrovia.md5.util.HttpUtil;
import com.pellarex.baselib.base.BaseMvpActivity;
import com.pellarex.baselib.mvp.FragmentPresenter;
import com.pellarex.baselib.rx.LifecycleUtils;
import com.pellarex.baselib.util.SpUtil;
import com.pellarex.baselib.util.ToastUtils;
import com.trello.rxlifecycle3.android.ActivityEvent;

import core.app.main.data.store.ParseCache;
import core.app.main.data.store.ParseHistoryStore;
import core.app.main.feature.parse.result.ResultItem;
import core.app.main.util.UrlUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * The home "spider" tile (深度解析): reads a site's pages, following its links within the site (up to
 * MAX_PAGES pages), and collects the video links they hold (mp4, m3u8, xfplay, thunder, magnet),
 * named by their link text. They are stored under the site's address ("last_parse_url"), and
 * ParseRsActivity opens on them.
 */
public class DeepParseActivity extends BaseMvpActivity {

    public static final int MAX_PAGES = 30;
    private static final Pattern MEDIA = Pattern.compile(
            "(?i)https?:((?![<'\"])\\S)+\\.(mp4|m3u8)((?![<'\"])\\S)*|(?i)(xfplay|thunder|magnet):.+");

    public EditText urlInput;
    public TextView statusText;

    @Override
    public int getLayoutId() {
        return R.layout.activity_deep_parse;
    }

    @Override
    public void handleIntent(Intent intent) {
    }

    @Override
    public void initView() {
        setTitle("深度解析");
        urlInput = findViewById(R.id.et_url);
        statusText = findViewById(R.id.tv_status);
        urlInput.setText((String) SpUtil.get("last_parse_url", ""));
    }

    @Override
    public void initListener() {
        findViewById(R.id.btn_start).setOnClickListener(v -> start());
        findViewById(R.id.btn_results).setOnClickListener(v -> startActivity(ParseRsActivity.class));
    }

    @Override
    public void initData() {
    }

    public void start() {
        String src = ActivityUtil.normalizeUrl(urlInput.getText().toString());
        if (!UrlUtils.isUrl(src)) {
            ToastUtils.show("客官，链接不合法哦");
            return;
        }
        SpUtil.put("last_parse_url", src);
        Observable.create((ObservableOnSubscribe<String>) emitter -> crawl(src, emitter))
                .compose(LifecycleUtils.bindUntilEvent(this, ActivityEvent.DESTROY))
                .subscribe(text -> statusText.setText((String) text), e -> ToastUtils.show(((Throwable) e).getMessage()),
                        () -> startActivity(ParseRsActivity.class));
    }

    private void crawl(String src, ObservableEmitter<String> emitter) {
        String host = Uri.parse(src).getHost();
        ParseCache cache = new ParseCache();
        List<ResultItem> found = new ArrayList<>();
        Set<String> links = new HashSet<>();
        Set<String> visited = new HashSet<>();
        ArrayDeque<String> queue = new ArrayDeque<>();
        queue.add(src);
        while (!queue.isEmpty() && visited.size() < MAX_PAGES && !emitter.isDisposed()) {
            String page = queue.poll();
            if (!visited.add(page)) {
                continue;
            }
            String html = cache.get(src, page);
            if (html == null) {
                html = HttpUtil.get(page, false);
                if (!html.isEmpty()) {
                    cache.put(src, page, html);
                }
            }
            Document doc = Jsoup.parse(html, page);
            for (Element a : doc.select("a[href], video[src], source[src]")) {
                String raw = a.hasAttr("href") ? a.attr("href").trim() : a.attr("src").trim();
                String abs = a.hasAttr("href") ? a.absUrl("href") : a.absUrl("src");
                String link = MEDIA.matcher(raw).matches() ? raw : abs;
                if (MEDIA.matcher(link).matches()) {
                    if (links.add(link)) {
                        found.add(new ResultItem(TextUtils.isEmpty(a.text()) ? doc.title() : a.text(), link));
                    }
                } else if (!abs.isEmpty() && host != null && host.equals(Uri.parse(abs).getHost())) {
                    String next = abs.replaceAll("#.*$", "");
                    if (!visited.contains(next)) {
                        queue.add(next);
                    }
                }
            }
            emitter.onNext("已读 " + visited.size() + " 页，找到 " + found.size() + " 个链接");
        }
        if (found.isEmpty()) {
            emitter.tryOnError(new Exception("没有找到视频链接"));
            return;
        }
        new ParseHistoryStore().save(src, found);
        emitter.onComplete();
    }

    @Override
    public FragmentPresenter createPresenter() {
        return null;
    }
}
