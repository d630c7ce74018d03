// Stand-in for the YC video player (yangchong211/YCVideoPlayer), which no registry serves: only the
// members the app calls, under the library's own names, playing through Android's MediaPlayer.
package com.yc.video.player;

import com.yc.video.config.VideoPlayerConfig;

/** Holds the global config that each VideoPlayer reads when it starts. */
public class VideoViewManager {

    private static VideoPlayerConfig config;

    public static void setConfig(VideoPlayerConfig playerConfig) {
        config = playerConfig;
    }

    public static VideoPlayerConfig getConfig() {
        if (config == null) {
            config = VideoPlayerConfig.newBuilder().build();
        }
        return config;
    }
}
