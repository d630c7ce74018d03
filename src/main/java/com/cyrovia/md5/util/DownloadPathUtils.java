package com.cyrovia.md5.util;

import android.os.Environment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Where the app saves what it downloads and makes: Download/md5 on shared storage.
 */
public class DownloadPathUtils {

    private static String lastName = "";
    private static int sameNameCount;

    /**
     * The Download/md5 folder, created when missing.
     */
    public static String getDownloadDir() {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "md5");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getPath();
    }

    /**
     * A new mp4 path in the download folder.
     */
    public static String outputPath() {
        return outputPath("mp4");
    }

    /**
     * A new path in the download folder with the given extension, named by the time, e.g.
     * ".../Download/md5/20240101_120000_123.gif"; no file of that name exists yet, and no two
     * calls get the same path.
     */
    public static synchronized String outputPath(String ext) {
        String name = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date());
        if (name.equals(lastName)) {
            name = name + "_" + (++sameNameCount);
        } else {
            lastName = name;
            sameNameCount = 0;
        }
        File file = new File(getDownloadDir(), name + "." + ext);
        for (int i = 1; file.exists(); i++) {
            file = new File(getDownloadDir(), name + "-" + i + "." + ext);
        }
        return file.getPath();
    }

    /**
     * Deletes the folder with everything in it; true when nothing is left.
     */
    public static boolean deleteDir(File dir) {
        if (dir == null || !dir.exists()) {
            return true;
        }
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                if (child.isDirectory()) {
                    deleteDir(child);
                } else {
                    child.delete();
                }
            }
        }
        return dir.delete();
    }
}
