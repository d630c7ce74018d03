package com.toolkit.app.util;

import com.cyrovia.md5.util.FileUtils;

/**
 * A file's kind by its extension.
 */
public class MediaTypeHelper {
    public static final int OTHER = 0;
    public static final int VIDEO = 1;
    public static final int IMAGE = 2;
    public static final int AUDIO = 3;

    public static int getType(String path) {
        if (path == null) return OTHER;
        if (path.matches("(?i).+\\.(" + FileUtils.VIDEO_EXT + ")")) return VIDEO;
        if (path.matches("(?i).+\\.(" + FileUtils.IMAGE_EXT + ")")) return IMAGE;
        if (path.matches("(?i).+\\.(" + FileUtils.AUDIO_EXT + ")")) return AUDIO;
        return OTHER;
    }
}
