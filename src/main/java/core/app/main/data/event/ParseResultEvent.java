package core.app.main.data.event;

import java.util.ArrayList;

/**
 * What a parse dialog found: the links, the page title, and the address it reached (for the
 * short-video account parse, the feed address; empty when it found none).
 */
public class ParseResultEvent {
    public final ArrayList<String> results;
    public final String title;
    public final String url;

    public ParseResultEvent(ArrayList<String> results, String title, String url) {
        this.results = results;
        this.title = title;
        this.url = url;
    }
}
