// Stand-in for Matisse (com.zhihu.matisse, not served by any registry), written from the app's
// callers: the round check mark drawn over a media cell; it shows a tick, or the pick's number.
package com.zhihu.matisse.internal.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

public class CheckView extends View {
    private static final int SIZE_DP = 24;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private boolean checked;
    private int number;

    public CheckView(Context context) {
        this(context, null);
    }

    public CheckView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
        number = 0;
        invalidate();
    }

    /** Checked with its number shown when number > 0, unchecked otherwise. */
    public void setCheckedNum(int number) {
        this.number = Math.max(number, 0);
        checked = number > 0;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = (int) (SIZE_DP * density);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float stroke = 2 * density;
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        float r = Math.min(cx, cy) - stroke;
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(checked ? 0xFF1E8AE8 : 0x40000000);
        canvas.drawCircle(cx, cy, r, paint);
        paint.setColor(0xFFFFFFFF);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        canvas.drawCircle(cx, cy, r, paint);
        if (!checked) return;
        if (number > 0) {
            paint.setStyle(Paint.Style.FILL);
            paint.setTextSize(r);
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(String.valueOf(number), cx, cy - (paint.ascent() + paint.descent()) / 2, paint);
        } else {
            Path tick = new Path();
            tick.moveTo(cx - r / 2, cy);
            tick.lineTo(cx - r / 8, cy + r / 3);
            tick.lineTo(cx + r / 2, cy - r / 3);
            canvas.drawPath(tick, paint);
        }
    }
}
