// Stand-in for the YC video player (yangchong211/YCVideoPlayer), which no registry serves: only the
// members the app calls, under the library's own names, playing through Android's MediaPlayer.
package com.yc.video.ui.view;

import android.view.View;
import android.view.animation.Animation;

import androidx.annotation.NonNull;

import com.yc.video.bridge.ControlWrapper;

/** A view added to a controller; the controller passes on the player's changes. */
public interface InterControlView {

    void attach(@NonNull ControlWrapper controlWrapper);

    View getView();

    void onVisibilityChanged(boolean isVisible, Animation anim);

    void onPlayStateChanged(int playState);

    void onPlayerStateChanged(int playerState);

    void setProgress(int duration, int position);

    void onLockStateChanged(boolean isLocked);
}
