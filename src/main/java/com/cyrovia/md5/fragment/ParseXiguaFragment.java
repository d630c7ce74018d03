package com.cyrovia.md5.fragment;

import org.jsoup.nodes.Document;

import java.util.ArrayList;

/** Reads a Xigua video page and hands its video links to the listener, with the page address. */
public class ParseXiguaFragment extends ParseDialogFragment {

    public interface OnParseDownloadListener {
        void onResult(ArrayList<String> urlArray, String input);
    }

    private OnParseDownloadListener listener;

    public void setOnParseDownloadListener(OnParseDownloadListener listener) {
        this.listener = listener;
    }

    @Override
    protected ArrayList<String> pick(Document doc, String html) {
        return links(doc, html, "video[src], video source[src]", "mp4");
    }

    @Override
    protected void deliver(ArrayList<String> links) {
        if (listener != null) {
            listener.onResult(links, url);
        }
    }
}
