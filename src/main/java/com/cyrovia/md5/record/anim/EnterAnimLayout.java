package com.cyrovia.md5.record.anim;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;

/**
 * A frame whose children enter through an effect (Anim). Nothing is drawn before the first
 * effect starts; while one runs, each frame is clipped (or moved) by the effect at the time
 * reached, from 0 to 1, and the layout redraws until the effect's time is over; then it draws
 * its children whole and calls its end listener.
 */
public class EnterAnimLayout extends FrameLayout {

    public interface OnEndListener {
        void onEnd();
    }

    private Anim anim;
    private ValueAnimator animator;
    private float rate;
    private boolean started;
    private OnEndListener onEndListener;

    public EnterAnimLayout(Context context) {
        super(context);
    }

    public EnterAnimLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EnterAnimLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    void setAnim(Anim anim) {
        this.anim = anim;
    }

    public void setOnEndListener(OnEndListener onEndListener) {
        this.onEndListener = onEndListener;
    }

    /** Starts the current effect; one still running is dropped without its end being told. */
    void start(long duration) {
        if (animator != null) {
            animator.removeAllListeners();
            animator.cancel();
        }
        started = true;
        rate = 0;
        final ValueAnimator running = ValueAnimator.ofFloat(0f, 1f);
        running.setDuration(duration);
        running.setInterpolator(new LinearInterpolator());
        running.addUpdateListener(a -> {
            rate = (float) a.getAnimatedValue();
            invalidate();
        });
        running.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator a) {
                animator = null;
                invalidate();
                if (onEndListener != null) {
                    onEndListener.onEnd();
                }
            }
        });
        animator = running;
        running.start();
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (!started) {
            return;
        }
        if (animator == null || anim == null) {
            super.dispatchDraw(canvas);
            return;
        }
        int saved = canvas.save();
        anim.handleCanvas(canvas, rate);
        super.dispatchDraw(canvas);
        canvas.restoreToCount(saved);
    }
}
