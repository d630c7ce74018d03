package com.dlna.cast.bean;

/** A video or picture to cast: its title, id, creator, size in bytes, duration, resolution and URL. */
public class CastInfo {

    public final String title;
    public final String id;
    public final String creator;
    public final long size;
    public final String duration;
    public final String resolution;
    public final String url;

    public CastInfo(String title, String id, String creator, long size, String duration, String resolution, String url) {
        this.title = title;
        this.id = id;
        this.creator = creator;
        this.size = size;
        this.duration = duration;
        this.resolution = resolution;
        this.url = url;
    }
}
