package com.cyrovia.md5.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;

/**
 * The circular reveal that covers the screen from a tapped view before the next screen opens:
 * fullActivity(activity, view).colorOrImageRes(color).go(listener). The cover is taken away once
 * the listener has run.
 */
public class CircularAnim {

    public interface OnAnimationEndListener {
        void onAnimationEnd();
    }

    public static FullActivityBuilder fullActivity(Activity activity, View triggerView) {
        return new FullActivityBuilder(activity, triggerView);
    }

    public static class FullActivityBuilder {
        private final Activity activity;
        private final View triggerView;
        private int colorRes = android.R.color.white;

        FullActivityBuilder(Activity activity, View triggerView) {
            this.activity = activity;
            this.triggerView = triggerView;
        }

        public FullActivityBuilder colorOrImageRes(int colorRes) {
            this.colorRes = colorRes;
            return this;
        }

        public void go(OnAnimationEndListener listener) {
            ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
            View cover = new View(activity);
            cover.setBackgroundColor(ContextCompat.getColor(activity, colorRes));
            decor.addView(cover, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            int[] at = new int[2];
            if (triggerView != null) triggerView.getLocationInWindow(at);
            int cx = at[0] + (triggerView == null ? 0 : triggerView.getWidth() / 2);
            int cy = at[1] + (triggerView == null ? 0 : triggerView.getHeight() / 2);
            float radius = (float) Math.hypot(Math.max(cx, decor.getWidth() - cx), Math.max(cy, decor.getHeight() - cy));
            Runnable end = () -> {
                listener.onAnimationEnd();
                decor.postDelayed(() -> decor.removeView(cover), 300);
            };
            if (!decor.isAttachedToWindow()) {
                end.run();
                return;
            }
            Animator anim = ViewAnimationUtils.createCircularReveal(cover, cx, cy, 0, radius);
            anim.setDuration(400);
            anim.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    end.run();
                }
            });
            anim.start();
        }
    }
}
