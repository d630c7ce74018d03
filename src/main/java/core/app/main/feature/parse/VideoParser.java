package core.app.main.feature.parse;

import androidx.fragment.app.FragmentManager;

import com.cyrovia.md5.fragment.ParseVideoFragment;

import core.app.main.feature.parse.result.ResultItem;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Video parsing through the parse lines: pages that take a video page's address in their "url"
 * query and play the video, so the video's own links can be read from them.
 */
public class VideoParser {

    /** The free line (the link parse's free path). */
    public static final String FREE_LINE = "https://jx.618g.com/?url=";
    /** The members' line (the paid path). */
    public static final String VIP_LINE = "https://vip.jx.example/?url=";

    private static final String SEPARATORS = " -_|·:：/【】[]()（）";

    /** The paid path: the video page through the members' line; the links come as a ParseResultEvent. */
    public void parse(String url, FragmentManager fragmentManager) {
        ParseVideoFragment.newInstance(line(VIP_LINE, url), null).show(fragmentManager, "parse_video");
    }

    public static String line(String line, String url) {
        try {
            return line + URLEncoder.encode(url, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The text every name starts with and the text every name ends with (a site's name around
     * "第01集"), cut at a separator so no part of a name's own words goes; "" when there is none.
     */
    public List<String> findCommon(List<ResultItem> items) {
        List<String> common = new ArrayList<>();
        if (items.isEmpty()) {
            return common;
        }
        String prefix = items.get(0).getName();
        String suffix = prefix;
        for (ResultItem item : items) {
            String name = item.getName();
            int i = 0;
            while (i < prefix.length() && i < name.length() && prefix.charAt(i) == name.charAt(i)) i++;
            prefix = prefix.substring(0, i);
            int j = 0;
            while (j < suffix.length() && j < name.length()
                    && suffix.charAt(suffix.length() - 1 - j) == name.charAt(name.length() - 1 - j)) j++;
            suffix = suffix.substring(suffix.length() - j);
        }
        int end = prefix.length();
        while (end > 0 && SEPARATORS.indexOf(prefix.charAt(end - 1)) < 0) end--;
        int start = 0;
        while (start < suffix.length() && SEPARATORS.indexOf(suffix.charAt(start)) < 0) start++;
        common.add(prefix.substring(0, end));
        common.add(suffix.substring(start));
        return common;
    }
}
