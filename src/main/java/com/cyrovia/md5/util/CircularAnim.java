package com.cyrovia.md5.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * A circular reveal that grows from a tapped view until it covers the whole activity, then calls
 * back (the caller usually opens the next screen there) and fades the cover away:
 * {@code CircularAnim.fullActivity(activity, view).colorOrImageRes(R.color.x).go(listener)}.
 */
public class CircularAnim {

    public interface OnAnimationEndListener {
        void onAnimationEnd();
    }

    public static FullActivityBuilder fullActivity(Activity activity, View triggerView) {
        return new FullActivityBuilder(activity, triggerView);
    }

    public static class FullActivityBuilder {
        private static final long DURATION = 400;
        private final Activity activity;
        private final View triggerView;
        private int colorOrImageRes = android.R.color.white;

        FullActivityBuilder(Activity activity, View triggerView) {
            this.activity = activity;
            this.triggerView = triggerView;
        }

        /** A colour or a drawable resource that fills the growing circle. */
        public FullActivityBuilder colorOrImageRes(int res) {
            colorOrImageRes = res;
            return this;
        }

        public void go(final OnAnimationEndListener listener) {
            final ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
            int[] at = new int[2];
            triggerView.getLocationInWindow(at);
            int cx = at[0] + triggerView.getWidth() / 2;
            int cy = at[1] + triggerView.getHeight() / 2;
            int w = decor.getWidth();
            int h = decor.getHeight();
            float radius = (float) Math.hypot(Math.max(cx, w - cx), Math.max(cy, h - cy));

            final ImageView cover = new ImageView(activity);
            cover.setScaleType(ImageView.ScaleType.CENTER_CROP);
            cover.setImageResource(colorOrImageRes);
            decor.addView(cover, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            Animator reveal = ViewAnimationUtils.createCircularReveal(cover, cx, cy, 0, radius);
            reveal.setDuration(DURATION);
            reveal.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    if (listener != null) {
                        listener.onAnimationEnd();
                    }
                    cover.animate().alpha(0).setDuration(DURATION).withEndAction(() -> decor.removeView(cover)).start();
                }
            });
            reveal.start();
        }
    }
}
