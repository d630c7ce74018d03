package com.cyrovia.md5.app.parse.bean;

/** A picture of the picture list: its address, and once loaded its bytes and pixel size. */
public class ImageItem {
    public String url;
    public long size;
    public int width;
    public int height;

    public ImageItem(String url) {
        this.url = url;
    }
}
