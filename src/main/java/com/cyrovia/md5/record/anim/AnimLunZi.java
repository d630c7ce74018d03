/*
 * Clips the canvas to a pie wedge that sweeps clockwise from twelve o'clock around the centre,
 * covering the full circle at rate 1.
 */
package com.cyrovia.md5.record.anim;

import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;

/**
 * Description轮子
 */

public class AnimLunZi extends Anim {
    RectF oval;
    Path path1 = new Path();

    public AnimLunZi(EnterAnimLayout view) {
        super(view);
        // The radius is the full diagonal, so the arc passes outside every corner.
        float r = (float) Math.sqrt(Math.pow(w, 2) + Math.pow(h, 2));
        oval = new RectF(w / 2 - r, h / 2 - r, w + r - w / 2, h + r - h / 2);
    }

    @Override
    public void handleCanvas(Canvas canvas, float rate) {
        path1.reset();
        path1.addArc(oval, 270, 360 * rate);
        path1.lineTo(w / 2, h / 2);
        path1.close();
        canvas.clipPath(path1);
        canvas.save();
    }
}
