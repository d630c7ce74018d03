/*
 * Clips the canvas to a diamond centred on the view that grows with rate, revealing the content
 * from the middle outward.
 */
package com.cyrovia.md5.record.anim;

import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Region;

/**
 * Description菱形
 */

public class AnimLingXing extends Anim {
    Path path1 = new Path();

    public AnimLingXing(EnterAnimLayout view) {
        super(view);
    }

    @Override
    public void handleCanvas(Canvas canvas, float rate) {
        path1.reset();
        float ration = 1 - rate;
        // At rate 0 all vertices sit at (w/2, h/2). At rate 1 the top vertex reaches (w/2, -h/2),
        // and the corners lie on the diamond's edges.
        path1.moveTo(w / 2, -h / 2 + h * ration);
        path1.lineTo(-w / 2 + w * ration, h / 2);
        path1.lineTo(w / 2, h + h / 2 - h * ration);
        path1.lineTo(w + w / 2 - w * ration, h / 2);
        path1.close();
        canvas.clipPath(path1);
        canvas.save();
    }
}
