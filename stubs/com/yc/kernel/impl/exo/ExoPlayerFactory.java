// Stand-in for the YC video player (yangchong211/YCVideoPlayer), which no registry serves: only the
// members the app calls, under the library's own names, playing through Android's MediaPlayer.
package com.yc.kernel.impl.exo;

import android.content.Context;
import android.media.MediaPlayer;

import com.yc.kernel.factory.PlayerFactory;

/** The core the app asks for. ExoPlayer is not in this build: it plays through MediaPlayer. */
public class ExoPlayerFactory extends PlayerFactory {

    public static ExoPlayerFactory create() {
        return new ExoPlayerFactory();
    }

    @Override
    public MediaPlayer createPlayer(Context context) {
        return new MediaPlayer();
    }
}
