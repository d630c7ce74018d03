package com.cyrovia.md5.model.dao.entity;

/**
 * One encrypted video of the list table (EncryptDao): its ".md" path, the original name, the
 * thumbnail file and when it was encrypted.
 */
public class EncryptEntity {
    private int _id;
    private String path;
    private String title;
    private String thumb;
    private String time;

    public int get_id() {
        return _id;
    }

    public void set_id(int _id) {
        this._id = _id;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
