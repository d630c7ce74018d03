package com.cyrovia.player.event;

/** The player's share button: the video being played. */
public class ShareEvent {

    public final String title;
    public final String url;

    public ShareEvent(String title, String url) {
        this.title = title;
        this.url = url;
    }
}
