package com.cyrovia.md5.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import com.android.approval.file_choose.FileChooserActivity;
import com.android.approval.file_choose.FileChooserConfig;
import com.pellarex.baselib.util.ToastUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * File helpers for downloaded files: sizes and paths for display, copying, merging, HLS segment
 * decryption, picking and installing.
 */
public class FileDownloader {

    /**
     * ISO-8859-1 maps every byte to one char and back, so a key read with readFile keeps its
     * bytes.
     */
    private static final String RAW = "ISO-8859-1";

    public static String formatSize(long size) {
        return FileUtils.readableFileSize(size);
    }

    /**
     * A path for display: the shared storage root is shown as "手机存储", e.g.
     * "/storage/emulated/0/Download/md5/a.mp4" gives "手机存储/Download/md5/a.mp4".
     */
    public static String formatPath(String path) {
        if (TextUtils.isEmpty(path)) {
            return "";
        }
        String root = Environment.getExternalStorageDirectory().getPath();
        if (path.startsWith(root)) {
            return "手机存储" + path.substring(root.length());
        }
        if (path.startsWith("/sdcard")) {
            return "手机存储" + path.substring("/sdcard".length());
        }
        return path;
    }

    public static boolean isFileExists(File file) {
        return file != null && file.isFile() && file.length() > 0;
    }

    public static boolean copy(File src, File dst) {
        return FileUtils.copyFile(src, dst);
    }

    public static File copy(InputStream in, String dir, String name) {
        return FileUtils.saveFile(in, dir, name);
    }

    /**
     * The directory, created when missing.
     */
    public static File createDir(String path) {
        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * An empty file name inside dir (an older file of that name is replaced).
     */
    public static File createFile(File dir, String name) throws IOException {
        createDir(dir.getPath());
        File file = new File(dir, name);
        if (file.exists()) {
            file.delete();
        }
        file.createNewFile();
        return file;
    }

    /**
     * The file's bytes as a String, one char per byte, so binary content such as an HLS key
     * survives; "" when it cannot be read.
     */
    public static String readFile(File file) {
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            byte[] data = new byte[(int) file.length()];
            int off = 0;
            int len;
            while (off < data.length && (len = in.read(data, off, data.length - off)) != -1) {
                off += len;
            }
            return new String(data, 0, off, RAW);
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        } finally {
            close(in);
        }
    }

    /**
     * Decrypts one AES-128 HLS segment (CBC, PKCS7, IV 0 as for media sequence 0) with the key
     * read by readFile. Returns false when the key or the segment is unusable.
     */
    public static boolean decryptFile(String key, String srcPath, String destPath) {
        return decryptFile(key, new byte[16], srcPath, destPath);
    }

    /**
     * As decryptFile, with the segment's IV (16 bytes).
     */
    public static boolean decryptFile(String key, byte[] iv, String srcPath, String destPath) {
        InputStream in = null;
        OutputStream out = null;
        try {
            byte[] keyBytes = key.getBytes(RAW);
            if (keyBytes.length != 16) {
                return false;
            }
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(keyBytes, "AES"), new IvParameterSpec(iv));
            File src = new File(srcPath);
            in = new FileInputStream(src);
            byte[] data = new byte[(int) src.length()];
            int off = 0;
            int len;
            while (off < data.length && (len = in.read(data, off, data.length - off)) != -1) {
                off += len;
            }
            byte[] plain = cipher.doFinal(data, 0, off);
            out = new FileOutputStream(destPath);
            out.write(plain);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            new File(destPath).delete();
            return false;
        } finally {
            close(in);
            close(out);
        }
    }

    /**
     * Joins the files byte after byte into output, e.g. mp3 parts or ts segments.
     */
    public static boolean mergeFiles(File[] files, String output) {
        return mergeFiles(files, output, false);
    }

    /**
     * As mergeFiles, and deletes the parts after a successful merge when deleteParts is set (the
     * decrypted copies of a local m3u8).
     */
    public static boolean mergeFiles(File[] files, String output, boolean deleteParts) {
        if (files == null || files.length == 0) {
            return false;
        }
        OutputStream out = null;
        try {
            out = new FileOutputStream(output);
            byte[] buffer = new byte[8192];
            for (File file : files) {
                InputStream in = new FileInputStream(file);
                try {
                    int len;
                    while ((len = in.read(buffer)) != -1) {
                        out.write(buffer, 0, len);
                    }
                } finally {
                    close(in);
                }
            }
            out.flush();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            close(out);
        }
        if (deleteParts) {
            for (File file : files) {
                file.delete();
            }
        }
        return true;
    }

    /**
     * Opens the app's file chooser for any file; the result comes back under requestCode.
     */
    public static void pickFile(Activity activity, int requestCode) {
        FileChooserConfig config = new FileChooserConfig();
        config.mode = FileChooserConfig.Mode.Open;
        config.title = "选择文件";
        activity.startActivityForResult(FileChooserActivity.createIntent(activity, config), requestCode);
    }

    /**
     * Hands the apk to the system installer through the app's FileProvider.
     */
    public static void install(Context context, File apk) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Uri uri;
            if (Build.VERSION.SDK_INT >= 24) {
                uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", apk);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                uri = Uri.fromFile(apk);
            }
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.show("文件在" + formatPath(apk.getParent()) + "目录下，请手动安装");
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
