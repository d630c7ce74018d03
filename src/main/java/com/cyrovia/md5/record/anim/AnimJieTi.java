package com.cyrovia.md5.record.anim;

import android.graphics.Canvas;
import android.graphics.Path;

/**
 * Strips / steps (阶梯): horizontal strips each uncover from the left, every strip a step behind
 * the one above it, so a staircase edge runs from the top left corner to the bottom right.
 */
public class AnimJieTi extends Anim {
    private static final int STRIPS = 10;
    private final Path path = new Path();

    public AnimJieTi(EnterAnimLayout view) {
        super(view);
    }

    @Override
    public void handleCanvas(Canvas canvas, float rate) {
        path.reset();
        float strip = h / STRIPS;
        // Strip i starts when the one above is a step in; all of them are full at rate 1.
        for (int i = 0; i < STRIPS; i++) {
            float start = (float) i / (2 * STRIPS);
            float progress = Math.max(0f, Math.min(1f, (rate - start) / (1f - start)));
            path.addRect(0, i * strip, w * progress, (i + 1) * strip, Path.Direction.CW);
        }
        canvas.clipPath(path);
    }
}
