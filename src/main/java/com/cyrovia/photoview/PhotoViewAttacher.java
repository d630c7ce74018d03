package com.cyrovia.photoview;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

/**
 * Gives an ImageView pinch zoom, double-tap zoom and drag. The picture is first fitted to the view
 * by the scale type (the base matrix), then the user's zoom and pan (the supplementary matrix) are
 * applied on top; the view draws the product as its MATRIX image matrix. A confirmed single tap
 * on the picture goes to the photo tap listener with the tap's place as a share of the picture's
 * width and height (0..1); a tap beside the picture, or any tap when no photo listener is set,
 * goes to the view tap listener with the view coordinates.
 */
public class PhotoViewAttacher implements View.OnTouchListener, View.OnLayoutChangeListener {

    public interface OnPhotoTapListener {
        void onPhotoTap(View view, float x, float y);
    }

    public interface OnViewTapListener {
        void onViewTap(View view, float x, float y);
    }

    static final float MIN_SCALE = 1f, MID_SCALE = 1.75f, MAX_SCALE = 3f;

    private ImageView imageView;
    private final Matrix baseMatrix = new Matrix();
    private final Matrix suppMatrix = new Matrix();
    private final Matrix drawMatrix = new Matrix();
    private final float[] values = new float[9];
    private final GestureDetector gestureDetector;
    private final ScaleGestureDetector scaleDetector;
    private ImageView.ScaleType scaleType = ImageView.ScaleType.FIT_CENTER;
    private OnPhotoTapListener photoTapListener;
    private OnViewTapListener viewTapListener;
    private View.OnLongClickListener longClickListener;

    public PhotoViewAttacher(ImageView imageView) {
        this.imageView = imageView;
        imageView.setOnTouchListener(this);
        imageView.addOnLayoutChangeListener(this);
        gestureDetector = new GestureDetector(imageView.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return onTap(e.getX(), e.getY());
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Steps min -> mid -> max -> min around the tapped point.
                float scale = getScale();
                float next = scale < MID_SCALE ? MID_SCALE : scale < MAX_SCALE ? MAX_SCALE : MIN_SCALE;
                zoomBy(next / scale, e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                suppMatrix.postTranslate(-dx, -dy);
                applyMatrix();
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                if (longClickListener != null && getImageView() != null) {
                    longClickListener.onLongClick(getImageView());
                }
            }
        });
        scaleDetector = new ScaleGestureDetector(imageView.getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float scale = getScale();
                float target = Math.max(MIN_SCALE, Math.min(MAX_SCALE, scale * detector.getScaleFactor()));
                zoomBy(target / scale, detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
    }

    public ImageView getImageView() {
        return imageView;
    }

    public void setOnPhotoTapListener(OnPhotoTapListener listener) {
        photoTapListener = listener;
    }

    public void setOnViewTapListener(OnViewTapListener listener) {
        viewTapListener = listener;
    }

    public void setOnLongClickListener(View.OnLongClickListener listener) {
        longClickListener = listener;
    }

    public ImageView.ScaleType getScaleType() {
        return scaleType;
    }

    public void setScaleType(ImageView.ScaleType scaleType) {
        if (scaleType == ImageView.ScaleType.MATRIX) {
            throw new IllegalArgumentException("MATRIX is not supported in PhotoView");
        }
        if (scaleType != this.scaleType) {
            this.scaleType = scaleType;
            update();
        }
    }

    /** The user's zoom, 1 when the picture is shown as the scale type fits it. */
    public float getScale() {
        suppMatrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    /** Where the picture is drawn in the view now, or null without a picture. */
    public RectF getDisplayRect() {
        Drawable d = imageView == null ? null : imageView.getDrawable();
        if (d == null) return null;
        RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(suppMatrix);
        drawMatrix.mapRect(rect);
        return rect;
    }

    /** Refits the picture (new picture, size or scale type) and drops the user's zoom. */
    public void update() {
        if (imageView == null) return;
        Drawable d = imageView.getDrawable();
        baseMatrix.reset();
        suppMatrix.reset();
        if (d != null) {
            float vw = imageView.getWidth() - imageView.getPaddingLeft() - imageView.getPaddingRight();
            float vh = imageView.getHeight() - imageView.getPaddingTop() - imageView.getPaddingBottom();
            float dw = d.getIntrinsicWidth(), dh = d.getIntrinsicHeight();
            if (vw > 0 && vh > 0 && dw > 0 && dh > 0) {
                float ws = vw / dw, hs = vh / dh;
                switch (scaleType) {
                    case CENTER:
                        baseMatrix.postTranslate((vw - dw) / 2, (vh - dh) / 2);
                        break;
                    case CENTER_CROP:
                        fit(Math.max(ws, hs), vw, vh, dw, dh);
                        break;
                    case CENTER_INSIDE:
                        fit(Math.min(1f, Math.min(ws, hs)), vw, vh, dw, dh);
                        break;
                    case FIT_XY:
                        baseMatrix.setScale(ws, hs);
                        break;
                    default:
                        float s = Math.min(ws, hs);
                        baseMatrix.setScale(s, s);
                        float tx = scaleType == ImageView.ScaleType.FIT_START ? 0
                                : scaleType == ImageView.ScaleType.FIT_END ? vw - dw * s : (vw - dw * s) / 2;
                        float ty = scaleType == ImageView.ScaleType.FIT_START ? 0
                                : scaleType == ImageView.ScaleType.FIT_END ? vh - dh * s : (vh - dh * s) / 2;
                        baseMatrix.postTranslate(tx, ty);
                }
            }
        }
        applyMatrix();
    }

    /** Lets go of the view (it is leaving the window). */
    public void cleanup() {
        if (imageView == null) return;
        imageView.setOnTouchListener(null);
        imageView.removeOnLayoutChangeListener(this);
        photoTapListener = null;
        viewTapListener = null;
        longClickListener = null;
        imageView = null;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (imageView == null || imageView.getDrawable() == null) return false;
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        return true;
    }

    @Override
    public void onLayoutChange(View v, int l, int t, int r, int b, int ol, int ot, int or, int ob) {
        if (r - l != or - ol || b - t != ob - ot) update();
    }

    private boolean onTap(float x, float y) {
        if (imageView == null) return false;
        RectF rect = getDisplayRect();
        if (photoTapListener != null && rect != null && rect.contains(x, y)) {
            photoTapListener.onPhotoTap(imageView, (x - rect.left) / rect.width(), (y - rect.top) / rect.height());
            return true;
        }
        if (viewTapListener != null) {
            viewTapListener.onViewTap(imageView, x, y);
        }
        return false;
    }

    private static float shift(float start, float end, float size) {
        if (end - start <= size) return (size - (end - start)) / 2 - start;
        if (start > 0) return -start;
        return end < size ? size - end : 0;
    }

    private void fit(float s, float vw, float vh, float dw, float dh) {
        baseMatrix.setScale(s, s);
        baseMatrix.postTranslate((vw - dw * s) / 2, (vh - dh * s) / 2);
    }

    private void zoomBy(float factor, float focusX, float focusY) {
        suppMatrix.postScale(factor, factor, focusX, focusY);
        applyMatrix();
    }

    private void applyMatrix() {
        if (imageView == null) return;
        // Keeps the picture on screen: centred along a side where it is smaller than the view,
        // and with no gap at the edges along a side where it is larger.
        RectF rect = getDisplayRect();
        if (rect != null) {
            suppMatrix.postTranslate(shift(rect.left, rect.right, imageView.getWidth()),
                    shift(rect.top, rect.bottom, imageView.getHeight()));
        }
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(suppMatrix);
        imageView.setImageMatrix(drawMatrix);
    }
}
