package com.cyrovia.photoview;

import android.view.View;
import android.widget.ImageView;

/**
 * What a zoomable picture view offers: its scale type (kept by the attacher, not the ImageView),
 * and listeners for taps on the picture, taps on the view, and long presses.
 */
public interface IPhotoView {
    ImageView.ScaleType getScaleType();

    void setScaleType(ImageView.ScaleType scaleType);

    void setOnLongClickListener(View.OnLongClickListener listener);

    void setOnPhotoTapListener(PhotoViewAttacher.OnPhotoTapListener listener);

    void setOnViewTapListener(PhotoViewAttacher.OnViewTapListener listener);
}
