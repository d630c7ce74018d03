package com.cyrovia.md5.record.anim;

import android.graphics.Canvas;
import android.graphics.Path;

/**
 * Checkerboard (棋盘): the area is a board of squares; the squares of one colour fill from their
 * left side in the first half of the time, those of the other colour in the second half.
 */
public class AnimQiPan extends Anim {
    private static final int COLUMNS = 8;
    private static final int ROWS = 8;
    private final Path path = new Path();

    public AnimQiPan(EnterAnimLayout view) {
        super(view);
    }

    @Override
    public void handleCanvas(Canvas canvas, float rate) {
        path.reset();
        float cw = w / COLUMNS;
        float ch = h / ROWS;
        float first = Math.min(1f, rate * 2);
        float second = Math.max(0f, rate * 2 - 1);
        for (int r = 0; r < ROWS; r++) {
            for (int c = 0; c < COLUMNS; c++) {
                float part = (r + c) % 2 == 0 ? first : second;
                if (part > 0) {
                    path.addRect(c * cw, r * ch, c * cw + cw * part, (r + 1) * ch, Path.Direction.CW);
                }
            }
        }
        canvas.clipPath(path);
    }
}
