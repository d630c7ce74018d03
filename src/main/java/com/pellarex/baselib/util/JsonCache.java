package com.pellarex.baselib.util;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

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
 * Text responses cached on disk under the app's cache dir, one file per key (the key's MD5).
 * Each file holds the expiry time in milliseconds on its first line (0: never expires), then the
 * text. An expired entry reads as missing and is deleted.
 */
public class JsonCache {
    private static JsonCache instance;
    private final File dir;

    private JsonCache(Context context) {
        dir = new File(context.getCacheDir(), "json_cache");
        if (!dir.exists()) {
            dir.mkdirs();
        }
    }

    public static synchronized JsonCache getInstance(Context context) {
        if (instance == null) {
            instance = new JsonCache(context.getApplicationContext() != null ? context.getApplicationContext() : context);
        }
        return instance;
    }

    /**
     * @param saveTime 有效期，单位秒
     */
    public void put(String key, String value, int saveTime) {
        long expireAt = saveTime > 0 ? System.currentTimeMillis() + saveTime * 1000L : 0;
        write(key, expireAt + "\n" + value);
    }

    /**
     * 永久保存
     */
    public void putJson(String key, JSONObject value) {
        write(key, "0\n" + value.toString());
    }

    /**
     * 缓存的文本，没有或已过期时返回 null
     */
    public String get(String key) {
        File file = fileOf(key);
        if (!file.exists()) {
            return null;
        }
        String content = read(file);
        if (content == null) {
            return null;
        }
        int lineEnd = content.indexOf('\n');
        if (lineEnd < 0) {
            file.delete();
            return null;
        }
        long expireAt;
        try {
            expireAt = Long.parseLong(content.substring(0, lineEnd));
        } catch (NumberFormatException e) {
            file.delete();
            return null;
        }
        if (expireAt != 0 && System.currentTimeMillis() > expireAt) {
            file.delete();
            return null;
        }
        return content.substring(lineEnd + 1);
    }

    /**
     * 缓存的json，没有、已过期或不是json时返回 null
     */
    public JSONObject getJson(String key) {
        String text = get(key);
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        try {
            return new JSONObject(text);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    private File fileOf(String key) {
        return new File(dir, md5(key));
    }

    private synchronized void write(String key, String content) {
        if (!dir.exists()) {
            dir.mkdirs();
        }
        try (OutputStream out = new FileOutputStream(fileOf(key))) {
            out.write(content.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private synchronized String read(File file) {
        try (InputStream in = new FileInputStream(file)) {
            byte[] bytes = new byte[(int) file.length()];
            int off = 0;
            int n;
            while (off < bytes.length && (n = in.read(bytes, off, bytes.length - off)) > 0) {
                off += n;
            }
            return new String(bytes, 0, off, StandardCharsets.UTF_8);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    private static String md5(String key) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(key.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            return String.valueOf(key.hashCode());
        }
    }
}
