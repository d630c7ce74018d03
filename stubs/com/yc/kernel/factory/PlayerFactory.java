// Stand-in for the YC video player (yangchong211/YCVideoPlayer), which no registry serves: only the
// members the app calls, under the library's own names, playing through Android's MediaPlayer.
package com.yc.kernel.factory;

import android.content.Context;
import android.media.MediaPlayer;

/** Makes the playback core a VideoPlayer plays through. */
public abstract class PlayerFactory {
    public abstract MediaPlayer createPlayer(Context context);
}
