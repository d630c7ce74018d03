package com.cyrovia.md5.util;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Strings cached as files under the app's cache folder, each with an optional lifetime.
 */
public class ACache {

    private final File dir;

    private ACache(File dir) {
        this.dir = dir;
    }

    public static ACache get(Context context) {
        File dir = new File(context.getCacheDir(), "ACache");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return new ACache(dir);
    }

    /**
     * Keeps value under key for saveTime seconds.
     */
    public void put(String key, String value, int saveTime) {
        long expires = System.currentTimeMillis() + saveTime * 1000L;
        write(key, expires + "\n" + value);
    }

    /**
     * The cached string, or null when there is none or it has expired (an expired entry is
     * removed).
     */
    public String getAsString(String key) {
        File file = fileOf(key);
        if (!file.isFile()) {
            return null;
        }
        String content = read(file);
        int newline = content == null ? -1 : content.indexOf('\n');
        if (newline < 0) {
            file.delete();
            return null;
        }
        try {
            if (Long.parseLong(content.substring(0, newline)) < System.currentTimeMillis()) {
                file.delete();
                return null;
            }
        } catch (NumberFormatException e) {
            file.delete();
            return null;
        }
        return content.substring(newline + 1);
    }

    private File fileOf(String key) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(key.getBytes(StandardCharsets.UTF_8));
            return new File(dir, String.format("%032x", new BigInteger(1, digest)));
        } catch (NoSuchAlgorithmException e) {
            return new File(dir, String.valueOf(key.hashCode()));
        }
    }

    private void write(String key, String content) {
        try (OutputStream out = new FileOutputStream(fileOf(key))) {
            out.write(content.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private String read(File file) {
        try (InputStream in = new FileInputStream(file)) {
            byte[] data = new byte[(int) file.length()];
            int off = 0;
            int len;
            while (off < data.length && (len = in.read(data, off, data.length - off)) != -1) {
                off += len;
            }
            return new String(data, 0, off, StandardCharsets.UTF_8);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
