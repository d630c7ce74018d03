package com.cyrovia.md5.fragment;

import org.jsoup.nodes.Document;

import java.util.ArrayList;

/** Reads a page and finds its audio links. */
public class ParseAudioFragment extends ParseDialogFragment {

    @Override
    protected ArrayList<String> pick(Document doc, String html) {
        return links(doc, html, "audio[src], audio source[src]", "mp3|m4a|aac|wav|ogg|flac");
    }
}
