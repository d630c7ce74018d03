package com.cyrovia.md5.app.m3u8;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads a local m3u8 playlist (one saved with its segments, such as an app's offline cache).
 */
public class M3u8Parser {

    private static final Pattern KEY_URI = Pattern.compile("URI=\"([^\"]+)\"");

    /**
     * Adds the playlist's segment files to tss in play order and returns the key file of its
     * #EXT-X-KEY, or "" when it names none. Paths are taken relative to the playlist's folder; a web
     * address stands for the file of that name beside the playlist.
     */
    public static String parse(List<String> tss, File m3u8) throws IOException {
        String key = "";
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(m3u8), StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                if (line.startsWith("#EXT-X-KEY")) {
                    Matcher m = KEY_URI.matcher(line);
                    if (m.find() && !line.contains("METHOD=NONE")) {
                        key = local(m3u8, m.group(1));
                    }
                } else if (!line.isEmpty() && !line.startsWith("#")) {
                    tss.add(local(m3u8, line));
                }
            }
        }
        return key;
    }

    private static String local(File m3u8, String ref) {
        if (ref.startsWith("file://")) {
            ref = ref.substring("file://".length());
        } else if (ref.matches("(?i)https?://.*")) {
            ref = ref.replaceFirst("[?#].*$", "");
            ref = ref.substring(ref.lastIndexOf('/') + 1);
        }
        return ref.startsWith("/") ? ref : new File(m3u8.getParentFile(), ref).getPath();
    }
}
