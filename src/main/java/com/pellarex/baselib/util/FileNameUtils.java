package com.pellarex.baselib.util;

public class FileNameUtils {

    /**
     * A file name (without extension) from an address: its last path part, without query and
     * extension, e.g. "https://v.example.com/a/clip.mp4?x=1" gives "clip"; when that is empty, a
     * name from the time.
     */
    public static String getFileName(String url) {
        String name = url == null ? "" : url.replaceAll("[?#].*$", "");
        name = name.substring(name.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        if (dot >= 0) {
            name = name.substring(0, dot);
        }
        name = name.replaceAll("[\\\\/:*?\"<>|\\s]", "_");
        return name.isEmpty() ? "video_" + System.currentTimeMillis() : name;
    }
}
