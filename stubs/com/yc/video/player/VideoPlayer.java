// Stand-in for the YC video player (yangchong211/YCVideoPlayer), which no registry serves: only the
// members the app calls, under the library's own names, playing through Android's MediaPlayer.
package com.yc.video.player;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Surface;
import android.view.TextureView;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.yc.video.tool.BaseToast;
import com.yc.video.ui.view.BasisVideoController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The player view. start() opens the URL set with the core of the global config (a MediaPlayer),
 * shows the picture on a TextureView and reports each play state to its controller and to the
 * state listeners: no URL (-4), a source that cannot be opened (-3), network (-2) or other (-1)
 * playback errors, then preparing (1), prepared (2), playing (3), paused (4), completed (7).
 */
public class VideoPlayer extends FrameLayout implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnCompletionListener, TextureView.SurfaceTextureListener {

    private static final int STATE_URL_NULL = -4, STATE_PARSE_ERROR = -3, STATE_NETWORK_ERROR = -2,
            STATE_ERROR = -1, STATE_IDLE = 0, STATE_PREPARING = 1, STATE_PREPARED = 2, STATE_PLAYING = 3,
            STATE_PAUSED = 4, STATE_COMPLETED = 7, MODE_FULL_SCREEN = 1002;

    private final List<SimpleStateListener> listeners = new ArrayList<>();
    private BasisVideoController controller;
    private MediaPlayer mediaPlayer;
    private Surface surface;
    private String url;
    private Map<String, String> headers;
    private int playState = STATE_IDLE;
    private boolean fullScreen;

    public VideoPlayer(Context context) {
        this(context, null);
    }

    public VideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        BaseToast.init(context);
        setBackgroundColor(Color.BLACK);
        TextureView textureView = new TextureView(context);
        textureView.setSurfaceTextureListener(this);
        addView(textureView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setController(BasisVideoController videoController) {
        removeView(controller);
        controller = videoController;
        if (controller != null) {
            controller.setMediaPlayer(this);
            addView(controller, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
    }

    public void addOnStateChangeListener(SimpleStateListener listener) {
        listeners.add(listener);
    }

    public void setUrl(String url) {
        setUrl(url, null);
    }

    public void setUrl(String url, Map<String, String> headers) {
        this.url = url;
        this.headers = headers;
    }

    public String getUrl() {
        return url;
    }

    /** Opens the URL set; when prepared or paused, plays on. */
    public void start() {
        if (playState == STATE_IDLE) {
            startPlay();
        } else if (playState == STATE_PREPARED || playState == STATE_PAUSED) {
            mediaPlayer.start();
            setPlayState(STATE_PLAYING);
        }
    }

    /** Opens the URL set again, from its start. */
    public void replay(boolean resetPosition) {
        releasePlayer();
        startPlay();
    }

    public void pause() {
        if (playState == STATE_PLAYING) {
            mediaPlayer.pause();
            setPlayState(STATE_PAUSED);
        }
    }

    public void resume() {
        if (playState == STATE_PAUSED) {
            mediaPlayer.start();
            setPlayState(STATE_PLAYING);
        }
    }

    public void release() {
        if (playState != STATE_IDLE) {
            releasePlayer();
            setPlayState(STATE_IDLE);
        }
    }

    /** Landscape, without the status bar, for the screen that holds the player. */
    public void startFullScreen() {
        Context context = getContext();
        while (!(context instanceof Activity) && context instanceof ContextWrapper) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        if (fullScreen || !(context instanceof Activity)) {
            return;
        }
        fullScreen = true;
        ((Activity) context).getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        ((Activity) context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        if (controller != null) {
            controller.setPlayerState(MODE_FULL_SCREEN);
        }
        for (SimpleStateListener listener : new ArrayList<>(listeners)) {
            listener.onPlayerStateChanged(MODE_FULL_SCREEN);
        }
    }

    private void startPlay() {
        if (TextUtils.isEmpty(url)) {
            setPlayState(STATE_URL_NULL);
            return;
        }
        mediaPlayer = VideoViewManager.getConfig().mPlayerFactory.createPlayer(getContext());
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnErrorListener(this);
        mediaPlayer.setOnCompletionListener(this);
        if (surface != null) {
            mediaPlayer.setSurface(surface);
        }
        // "c_type" carries the Content-Type a caller read from the server, for cores that pick a
        // parser by it; MediaPlayer finds the format itself, so it is not sent as a header.
        Map<String, String> requestHeaders = headers == null ? null : new HashMap<>(headers);
        if (requestHeaders != null) {
            requestHeaders.remove("c_type");
        }
        try {
            mediaPlayer.setDataSource(getContext(), Uri.parse(url), requestHeaders);
            mediaPlayer.prepareAsync();
            setPlayState(STATE_PREPARING);
        } catch (Exception e) {
            setPlayState(STATE_PARSE_ERROR);
        }
    }

    private void releasePlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    private void setPlayState(int state) {
        playState = state;
        if (VideoViewManager.getConfig().mIsEnableLog) {
            Log.d("VideoPlayer", "play state " + state + " " + url);
        }
        if (controller != null) {
            controller.setPlayState(state);
        }
        for (SimpleStateListener listener : new ArrayList<>(listeners)) {
            listener.onPlayStateChanged(state);
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        setPlayState(STATE_PREPARED);
        mp.start();
        setPlayState(STATE_PLAYING);
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        if (extra == MediaPlayer.MEDIA_ERROR_IO || extra == MediaPlayer.MEDIA_ERROR_TIMED_OUT) {
            setPlayState(STATE_NETWORK_ERROR);
        } else if (extra == MediaPlayer.MEDIA_ERROR_MALFORMED || extra == MediaPlayer.MEDIA_ERROR_UNSUPPORTED) {
            setPlayState(STATE_PARSE_ERROR);
        } else {
            setPlayState(STATE_ERROR);
        }
        return true;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        setPlayState(STATE_COMPLETED);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
        surface = new Surface(texture);
        if (mediaPlayer != null) {
            mediaPlayer.setSurface(surface);
        }
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
        if (mediaPlayer != null) {
            mediaPlayer.setSurface(null);
        }
        surface.release();
        surface = null;
        return true;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture texture) {
    }
}
