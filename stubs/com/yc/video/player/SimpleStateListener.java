// Stand-in for the YC video player (yangchong211/YCVideoPlayer), which no registry serves: only the
// members the app calls, under the library's own names, playing through Android's MediaPlayer.
package com.yc.video.player;

/**
 * A player's state changes; override what is needed. Play states: -4 no URL, -3 the source could
 * not be opened or parsed, -2 network error, -1 playback error, 0 idle, 1 preparing, 2 prepared,
 * 3 playing, 4 paused, 7 completed. Player states: 1001 normal, 1002 full screen.
 */
public class SimpleStateListener {

    public void onPlayerStateChanged(int playerState) {
    }

    public void onPlayStateChanged(int playState) {
    }
}
