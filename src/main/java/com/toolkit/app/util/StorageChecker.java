package com.toolkit.app.util;

import android.content.Context;

import com.cyrovia.md5.APP;

import java.io.File;

/**
 * Where a file lies: the device's own shared storage, or a removable card (whose files the app
 * may not write in place).
 */
public class StorageChecker {

    /** True when path lies on a secondary (removable) storage volume. */
    public static boolean isOnExternalCard(String path) {
        Context context = APP.context;
        File[] dirs = context.getExternalFilesDirs(null);
        for (int i = 1; dirs != null && i < dirs.length; i++) {
            if (dirs[i] == null) continue;
            String dir = dirs[i].getPath();
            int cut = dir.indexOf("/Android/data/");
            String root = cut > 0 ? dir.substring(0, cut) : dir;
            if (path.startsWith(root + "/") || path.equals(root)) return true;
        }
        return false;
    }
}
