package com.cyrovia.player.event;

/** The player's download button: the video being played and its link. */
public class DownloadEvent {

    public final String title;
    public final String link;

    public DownloadEvent(String title, String link) {
        this.title = title;
        this.link = link;
    }
}
