package com.cyrovia.md5.record.anim;

import android.graphics.Canvas;

/**
 * An enter effect of an EnterAnimLayout. It is made for one layout, whose width and height it
 * takes (w, h) before the subclass body runs, and becomes that layout's effect. While the effect
 * runs the layout calls handleCanvas before drawing its children, with rate going from 0 to 1:
 * the effect clips or moves the canvas so that the part of the children shown at that moment is
 * drawn.
 */
public abstract class Anim {
    protected final EnterAnimLayout view;
    protected float w;
    protected float h;

    public Anim(EnterAnimLayout view) {
        this.view = view;
        w = view.getWidth();
        h = view.getHeight();
        view.setAnim(this);
    }

    /** Runs the effect for the given time in milliseconds. */
    public void startAnimation(long ms) {
        view.start(ms);
    }

    public abstract void handleCanvas(Canvas canvas, float rate);
}
