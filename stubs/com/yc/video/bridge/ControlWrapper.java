// Stand-in for the YC video player (yangchong211/YCVideoPlayer), which no registry serves: only the
// members the app calls, under the library's own names, playing through Android's MediaPlayer.
package com.yc.video.bridge;

import com.yc.video.player.VideoPlayer;

/** What a control view gets to drive the player it is attached to. */
public class ControlWrapper {

    private final VideoPlayer player;

    public ControlWrapper(VideoPlayer player) {
        this.player = player;
    }

    public void replay(boolean resetPosition) {
        player.replay(resetPosition);
    }
}
