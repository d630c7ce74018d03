// Stand-in for the YC video player (yangchong211/YCVideoPlayer), which no registry serves: only the
// members the app calls, under the library's own names, playing through Android's MediaPlayer.
package com.yc.video.config;

import com.yc.kernel.factory.PlayerFactory;
import com.yc.kernel.impl.exo.ExoPlayerFactory;

/** The players' global settings: the playback core and whether state changes are logged. */
public class VideoPlayerConfig {

    public final boolean mIsEnableLog;
    public final PlayerFactory mPlayerFactory;

    private VideoPlayerConfig(Builder builder) {
        mIsEnableLog = builder.enableLog;
        mPlayerFactory = builder.playerFactory != null ? builder.playerFactory : ExoPlayerFactory.create();
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private boolean enableLog;
        private PlayerFactory playerFactory;

        public Builder setLogEnabled(boolean enableLog) {
            this.enableLog = enableLog;
            return this;
        }

        public Builder setPlayerFactory(PlayerFactory playerFactory) {
            this.playerFactory = playerFactory;
            return this;
        }

        public VideoPlayerConfig build() {
            return new VideoPlayerConfig(this);
        }
    }
}
