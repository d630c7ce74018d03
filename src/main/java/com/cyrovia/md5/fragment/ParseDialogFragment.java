package com.cyrovia.md5.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.cyrovia.md5.R;
import com.cyrovia.md5.util.HttpUtil;

import core.app.main.data.event.ParseResultEvent;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import org.greenrobot.eventbus.EventBus;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Base of the parse dialogs: shows "正在解析..." while it reads the page at its "url" argument
 * (through the app's client, off the main thread), lets the subclass pick the links from it, hands
 * them on (by default as a ParseResultEvent with the page title) and closes.
 */
public abstract class ParseDialogFragment extends DialogFragment {

    protected String url;
    protected String title;
    private Disposable task;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCancelable(false);
        if (getArguments() != null) {
            url = getArguments().getString("url");
            title = getArguments().getString("title");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_parse_dialog, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (task == null) {
            task = Observable.fromCallable(() -> parse(url))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(this::finish, e -> finish(new ArrayList<>()));
        }
    }

    /** Off the main thread: the links found for the address. */
    protected ArrayList<String> parse(String url) throws Exception {
        String html = HttpUtil.get(url, false);
        Document doc = Jsoup.parse(html, url);
        if (TextUtils.isEmpty(title)) {
            title = doc.title();
        }
        return pick(doc, html);
    }

    protected abstract ArrayList<String> pick(Document doc, String html);

    /** Hands the links on. */
    protected void deliver(ArrayList<String> links) {
        EventBus.getDefault().post(new ParseResultEvent(links, title, url));
    }

    private void finish(ArrayList<String> links) {
        if (!isAdded()) {
            return;
        }
        deliver(links);
        dismissAllowingStateLoss();
    }

    @Override
    public void onDestroy() {
        if (task != null) {
            task.dispose();
        }
        super.onDestroy();
    }

    /**
     * The addresses of the tags' src (made absolute) and those written in the page that end in one
     * of the extensions (a "|" list), in page order, each once.
     */
    protected static ArrayList<String> links(Document doc, String html, String tags, String extensions) {
        LinkedHashSet<String> found = new LinkedHashSet<>();
        for (Element element : doc.select(tags)) {
            String src = element.absUrl("src");
            if (!src.isEmpty()) {
                found.add(src);
            }
        }
        Matcher m = Pattern.compile("(?:https?:)?//[^\"'\\s<>()\\\\]+?\\.(?:" + extensions + ")(?:[?#][^\"'\\s<>()\\\\]*)?(?=[\"'\\s<>()\\\\]|$)",
                Pattern.CASE_INSENSITIVE).matcher(html);
        while (m.find()) {
            String link = m.group();
            found.add(link.startsWith("//") ? "https:" + link : link);
        }
        return new ArrayList<>(found);
    }
}
