// Stand-in for the YC video player (yangchong211/YCVideoPlayer), which no registry serves: only the
// members the app calls, under the library's own names, playing through Android's MediaPlayer.
package com.yc.video.tool;

import android.annotation.SuppressLint;
import android.content.Context;
import android.widget.Toast;

/** The player's short messages. A VideoPlayer gives it the application context. */
public final class BaseToast {

    @SuppressLint("StaticFieldLeak")
    private static Context app;

    public static void init(Context context) {
        app = context.getApplicationContext();
    }

    public static void showRoundRectToast(CharSequence notice) {
        if (app != null && notice != null && notice.length() > 0) {
            Toast.makeText(app, notice, Toast.LENGTH_SHORT).show();
        }
    }
}
