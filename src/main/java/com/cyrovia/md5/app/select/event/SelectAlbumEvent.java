package com.cyrovia.md5.app.select.event;

/**
 * Posted by the picker's album filter (SelectMediaActivity) when an album is chosen; the video
 * tab (SelectVideoFragment) narrows its grid to that album's videos.
 */
public class SelectAlbumEvent {
    public final String album;

    public SelectAlbumEvent(String album) {
        this.album = album;
    }
}
