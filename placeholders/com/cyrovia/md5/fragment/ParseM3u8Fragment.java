// Placeholder (placeholders/, see README): ParseM3u8Fragment is written by step 7 (issue 8, link
// parsing) and is not on this branch yet; the live recorder opens it for a link without ".m3u8".
// Like step 7's, it reads the page at "url" through the app's client, off the main thread, and
// posts its first m3u8 address as an M3u8Event. Delete this file when step 7 lands.
package com.cyrovia.md5.fragment;

import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.cyrovia.md5.util.HttpUtil;
import com.pellarex.baselib.util.ToastUtils;

import app.core.main.ui.live.event.M3u8Event;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import org.greenrobot.eventbus.EventBus;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;

public class ParseM3u8Fragment extends DialogFragment {

    public static ParseM3u8Fragment newInstance(String url) {
        ParseM3u8Fragment fragment = new ParseM3u8Fragment();
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onStart() {
        super.onStart();
        String url = getArguments().getString("url");
        Observable.fromCallable(() -> {
            for (Element e : Jsoup.parse(HttpUtil.get(url, false), url).select("video[src], video source[src]")) {
                if (e.absUrl("src").contains("m3u8")) {
                    return e.absUrl("src");
                }
            }
            return "";
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(link -> {
            if (link.isEmpty()) {
                ToastUtils.show("没有找到m3u8地址");
            } else {
                EventBus.getDefault().post(new M3u8Event(link));
            }
            dismissAllowingStateLoss();
        }, e -> dismissAllowingStateLoss());
    }
}
