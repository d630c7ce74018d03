package com.cyrovia.md5.util;

import android.os.Looper;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** The downloaded copies of web pictures. */
public class ImageCacheUtils {

    private static final Map<String, File> FILES = new ConcurrentHashMap<>();

    /** Records the copy a picture was downloaded to (Glide's disk cache file). */
    public static void put(String url, File file) {
        FILES.put(url, file);
    }

    /**
     * The copy recorded for the address, else (off the main thread, where Glide may wait) the one
     * in Glide's disk cache; null when the picture was not downloaded.
     */
    public static File getCacheFile(String url) {
        File file = FILES.get(url);
        if (file != null && file.exists()) {
            return file;
        }
        return Looper.myLooper() == Looper.getMainLooper() ? null : FileUtils.getFile(url);
    }
}
