package com.pellarex.baselib.util;

import com.cyrovia.md5.APP;

import java.io.File;

/**
 * Folders the app works in.
 */
public class DirUtils {

    /**
     * A working folder of the given name in the app's cache (not created here).
     */
    public static String getTempDirPath(String name) {
        return new File(APP.context.getCacheDir(), "temp/" + name).getPath();
    }
}
