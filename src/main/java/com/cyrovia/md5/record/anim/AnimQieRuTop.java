/*
 * Slides the content down from above, shifting it by h*rate - h: from -h at rate 0 to 0 at rate 1.
 */
package com.cyrovia.md5.record.anim;

import android.graphics.Canvas;

public class AnimQieRuTop extends Anim {

    public AnimQieRuTop(EnterAnimLayout view) {
        super(view);
    }

    @Override
    public void handleCanvas(Canvas canvas, float rate) {
        canvas.translate(0, h * rate - h);
        canvas.save();
    }
}
