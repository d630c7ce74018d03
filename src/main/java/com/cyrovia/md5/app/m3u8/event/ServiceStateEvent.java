package com.cyrovia.md5.app.m3u8.event;

/** The download service's news for the download screen: the page to show (1 = downloading). */
public class ServiceStateEvent {
    public final int page;

    public ServiceStateEvent(int page) {
        this.page = page;
    }
}
