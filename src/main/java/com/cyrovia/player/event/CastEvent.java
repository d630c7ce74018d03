package com.cyrovia.player.event;

/** The player's cast button: the video being played. */
public class CastEvent {

    public final String title;
    public final String url;

    public CastEvent(String title, String url) {
        this.title = title;
        this.url = url;
    }
}
