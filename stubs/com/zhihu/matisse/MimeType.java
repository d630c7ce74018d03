// Stand-in for Matisse (com.zhihu.matisse, not served by any registry), written from the app's
// callers: the media formats a picker may offer, and the sets the callers choose from.
package com.zhihu.matisse;

import java.util.EnumSet;
import java.util.Set;

public enum MimeType {
    JPEG("image/jpeg"), PNG("image/png"), GIF("image/gif"), BMP("image/bmp", "image/x-ms-bmp"),
    WEBP("image/webp"), HEIC("image/heic", "image/heif"),
    MP4("video/mp4"), THREEGPP("video/3gpp", "video/3gpp2"), MKV("video/x-matroska"), WEBM("video/webm"),
    MPEG("video/mpeg"), QUICKTIME("video/quicktime"), AVI("video/avi", "video/x-msvideo"), TS("video/mp2ts");

    private final String[] names;

    MimeType(String... names) {
        this.names = names;
    }

    boolean isVideo() {
        return names[0].startsWith("video/");
    }

    public static Set<MimeType> ofAll() {
        return EnumSet.allOf(MimeType.class);
    }

    public static Set<MimeType> ofImage() {
        return EnumSet.range(JPEG, HEIC);
    }

    public static Set<MimeType> ofVideo() {
        return EnumSet.range(MP4, TS);
    }

    /** Whether a media-store row of this MIME name (null when the store gives none) is in the set. */
    static boolean accepts(Set<MimeType> set, String name, boolean video) {
        for (MimeType type : set) {
            if (type.isVideo() != video) continue;
            if (name == null) return true;
            for (String n : type.names) {
                if (n.equalsIgnoreCase(name)) return true;
            }
        }
        return false;
    }
}
