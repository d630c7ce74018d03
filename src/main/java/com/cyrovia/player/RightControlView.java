/*
 * An overlay control component with download, cast and share buttons, added to the player's
 * controller. Clicks are sorted by view id and forwarded to the ControlListener, and are ignored
 * while no listener is set. The view starts hidden and follows the controller's visibility and
 * lock state; progress and player-state callbacks do nothing.
 */
package com.cyrovia.player;

import com.cyrovia.md5.R;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.yc.video.bridge.ControlWrapper;
import com.yc.video.ui.view.InterControlView;

public class RightControlView extends FrameLayout implements InterControlView, View.OnClickListener {
    public ImageView rightButton;
    public ImageView leftButton;
    public ControlListener listener;

    public RightControlView(@NonNull Context context) {
        super(context);
        initView(context);
    }

    public RightControlView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public RightControlView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public final void initView(Context context) {
        // Stays GONE until the controller reports it visible.
        setVisibility(GONE);
        LayoutInflater.from(getContext()).inflate(R.layout.right_control_view,
                this, true);

        findViewById(R.id.download).setOnClickListener(this);
        leftButton = (ImageView) findViewById(R.id.cast);
        rightButton = (ImageView) findViewById(R.id.share);
        leftButton.setOnClickListener(this);
        // Only the share button is null-checked; the layout must provide the download and cast
        // views.
        if (rightButton != null) {
            rightButton.setOnClickListener(this);
        }
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void setProgress(int duration, int position) {

    }

    @Override
    public void onVisibilityChanged(boolean isVisible, Animation anim) {
        // Follows the controller's show and hide; the animation argument is not used.
        if (isVisible) {
            setVisibility(VISIBLE);
        } else {
            setVisibility(GONE);
        }
    }

    @Override
    public void onPlayStateChanged(int percent) {

    }

    @Override
    public void onPlayerStateChanged(int percent) {

    }

    /**
     * The ControlWrapper is not stored; this view only reacts to visibility and lock changes.
     */
    @Override
    public void attach(@NonNull ControlWrapper wrapper) {

    }

    @Override
    public void onLockStateChanged(boolean isLocked) {
        // Locking hides the buttons; unlocking shows them even if the controller was hidden.
        if (isLocked) {
            setVisibility(GONE);
        } else {
            setVisibility(VISIBLE);
        }
    }

    public void setControlListener(ControlListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id; a click from a view with any other id does nothing.
        if (v.getId() == R.id.cast) {
            if (listener != null) {
                listener.onCast();
            }
        } else if (v.getId() == R.id.download) {
            if (listener != null) {
                listener.onDownload();
            }
        } else if (v.getId() == R.id.share) {
            if (listener != null) {
                listener.onShare();
            }
        }
    }

    /**
     * Callbacks for the three buttons; the player activity implements them by posting
     * DownloadEvent, CastEvent and ShareEvent with its current title and url.
     */
    public interface ControlListener {
        void onDownload();
        void onCast();
        void onShare();
    }
}
