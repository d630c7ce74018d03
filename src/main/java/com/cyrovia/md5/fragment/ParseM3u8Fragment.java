package com.cyrovia.md5.fragment;

import android.os.Bundle;

import com.pellarex.baselib.util.ToastUtils;

import app.core.main.ui.live.event.M3u8Event;

import org.greenrobot.eventbus.EventBus;
import org.jsoup.nodes.Document;

import java.util.ArrayList;

/** Reads a live page and hands its first m3u8 address to the recorder (M3u8Event). */
public class ParseM3u8Fragment extends ParseDialogFragment {

    public static ParseM3u8Fragment newInstance(String url) {
        ParseM3u8Fragment fragment = new ParseM3u8Fragment();
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected ArrayList<String> pick(Document doc, String html) {
        return links(doc, html, "video[src], video source[src]", "m3u8");
    }

    @Override
    protected void deliver(ArrayList<String> links) {
        if (links.isEmpty()) {
            ToastUtils.show("没有找到m3u8地址");
        } else {
            EventBus.getDefault().post(new M3u8Event(links.get(0)));
        }
    }
}
