package com.cyrovia.md5.widget.fadeInTextview;

import android.text.TextPaint;
import android.text.style.CharacterStyle;
import android.text.style.UpdateAppearance;

/**
 * The span FadeInTextView puts on each character: it draws the character at its own opacity,
 * from 0 (hidden, as it starts) to 1 (the text's own colour).
 */
public class Span extends CharacterStyle implements UpdateAppearance {
    private float alpha;

    public void setAlpha(float alpha) {
        this.alpha = alpha;
    }

    @Override
    public void updateDrawState(TextPaint tp) {
        tp.setAlpha((int) (tp.getAlpha() * alpha));
    }
}
