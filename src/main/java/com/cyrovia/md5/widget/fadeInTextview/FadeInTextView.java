/*
 * Fades text in one character at a time while animating is on. setText wraps the text in a
 * SpannableString with one Span per character, records the start time and requests a frame. Each
 * onDraw then passes every span an interpolated fraction of elapsed time through setAlpha, and
 * keeps requesting frames until the last character is done. At that point it clears animating and
 * calls the FadeListener. setAnimating(true) must come before setText, because only then is s
 * built, and onDraw reads s whenever animating is true.
 */
package com.cyrovia.md5.widget.fadeInTextview;

import android.content.Context;
import android.graphics.Canvas;
import android.text.SpannableString;
import android.text.Spanned;
import android.util.AttributeSet;
import android.view.ViewDebug;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.view.ViewCompat;

public class FadeInTextView extends AppCompatTextView {

	public interface FadeListener {
		void onFadeEnd();
	}

	public Interpolator interpolator;

	public long startTime;

	public long duration;

	public boolean animating = false;

	public SpannableString s;

	/**
	 * Last text given to setText; getText returns it in place of the spannable copy shown on
	 * screen.
	 */
	public CharSequence t;

	public FadeListener listener;

	public FadeInTextView(Context ctx) {
		super(ctx);
		initAnimator();
	}

	public FadeInTextView(Context ctx, AttributeSet attrs) {
		super(ctx, attrs);
		initAttributes(ctx, attrs);
	}

	public FadeInTextView(Context ctx, AttributeSet attrs, int defStyle) {
		super(ctx, attrs, defStyle);
		initAttributes(ctx, attrs);
	}

	public final void initAnimator() {
		interpolator = new DecelerateInterpolator();
		duration = 250;
	}

	public final void initAttributes(Context ctx, AttributeSet attrs) {
		interpolator = new DecelerateInterpolator();
		duration = 250;
	}

	@Override
	@ViewDebug.CapturedViewProperty
	public CharSequence getText() {
		return t;
	}


	public void setDuration(long duration) {
		this.duration = duration;
	}

	public void setAnimating(boolean animating) {
		this.animating = animating;
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		if (!animating) return;

		// each character starts fading in one duration after the previous one
		final long d = AnimationUtils.currentAnimationTimeMillis() - startTime;
		final Span[] spans = s.getSpans(0, s.length(), Span.class);
		final int count = spans.length;
		for (int i = 0; i < count; i++) {
			final Span s = spans[i];
			// Clamped to 0..duration: with duration 250 and d 600, character 1 gets 250 (fully
			// in), character 2 gets 100 (fraction 0.4 before interpolation) and character 3 gets
			// 0.
			float current = Math.max(Math.min(d - (i * duration), duration), 0);
			s.setAlpha(interpolator.getInterpolation(current / duration));
		}

		// Frames keep running until count * duration, e.g. 1000 ms for four characters; empty text
		// ends on the first frame and calls the listener at once.
		if (d < (count * duration)) ViewCompat.postInvalidateOnAnimation(this);
		else {
			animating = false;
			if (listener != null) listener.onFadeEnd();
		}
	}

	@Override
	public void setText(CharSequence text, BufferType type) {
		t = text;

		if (animating) {
			s = new SpannableString(text);

			// Spans of this type copied in from the given text are removed first, so each
			// character carries only the span added below.
			for (Span span : s.getSpans(0, s.length(), Span.class)) {
				s.removeSpan(span);
			}

			// one span per character so each can fade separately
			for (int i = 0, count = s.length(); i < count; i++) {
				s.setSpan(new Span(), i, i + 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			}

			super.setText(s, BufferType.SPANNABLE);
			startTime = AnimationUtils.currentAnimationTimeMillis();
			ViewCompat.postInvalidateOnAnimation(this);
		} else super.setText(text, type);
	}
}
