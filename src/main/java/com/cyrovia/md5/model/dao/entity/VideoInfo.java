/*
 * Serializable holder for a video's path, title and isLand flag, with getters for the path and the
 * title.
 */
package com.cyrovia.md5.model.dao.entity;

import java.io.Serializable;

public class VideoInfo implements Serializable {

    public String videoPath;
    public String title;
    public boolean isLand;

    public String getVideoPath() {
        return videoPath;
    }

    public String getVideoTitle() {
        return title;
    }
}
