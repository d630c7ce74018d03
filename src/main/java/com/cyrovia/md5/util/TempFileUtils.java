package com.cyrovia.md5.util;

import com.cyrovia.md5.APP;

import java.io.File;

/**
 * Scratch files of the editor's jobs, in the app's external cache (temp/).
 */
public class TempFileUtils {

    private static long last;

    /**
     * A new path with the given extension, e.g. ".../temp/1700000000000.m4a": no file of that name
     * exists yet, and no two calls get the same name.
     */
    public static synchronized File createFile(String ext) {
        File base = APP.context.getExternalCacheDir();
        File dir = new File(base != null ? base : APP.context.getCacheDir(), "temp");
        dir.mkdirs();
        File file;
        do {
            last = Math.max(System.currentTimeMillis(), last + 1);
            file = new File(dir, last + "." + ext);
        } while (file.exists());
        return file;
    }
}
