package com.cyrovia.md5.fragment;

import org.jsoup.nodes.Document;

import java.util.ArrayList;

/** Reads a page and finds its pictures. */
public class ParsePicFragment extends ParseDialogFragment {

    @Override
    protected ArrayList<String> pick(Document doc, String html) {
        return links(doc, html, "img[src]", "jpg|jpeg|png|gif|webp");
    }
}
