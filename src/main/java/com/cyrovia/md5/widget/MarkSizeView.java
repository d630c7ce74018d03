package com.cyrovia.md5.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Marks an area over what lies beneath: with mark type 0 a finger drag draws a rectangle, with
 * type 1 a free path. Lifting the finger confirms the mark to the listener; a mark smaller than
 * MIN_SIZE pixels is cancelled. A disabled view takes no touches.
 */
public class MarkSizeView extends View {

    public static final int MIN_SIZE = 10;

    /** The points of a free-hand mark, in view pixels. */
    public static class GraphicPath {
        public final List<int[]> points = new ArrayList<>();

        public Rect getBounds() {
            Rect r = new Rect(points.get(0)[0], points.get(0)[1], points.get(0)[0], points.get(0)[1]);
            for (int[] p : points) {
                r.union(p[0], p[1]);
            }
            return r;
        }
    }

    public interface OnMarkListener {
        void onConfirm(Rect markedArea);

        void onConfirm(GraphicPath path);

        void onCancel();

        void onTouch();
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect rect = new Rect();
    private GraphicPath path;
    private int markType;
    private int startX, startY;
    private OnMarkListener listener;

    public MarkSizeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4);
        paint.setColor(Color.GREEN);
    }

    public void setOnMarkListener(OnMarkListener listener) {
        this.listener = listener;
    }

    public void setMarkType(int markType) {
        this.markType = markType;
    }

    /** Clears the mark. */
    public void reset() {
        rect.setEmpty();
        path = null;
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        int x = (int) event.getX();
        int y = (int) event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startX = x;
                startY = y;
                rect.set(x, y, x, y);
                path = new GraphicPath();
                path.points.add(new int[]{x, y});
                if (listener != null) {
                    listener.onTouch();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                rect.set(Math.min(startX, x), Math.min(startY, y), Math.max(startX, x), Math.max(startY, y));
                path.points.add(new int[]{x, y});
                break;
            case MotionEvent.ACTION_UP:
                rect.set(Math.min(startX, x), Math.min(startY, y), Math.max(startX, x), Math.max(startY, y));
                path.points.add(new int[]{x, y});
                Rect area = markType == 1 ? path.getBounds() : rect;
                if (listener != null) {
                    if (area.width() < MIN_SIZE || area.height() < MIN_SIZE) {
                        reset();
                        listener.onCancel();
                    } else if (markType == 1) {
                        listener.onConfirm(path);
                    } else {
                        listener.onConfirm(new Rect(rect));
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                reset();
                break;
        }
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (markType == 1 && path != null) {
            Path p = new Path();
            p.moveTo(path.points.get(0)[0], path.points.get(0)[1]);
            for (int[] point : path.points) {
                p.lineTo(point[0], point[1]);
            }
            canvas.drawPath(p, paint);
        } else if (!rect.isEmpty()) {
            canvas.drawRect(rect, paint);
        }
    }
}
