package com.cyrovia.md5.record.anim;

import android.graphics.Canvas;
import android.graphics.Path;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/**
 * Dissolve inwards (向内溶解): the area is a grid of small cells that appear one by one, the
 * outer rings of cells before the inner ones, in a scattered order within each ring.
 */
public class AnimXiangNeiRongJie extends Anim {
    private static final int CELLS = 16;
    private final Path path = new Path();
    /** Cell numbers (row * CELLS + column) in the order they appear. */
    private final List<Integer> order = new ArrayList<>();

    public AnimXiangNeiRongJie(EnterAnimLayout view) {
        super(view);
        Random random = new Random();
        for (int ring = 0; ring < CELLS / 2; ring++) {
            List<Integer> cells = new ArrayList<>();
            for (int r = 0; r < CELLS; r++) {
                for (int c = 0; c < CELLS; c++) {
                    int fromEdge = Math.min(Math.min(r, c), Math.min(CELLS - 1 - r, CELLS - 1 - c));
                    if (fromEdge == ring) {
                        cells.add(r * CELLS + c);
                    }
                }
            }
            Collections.shuffle(cells, random);
            order.addAll(cells);
        }
    }

    @Override
    public void handleCanvas(Canvas canvas, float rate) {
        path.reset();
        float cw = w / CELLS;
        float ch = h / CELLS;
        int shown = Math.round(order.size() * Math.max(0f, Math.min(1f, rate)));
        for (int i = 0; i < shown; i++) {
            int r = order.get(i) / CELLS;
            int c = order.get(i) % CELLS;
            path.addRect(c * cw, r * ch, (c + 1) * cw, (r + 1) * ch, Path.Direction.CW);
        }
        canvas.clipPath(path);
    }
}
