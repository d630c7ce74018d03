package com.cyrovia.md5.fragment;

import android.os.Bundle;

import org.jsoup.nodes.Document;

import java.util.ArrayList;

/** Reads a video page (or a parse line's page for one) and finds its video links. */
public class ParseVideoFragment extends ParseDialogFragment {

    public static ParseVideoFragment newInstance(String url, String title) {
        ParseVideoFragment fragment = new ParseVideoFragment();
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        bundle.putString("title", title);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected ArrayList<String> pick(Document doc, String html) {
        return links(doc, html, "video[src], video source[src]", "mp4|m3u8|flv|mov|3gp");
    }
}
