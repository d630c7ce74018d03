/*
 * Clips the canvas to an ellipse around the centre whose size grows in proportion to rate.
 */
package com.cyrovia.md5.record.anim;

import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;

/**
 * Description圆形
 */

public class AnimYuanXingKuoZhan extends Anim {
    private static final String TAG = "AnimYuanXingKuoZhan";
    Path path1 = new Path();
    RectF oval = new RectF();

    public AnimYuanXingKuoZhan(EnterAnimLayout view) {
        super(view);
    }

    @Override
    public void handleCanvas(Canvas canvas, float rate) {
        path1.reset();
        double ration = Math.sqrt(2);
        // The half-axes are w/2·√2·rate and h/2·√2·rate, so at rate 1 the ellipse passes exactly
        // through the corners. Bounds are cut to int: w = 100 at rate 0.5 gives left 14 and right
        // 85.
        int left = (int) (w / 2 * (1 - ration * rate));
        int right = (int) (w / 2 * (1 + ration * rate));
        int top = (int) (h / 2 * (1 - ration * rate));
        int bottom = (int) (h / 2 * (1 + ration * rate));
        oval.set(left, top, right, bottom);
        path1.addOval(oval, Path.Direction.CCW);
        path1.close();
        canvas.clipPath(path1);
        canvas.save();
    }
}
