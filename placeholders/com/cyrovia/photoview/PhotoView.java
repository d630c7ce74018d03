// Placeholder (placeholders/, see README): the first-commit PhotoView (src/main/java, step 6 (issue 7)) is not in the
// build yet; the picture preview (app/parse/SingleImgeFragment) shows its picture in one. A plain
// ImageView whose tap reaches both tap listeners. javac reads it only while that class is not in the build (placeholders/ is the -sourcepath); once it is, it yields and this file can go.
package com.cyrovia.photoview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

public class PhotoView extends ImageView {

    public interface OnViewTapListener {
        void onViewTap(View view, float x, float y);
    }

    public interface OnPhotoTapListener {
        void onPhotoTap(View view, float x, float y);
    }

    private OnViewTapListener viewTap;
    private OnPhotoTapListener photoTap;

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(v -> {
            if (photoTap != null) photoTap.onPhotoTap(v, 0.5f, 0.5f);
            if (viewTap != null) viewTap.onViewTap(v, getWidth() / 2f, getHeight() / 2f);
        });
    }

    public void setOnViewTapListener(OnViewTapListener listener) {
        viewTap = listener;
    }

    public void setOnPhotoTapListener(OnPhotoTapListener listener) {
        photoTap = listener;
    }
}
