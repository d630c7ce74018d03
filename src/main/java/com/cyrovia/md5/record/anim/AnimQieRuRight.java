/*
 * Slides the content in from the right, its horizontal offset shrinking from w at rate 0 to 0 at
 * rate 1.
 */
package com.cyrovia.md5.record.anim;

import android.graphics.Canvas;

public class AnimQieRuRight extends Anim {

    public AnimQieRuRight(EnterAnimLayout view) {
        super(view);
    }

    @Override
    public void handleCanvas(Canvas canvas, float rate) {
        canvas.translate(w - w * rate, 0);
        canvas.save();
    }
}
