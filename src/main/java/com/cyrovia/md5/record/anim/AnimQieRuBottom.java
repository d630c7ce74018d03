/*
 * Slides the content up from below: the offset falls from h at rate 0 to 0 at rate 1, for example
 * h/2 at 0.5.
 */
package com.cyrovia.md5.record.anim;

import android.graphics.Canvas;

public class AnimQieRuBottom extends Anim {

    public AnimQieRuBottom(EnterAnimLayout view) {
        super(view);
    }

    @Override
    public void handleCanvas(Canvas canvas, float rate) {
        canvas.translate(0, h - h * rate);
        canvas.save();
    }

}
