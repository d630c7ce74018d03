/*
 * Slides the content in from the left, shifting it by w*rate - w: from -w at rate 0 to 0 at rate
 * 1.
 */
package com.cyrovia.md5.record.anim;

import android.graphics.Canvas;

public class AnimQieRuLeft extends Anim {

    public AnimQieRuLeft(EnterAnimLayout view) {
        super(view);
    }

    @Override
    public void handleCanvas(Canvas canvas, float rate) {
        canvas.translate(w * rate - w, 0);
        canvas.save();
    }
}
