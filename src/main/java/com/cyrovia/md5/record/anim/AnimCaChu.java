package com.cyrovia.md5.record.anim;

import android.graphics.Canvas;

/**
 * Wipe (擦除): the content is uncovered from the left edge to the right.
 */
public class AnimCaChu extends Anim {

    public AnimCaChu(EnterAnimLayout view) {
        super(view);
    }

    @Override
    public void handleCanvas(Canvas canvas, float rate) {
        canvas.clipRect(0, 0, w * rate, h);
    }
}
