package com.cyrovia.md5.app.parse.shortvideo;

import com.cyrovia.md5.fragment.ParseDialogFragment;

import core.app.main.data.event.ParseResultEvent;

import org.greenrobot.eventbus.EventBus;
import org.jsoup.nodes.Document;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads a short-video account's share page and finds the account (its sec_uid); hands on the
 * address of the account's works feed, first page (max_cursor=0), as the ParseResultEvent's url,
 * or an empty url when the page names no account.
 */
public class ParseDyFragment extends ParseDialogFragment {

    public static final String FEED = "https://www.iesdouyin.com/web/api/v2/aweme/post/?sec_uid=%s&count=21&max_cursor=0";

    @Override
    protected ArrayList<String> pick(Document doc, String html) {
        ArrayList<String> feed = new ArrayList<>();
        Matcher m = Pattern.compile("sec_uid=([\\w-]+)").matcher(html);
        if (m.find()) {
            feed.add(String.format(FEED, m.group(1)));
        }
        return feed;
    }

    @Override
    protected void deliver(ArrayList<String> links) {
        EventBus.getDefault().post(new ParseResultEvent(links, title, links.isEmpty() ? "" : links.get(0)));
    }
}
