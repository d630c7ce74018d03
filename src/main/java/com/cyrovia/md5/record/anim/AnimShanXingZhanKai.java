/*
 * Clips the canvas to a fan centred on twelve o'clock that opens to both sides as rate grows.
 */
package com.cyrovia.md5.record.anim;

import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;

/**
 * Description扇形展开
 */

public class AnimShanXingZhanKai extends Anim {
    RectF oval;
    Path path1 = new Path();

    public AnimShanXingZhanKai(EnterAnimLayout view) {
        super(view);
        float r = (float) Math.sqrt(Math.pow(w, 2) + Math.pow(h, 2));
        oval = new RectF(w / 2 - r, h / 2 - r, w + r - w / 2, h + r - h / 2);
    }

    @Override
    public void handleCanvas(Canvas canvas, float rate) {
        path1.reset();
        // The start moves back by 180*rate while the sweep grows by 360*rate, which keeps the fan
        // symmetric. At rate 0.5 it spans 180 to 360 degrees, the top half; at rate 1 it is the
        // full circle.
        path1.addArc(oval, 270 - 180 * rate, 360 * rate);
        path1.lineTo(w / 2, h / 2);
        path1.close();
        canvas.clipPath(path1);
        canvas.save();
    }
}
