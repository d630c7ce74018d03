package com.cyrovia.md5.record.anim;

import android.graphics.Canvas;

/**
 * Split (劈裂): a vertical band opens from the middle line out to the left and right edges.
 */
public class AnimPiLie extends Anim {

    public AnimPiLie(EnterAnimLayout view) {
        super(view);
    }

    @Override
    public void handleCanvas(Canvas canvas, float rate) {
        float half = w / 2 * rate;
        canvas.clipRect(w / 2 - half, 0, w / 2 + half, h);
    }
}
