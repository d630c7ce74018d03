package lib.update.core.util;

import android.os.SystemClock;

public class ClickUtils {
    private static long lastClick;

    /** A second click within half a second of the last one. */
    public static synchronized boolean isFastClick() {
        long now = SystemClock.uptimeMillis();
        boolean fast = lastClick != 0 && now - lastClick < 500;
        lastClick = now;
        return fast;
    }
}
