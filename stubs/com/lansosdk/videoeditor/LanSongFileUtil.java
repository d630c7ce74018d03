// Stand-in for the LanSong SDK (com.lansosdk.videoeditor, not served by any registry): its file
// helpers. VideoEditor writes its results in lansongBox on external storage.
package com.lansosdk.videoeditor;

import android.os.Environment;

import java.io.File;
import java.util.UUID;

public class LanSongFileUtil {

    /** A new, not yet existing file in lansongBox with the given suffix ("mp4", "m4a"). */
    static String createFileInBox(String suffix) {
        File dir = new File(Environment.getExternalStorageDirectory(), "lansongBox");
        dir.mkdirs();
        return new File(dir, UUID.randomUUID().toString().replace("-", "") + "." + suffix).getPath();
    }

    /** The part after the last dot of the name ("mp4" for /a/b.mp4), or "" when there is none. */
    public static String getFileSuffix(String path) {
        if (path == null) {
            return null;
        }
        String name = new File(path).getName();
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1);
    }

    /** Deletes the folder with everything in it. */
    public static void deleteDir(File dir) {
        if (dir == null || !dir.exists()) {
            return;
        }
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.isDirectory()) {
                    deleteDir(f);
                } else {
                    f.delete();
                }
            }
        }
        dir.delete();
    }
}
