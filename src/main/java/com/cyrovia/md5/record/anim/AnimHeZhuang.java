package com.cyrovia.md5.record.anim;

import android.graphics.Canvas;

/**
 * Box (盒状): a rectangle of the area's proportions grows from the centre to the edges.
 */
public class AnimHeZhuang extends Anim {

    public AnimHeZhuang(EnterAnimLayout view) {
        super(view);
    }

    @Override
    public void handleCanvas(Canvas canvas, float rate) {
        float dx = w / 2 * rate;
        float dy = h / 2 * rate;
        canvas.clipRect(w / 2 - dx, h / 2 - dy, w / 2 + dx, h / 2 + dy);
    }
}
