package com.app.core.db;

/** A page the sniffing browser stored: its title, address and when it was stored (ms). */
public class Record {
    private final String title;
    private final String url;
    private final long time;

    public Record(String title, String url, long time) {
        this.title = title;
        this.url = url;
        this.time = time;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public long getTime() {
        return time;
    }
}
