// Stand-in for the YC video player (yangchong211/YCVideoPlayer), which no registry serves: only the
// members the app calls, under the library's own names, playing through Android's MediaPlayer.
package com.yc.video.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyrovia.md5.R;
import com.yc.video.bridge.ControlWrapper;
import com.yc.video.player.VideoPlayer;

import java.util.ArrayList;
import java.util.List;

/**
 * The controls over a VideoPlayer: the title, an error message with a retry view (id "retry",
 * linked into the app's one R), and the control views added to it. A tap shows or hides those.
 */
public class BasisVideoController extends FrameLayout {

    private final List<InterControlView> components = new ArrayList<>();
    private final TextView titleView;
    private final LinearLayout errorView;
    private final TextView messageView;
    private ControlWrapper controlWrapper;
    private boolean showing;

    public BasisVideoController(Context context) {
        super(context);
        titleView = new TextView(context);
        titleView.setTextColor(Color.WHITE);
        addView(titleView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));
        errorView = new LinearLayout(context);
        errorView.setOrientation(LinearLayout.VERTICAL);
        errorView.setVisibility(GONE);
        messageView = new TextView(context);
        messageView.setTextColor(Color.WHITE);
        TextView retry = new TextView(context);
        retry.setId(R.id.retry);
        retry.setText("重试");
        retry.setTextColor(Color.WHITE);
        retry.setOnClickListener(v -> {
            errorView.setVisibility(GONE);
            controlWrapper.replay(false);
        });
        errorView.addView(messageView);
        errorView.addView(retry);
        addView(errorView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        setOnClickListener(v -> {
            showing = !showing;
            for (InterControlView component : components) {
                component.onVisibilityChanged(showing, null);
            }
        });
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void addControlComponent(InterControlView... views) {
        for (InterControlView view : views) {
            components.add(view);
            if (controlWrapper != null) {
                view.attach(controlWrapper);
            }
            addView(view.getView(), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
    }

    /** Called by the player this controller is set on. */
    public void setMediaPlayer(VideoPlayer player) {
        controlWrapper = new ControlWrapper(player);
        for (InterControlView component : components) {
            component.attach(controlWrapper);
        }
    }

    /** Called by the player on each play state; states below 0 are errors. */
    public void setPlayState(int playState) {
        errorView.setVisibility(playState < 0 ? VISIBLE : GONE);
        if (playState < 0) {
            messageView.setText(playState == -4 ? "视频地址为空" : playState == -3 ? "视频无法打开"
                    : playState == -2 ? "网络异常，请检查网络" : "播放出错");
            errorView.bringToFront();
        }
        for (InterControlView component : components) {
            component.onPlayStateChanged(playState);
        }
    }

    /** Called by the player when it enters full screen. */
    public void setPlayerState(int playerState) {
        for (InterControlView component : components) {
            component.onPlayerStateChanged(playerState);
        }
    }
}
