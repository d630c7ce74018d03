package com.cyrovia.md5.util;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Tells a video by its first bytes, whatever its name (other apps' caches name their videos
 * without an extension).
 */
public class VideoFileChecker {

    /** "mp4", "mkv", "flv", "avi" or "ts"; "" when the file is not a video or cannot be read. */
    public static String getVideoFormat(String path) {
        byte[] h = new byte[12];
        int n;
        try (InputStream in = new FileInputStream(path)) {
            n = in.read(h);
        } catch (IOException e) {
            return "";
        }
        if (n < 12) return "";
        String ascii = new String(h, 0, 12, java.nio.charset.StandardCharsets.ISO_8859_1);
        if (ascii.startsWith("ftyp", 4)) return "mp4";
        if ((h[0] & 0xff) == 0x1a && (h[1] & 0xff) == 0x45 && (h[2] & 0xff) == 0xdf && (h[3] & 0xff) == 0xa3) return "mkv";
        if (ascii.startsWith("FLV")) return "flv";
        if (ascii.startsWith("RIFF") && ascii.startsWith("AVI", 8)) return "avi";
        if (h[0] == 0x47) return "ts";
        return "";
    }
}
