/*
 * Clips the canvas to eight wedges around the centre that widen together with rate until they meet
 * and cover the whole view.
 */
package com.cyrovia.md5.record.anim;

import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;

public class AnimMiZi extends Anim {
    RectF oval;
    private float sweepAngle = 45;
    Path path1 = new Path();

    public AnimMiZi(EnterAnimLayout view) {
        super(view);
        float r = (float) Math.sqrt(Math.pow(w, 2) + Math.pow(h, 2));
        oval = new RectF(w / 2 - r, h / 2 - r, w + r - w / 2, h + r - h / 2);
    }

    @Override
    public void handleCanvas(Canvas canvas, float rate) {
        path1.reset();
        addSectors(rate);
        canvas.clipPath(path1);
        canvas.save();
    }

    private void addSectors(float rate) {
        // The wedges start at 22.5, 67.5 … 337.5 degrees and each sweeps up to 45 degrees. At rate
        // 0.5 every wedge is 22.5 degrees wide, so half the circle shows.
        for (int i = 22; i < 360; i += 45) {
            path1.addArc(oval, i + 0.5f, sweepAngle * rate);
            path1.lineTo(w / 2, h / 2);
        }
    }

    private void addSector(float rate) {
        path1.addArc(oval, 270 - 180 * rate, 360 * rate);
        path1.lineTo(w / 2, h / 2);
        path1.close();
    }
}
