package com.cyrovia.md5.record.anim;

import android.graphics.Canvas;
import android.graphics.Path;

/**
 * Blinds (百叶窗): the area is cut into horizontal slats, each opening downwards from its top
 * edge, all together.
 */
public class AnimBaiYeChuang extends Anim {
    private static final int SLATS = 10;
    private final Path path = new Path();

    public AnimBaiYeChuang(EnterAnimLayout view) {
        super(view);
    }

    @Override
    public void handleCanvas(Canvas canvas, float rate) {
        path.reset();
        float slat = h / SLATS;
        for (int i = 0; i < SLATS; i++) {
            path.addRect(0, i * slat, w, i * slat + slat * rate, Path.Direction.CW);
        }
        canvas.clipPath(path);
    }
}
