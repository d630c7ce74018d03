package com.dlna.cast.bean;

/**
 * A link to cast, with what the TV shows about it: the DIDL item's id, its parent, title and
 * creator, the size in bytes (0 when unknown), the duration ("H:MM:SS", empty when unknown) and
 * the URL the TV plays.
 */
public class CastInfo {
    public final String id;
    public final String parentId;
    public final String title;
    public final long size;
    public final String creator;
    public final String duration;
    public final String url;

    public CastInfo(String id, String parentId, String title, long size, String creator, String duration, String url) {
        this.id = id;
        this.parentId = parentId;
        this.title = title;
        this.size = size;
        this.creator = creator;
        this.duration = duration;
        this.url = url;
    }
}
