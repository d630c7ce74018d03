package lib.update.core.util;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.cyrovia.md5.util.FileDownloader;

import java.io.File;

public class AppUpdateUtils {

    /** The apk's file name: the address's last segment when it names an apk, else "update.apk". */
    public static String getApkName(String url) {
        String name = Uri.parse(url).getLastPathSegment();
        return !TextUtils.isEmpty(name) && name.endsWith(".apk") ? name : "update.apk";
    }

    /** Where updates are downloaded: the app's external cache (its internal cache without one). */
    public static String getDownloadPath(Context context) {
        File dir = context.getExternalCacheDir() != null ? context.getExternalCacheDir() : context.getCacheDir();
        return new File(dir, "update").getPath();
    }

    /** Hands the apk to the system installer through the app's FileProvider. */
    public static void installApk(Context context, String filePath) {
        FileDownloader.install(context, new File(filePath));
    }
}
