package com.cyrovia.md5.record.anim;

import android.graphics.Canvas;
import android.graphics.Path;

/**
 * Plus (十字形扩展): a cross centred on the area, a horizontal and a vertical band, widens until
 * its arms cover everything.
 */
public class AnimShiZiXingKuoZhan extends Anim {
    private final Path path = new Path();

    public AnimShiZiXingKuoZhan(EnterAnimLayout view) {
        super(view);
    }

    @Override
    public void handleCanvas(Canvas canvas, float rate) {
        path.reset();
        float dx = w / 2 * rate;
        float dy = h / 2 * rate;
        path.addRect(0, h / 2 - dy, w, h / 2 + dy, Path.Direction.CW);
        path.addRect(w / 2 - dx, 0, w / 2 + dx, h, Path.Direction.CW);
        canvas.clipPath(path);
    }
}
