package com.cyrovia.md5.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;

import com.android.approval.file_choose.FileChooserActivity;
import com.android.approval.file_choose.FileChooserConfig;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.cyrovia.md5.APP;
import com.pellarex.baselib.util.ToastUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.text.DecimalFormat;

public class FileUtils {

    public static final String VIDEO_EXT = "mp4|3gp|mov|mkv|avi|flv|wmv|m4v|ts|rmvb|webm|mpg|mpeg";
    public static final String AUDIO_EXT = "mp3|m4a|aac|wav|flac|ogg|amr|wma";
    public static final String IMAGE_EXT = "jpg|jpeg|png|bmp|webp|gif";

    /**
     * The key that unencrypt XORs over the head of a file. Applying it twice gives back the
     * original bytes, so one call hides a video and a second call restores it.
     */
    private static final byte[] KEY = "cyrovia.md5.encrypt".getBytes();
    private static final int ENCRYPT_LENGTH = 1024;

    /**
     * MD5 of the file's bytes as 32 lowercase hex digits, "" when the file cannot be read.
     */
    public static String getMD5(File file) {
        if (file == null || !file.isFile()) {
            return "";
        }
        InputStream in = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            in = new FileInputStream(file);
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                digest.update(buffer, 0, len);
            }
            return String.format("%032x", new BigInteger(1, digest.digest()));
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        } finally {
            close(in);
        }
    }

    /**
     * The video files directly inside dir (sub folders are not searched); empty, never null.
     */
    public static File[] getVideoFiles(File dir) {
        File[] files = dir == null ? null : dir.listFiles(f -> f.isFile() && f.getName().matches("(?i).+\\.(" + VIDEO_EXT + ")"));
        return files == null ? new File[0] : files;
    }

    /**
     * A size for people, e.g. 1536 gives "1.5 KB".
     */
    public static String readableFileSize(long size) {
        if (size <= 0) {
            return "0 B";
        }
        String[] units = {"B", "KB", "MB", "GB", "TB"};
        int group = Math.min((int) (Math.log10(size) / Math.log10(1024)), units.length - 1);
        return new DecimalFormat("#,##0.#").format(size / Math.pow(1024, group)) + " " + units[group];
    }

    public static boolean copyFile(File src, File dst) {
        InputStream in = null;
        try {
            in = new FileInputStream(src);
            return saveFile(in, dst.getParent(), dst.getName()) != null;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            close(in);
        }
    }

    /**
     * Writes the stream to dir/name, creating dir. Returns the file, or null when writing failed
     * (a partly written file is removed). The stream is closed.
     */
    public static File saveFile(InputStream in, String dir, String name) {
        File file = new File(dir, name);
        OutputStream out = null;
        try {
            File parent = file.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            out.flush();
            return file;
        } catch (IOException e) {
            e.printStackTrace();
            close(out);
            out = null;
            file.delete();
            return null;
        } finally {
            close(out);
            close(in);
        }
    }

    /**
     * Encrypts or decrypts in place: XORs the head of the file with KEY. Returns false when the
     * file is missing, empty or cannot be written.
     */
    public static boolean unencrypt(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        File file = new File(path);
        if (!file.isFile() || file.length() == 0) {
            return false;
        }
        RandomAccessFile raf = null;
        try {
            raf = new RandomAccessFile(file, "rw");
            byte[] head = new byte[(int) Math.min(ENCRYPT_LENGTH, file.length())];
            raf.readFully(head);
            for (int i = 0; i < head.length; i++) {
                head[i] = (byte) (head[i] ^ KEY[i % KEY.length]);
            }
            raf.seek(0);
            raf.write(head);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            close(raf);
        }
    }

    /**
     * Drops the ".md" that encryption added ("a.mp4.md" becomes "a.mp4"). Returns the renamed
     * file, or the file itself when it has no such suffix or the rename fails.
     */
    public static File renameForUnencrypt(File file) {
        String name = file.getName();
        if (!name.endsWith(".md")) {
            return file;
        }
        File dest = new File(file.getParent(), name.substring(0, name.length() - 3));
        return file.renameTo(dest) ? dest : file;
    }

    /**
     * The file behind a path: a local file that exists, or for a web address the copy Glide keeps
     * in its disk cache. Null when there is none.
     */
    public static File getFile(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        if (path.startsWith("http")) {
            try {
                return Glide.with(APP.context).downloadOnly().load(path)
                        .apply(new RequestOptions().onlyRetrieveFromCache(true)).submit().get();
            } catch (Exception e) {
                return null;
            }
        }
        File file = new File(path);
        return file.exists() ? file : null;
    }

    /**
     * The file path behind a picked Uri, or null when the provider does not give one (the callers
     * then open the app's own file chooser).
     */
    public static String getFilePathByUri(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        String scheme = uri.getScheme();
        if (scheme == null || ContentResolver.SCHEME_FILE.equals(scheme)) {
            return uri.getPath();
        }
        if (!ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            return null;
        }
        if (DocumentsContract.isDocumentUri(context, uri)) {
            String docId = DocumentsContract.getDocumentId(uri);
            String[] split = docId.split(":");
            String authority = uri.getAuthority();
            if ("com.android.externalstorage.documents".equals(authority)) {
                if ("primary".equalsIgnoreCase(split[0]) && split.length > 1) {
                    return Environment.getExternalStorageDirectory() + "/" + split[1];
                }
                return null;
            } else if ("com.android.providers.downloads.documents".equals(authority)) {
                if (docId.startsWith("raw:")) {
                    return docId.substring(4);
                }
                try {
                    Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.parseLong(docId));
                    return queryData(context, contentUri, null, null);
                } catch (NumberFormatException e) {
                    return null;
                }
            } else if ("com.android.providers.media.documents".equals(authority) && split.length > 1) {
                Uri contentUri;
                if ("image".equals(split[0])) {
                    contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                } else if ("audio".equals(split[0])) {
                    contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                } else {
                    contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                }
                return queryData(context, contentUri, MediaStore.MediaColumns._ID + "=?", new String[]{split[1]});
            }
            return null;
        }
        return queryData(context, uri, null, null);
    }

    private static String queryData(Context context, Uri uri, String selection, String[] args) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, selection, args, null);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    // 应用内文件选择器，结果由 FileChooserActivity.obtainResult 读取

    public static void selectVideo(Activity activity, int requestCode) {
        openChooser(activity, "选择视频", VIDEO_EXT, requestCode);
    }

    public static void selectAudio(Activity activity, int requestCode) {
        openChooser(activity, "选择音频", AUDIO_EXT, requestCode);
    }

    public static void selectImg(Activity activity, View view, int requestCode) {
        openChooser(activity, "选择图片", IMAGE_EXT, requestCode);
    }

    private static void openChooser(Activity activity, String title, String ext, int requestCode) {
        FileChooserConfig config = new FileChooserConfig();
        config.mode = FileChooserConfig.Mode.Open;
        config.title = title;
        config.pattern = ".*\\.(?i:" + ext + ")";
        activity.startActivityForResult(FileChooserActivity.createIntent(activity, config), requestCode);
    }

    // 系统选择器，结果是 data.getData() 的 Uri

    public static void sltVideo(Activity activity, int requestCode) {
        openSystemPicker(activity, "video/*", "选择视频文件", requestCode);
    }

    public static void sltAudio(Activity activity, int requestCode) {
        openSystemPicker(activity, "audio/*", "选择音频文件", requestCode);
    }

    private static void openSystemPicker(Activity activity, String type, String title, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType(type);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        try {
            activity.startActivityForResult(Intent.createChooser(intent, title), requestCode);
        } catch (ActivityNotFoundException e) {
            ToastUtils.show("请安装一个文件管理器");
        }
    }

    private static void close(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }
}
