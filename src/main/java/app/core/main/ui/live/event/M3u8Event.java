package app.core.main.ui.live.event;

/** The m3u8 address the m3u8 parse found on a page, for the live recorder. */
public class M3u8Event {
    public final String url;

    public M3u8Event(String url) {
        this.url = url;
    }
}
