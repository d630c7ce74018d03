/*
 * An ImageView that hands zoom and touch handling to a PhotoViewAttacher while the view itself
 * stays in MATRIX scale type. Scale type, long-click and tap listeners go to the attacher, each
 * image change calls attacher.update, and detaching from the window calls cleanup.
 */
package com.cyrovia.photoview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;


public class PhotoView extends ImageView implements IPhotoView {

	public final PhotoViewAttacher attacher;

	/**
	 * Holds a scale type set while attacher is still null during superclass construction; it has
	 * no initializer, so a value stored then survives until the constructor applies it.
	 */
	public ScaleType pendingScaleType;

	public PhotoView(Context context) {
		this(context, null);
	}

	public PhotoView(Context context, AttributeSet attr) {
		this(context, attr, 0);
	}

	public PhotoView(Context context, AttributeSet attr, int defStyle) {
		super(context, attr, defStyle);
		// Calls the superclass directly, because the override below would only store MATRIX as
		// pending for the attacher.
		super.setScaleType(ScaleType.MATRIX);
		attacher = new PhotoViewAttacher(this);

		// a scale type set during super construction is applied once the attacher exists
		if (null != pendingScaleType) {
			setScaleType(pendingScaleType);
			pendingScaleType = null;
		}
	}

	public void setOnPhotoTapListener(PhotoViewAttacher.OnPhotoTapListener listener) {
		attacher.setOnPhotoTapListener(listener);
	}

	@Override
	public void setOnLongClickListener(OnLongClickListener l) {
		attacher.setOnLongClickListener(l);
	}

	public void setOnViewTapListener(PhotoViewAttacher.OnViewTapListener listener) {
		attacher.setOnViewTapListener(listener);
	}

	@Override
	public ScaleType getScaleType() {
		return attacher.getScaleType();
	}

	@Override
	public void onDetachedFromWindow() {
		attacher.cleanup();
		super.onDetachedFromWindow();
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		// attacher is still null if the superclass constructor sets an image from attributes, so
		// no update happens then.
		if (attacher != null) {
			attacher.update();
		}
	}

	@Override
	public void setImageResource(int resId) {
		super.setImageResource(resId);
		if (attacher != null) {
			attacher.update();
		}
	}

	@Override
	public void setImageURI(Uri uri) {
		super.setImageURI(uri);
		if (attacher != null) {
			attacher.update();
		}
	}

	@Override
	public void setScaleType(ScaleType scaleType) {
		if (attacher != null) attacher.setScaleType(scaleType);
		else pendingScaleType = scaleType;
	}
}
