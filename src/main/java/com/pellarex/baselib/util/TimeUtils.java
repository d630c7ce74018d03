package com.pellarex.baselib.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Times shown in lists (the sniffing browser's favourites and history). */
public class TimeUtils {

    /** A time in milliseconds as "yyyy-MM-dd HH:mm", in the device's time zone. */
    public static String format(long time) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(time));
    }
}
