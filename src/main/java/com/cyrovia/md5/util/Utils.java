/*
 * Collects unrelated static Android helpers: a heuristic test of whether a URL points at audio or
 * video, image size probing without decoding pixels, app version lookup, connectivity checking,
 * storage volume discovery and launching the system share chooser. The helpers share no state; the
 * version and storage ones swallow exceptions and return fallbacks, and getRootPath uses the
 * application context held in APP.
 */
package com.cyrovia.md5.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.storage.StorageManager;
import android.util.Log;

import com.cyrovia.md5.APP;

import java.lang.reflect.Method;

public class Utils {

    public static boolean isVideoUrl(String str) {
        boolean isVideo = false;
        // Anything not starting with "http" is rejected before the pattern checks; a null str
        // would throw here.
        if (!str.startsWith("http"))
            return isVideo;
        // Matches are case-sensitive and use indexOf > 0, so a marker at index 0 would not count;
        // extensions go through endsWithPath, and "m3u8" without a dot also matches paths ending
        // in it.
        if (str.indexOf("_res_tag_=video") > 0
                || str.indexOf("_res_tag_=audio") > 0
                || str.indexOf("_res_tag_=audio") > 0
                || str.indexOf("_res_tag_=media") > 0
                || endsWithPath(str, ".mp4")
                || endsWithPath(str, ".mp3")
                || endsWithPath(str, ".m4a")
                || endsWithPath(str, ".flv")
                || endsWithPath(str, ".m3u8")
                || endsWithPath(str, "m3u8")
                || endsWithPath(str, ".3gp")
                || endsWithPath(str, ".rmvb")
                || endsWithPath(str, ".mov")
                ) {
            isVideo = true;
        } else if (str.indexOf("play.g3proxy.lecloud.com/vod") >= 0) {//乐视，没有后缀的
            isVideo = true;
        } else if (str.indexOf("hd.baidupcs.8686c.com") >= 0) {//度娘网盘，没mime判断
            isVideo = true;
        } else if (
                str.indexOf("m3u8.seohaochen.com/youku.php") >= 0
                        || str.indexOf("youku.com/playlist/m3u8") > 0
                ) {
            isVideo = true;
        } else if (str.indexOf("baiyug.php?xml=") > 0) {
            isVideo = true;
        } else if (str.indexOf("hz189cloud.oos-hz.ctyunapi.cn") > 0) {
            isVideo = true;
        } else if (str.indexOf("uname=") > 0) {
            isVideo = true;
        } else if (str.indexOf("xa189cloud.oos-snxa.ctyunapi.cn") > 0) {
            isVideo = true;
        } else if (str.indexOf("data.vod.itc.cn") > 0) {
            isVideo = true;
        }
        return isVideo;
    }

    private static boolean endsWithPath(String src, String endWith) {
        if (src.indexOf(endWith) == src.length() - endWith.length()
                || src.indexOf(endWith + "?") > 0)
            return true;
        return false;
    }


    public static int[] getImgSize(String src) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only the header is read, so no pixel memory is allocated; if decoding fails, outWidth
        // and outHeight are -1.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(src, options);//此时返回的bitmap为null
        /**
         *options.outHeight为原始图片的高
         */
        int height = options.outHeight;
        int width = options.outWidth;
        Log.e("通过Options获取到的图片大小", "width:" + width + "height" + height);

        // Order is width, then height.
        return new int[]{width, height};
    }

    /**
     * Return the current version name which specified in build.gradle
     *
     * @param context
     */
    public static String getVersion(Context context) {
        try {
            PackageManager manager = context.getPackageManager();
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            String version = info.versionName;
            return version;
        } catch (Exception e) {
            e.printStackTrace();
            // Any lookup failure yields "1.0"; getVersionCode likewise falls back to 1.
            return "1.0";
        }
    }

    public static int getVersionCode(Context context) {
        try {
            PackageManager manager = context.getPackageManager();
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            String version = info.versionName;
            return info.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
            return 1;
        }
    }

    public static boolean isNetworkAvailable(Context mContext) {
        boolean result = false;
        // A null context, a missing service or no active network all give false.
        if (mContext != null) {
            ConnectivityManager mConnectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (mConnectivityManager != null) {
                NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
                if (mNetworkInfo != null) {
                    result = mNetworkInfo.isAvailable();
                }
            }
        }
        return result;
    }

    public static String[] getRootPath() {
        String[] path = null;
        StorageManager mStorageManager = (StorageManager) APP.context.getSystemService(Context.STORAGE_SERVICE);
        try {
            // getVolumePaths is looked up by name through reflection because it is hidden from the
            // public SDK; any failure is printed and leaves path null for the fallback below.
            Method mMethodGetPaths = mStorageManager.getClass().getMethod("getVolumePaths");
            path = (String[]) mMethodGetPaths.invoke(mStorageManager);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Where the hidden getVolumePaths gives nothing (refused on newer systems), the shared storage.
        if (path == null || path.length == 0) path = new String[]{android.os.Environment.getExternalStorageDirectory().getPath()};
        return path;
    }


    public static void callSysShare(Context context, String chooserTitle, String shareTitle, String text, String type, Uri uri) {
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        shareIntent.putExtra(Intent.EXTRA_TEXT, text);
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, shareTitle);
        shareIntent.setType(type);
        // The stream extra is attached only for a non-null uri, so text-only shares omit it.
        if (uri != null) {
            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        }
        context.startActivity(Intent.createChooser(shareIntent, chooserTitle));
    }

}
