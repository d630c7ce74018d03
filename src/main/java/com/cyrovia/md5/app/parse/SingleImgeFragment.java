/*
 * Shows one image full screen in a dialog, loaded from the file path passed under the argument key
 * thumb, and closes on a tap on the image view.
 */
package com.cyrovia.md5.app.parse;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.cyrovia.md5.R;
import com.cyrovia.md5.APP;
import com.cyrovia.photoview.PhotoView;

/**
 * 单张图片预览
 */
public class SingleImgeFragment extends DialogFragment {

    public View rootView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_single_picture, container, false);
        if (getArguments() != null) {
            String thumb = getArguments().getString("thumb");
            // With no path the dialog still opens, showing the layout without loading anything.
            if (!TextUtils.isEmpty(thumb)) {
                final PhotoView imageView = (PhotoView) rootView.findViewById(R.id.imageView);
                imageView.setOnViewTapListener((view, x, y) -> dismiss());
                imageView.setOnPhotoTapListener((view, x, y) -> dismiss());
                // skipMemoryCache(false) keeps the memory cache in use for this load.
                RequestBuilder requestBuilder = (RequestBuilder) Glide.with(APP.context).load(thumb).skipMemoryCache(false);
                requestBuilder.into(imageView);
            }
        }
        return rootView;
    }

    @Override
    public void onResume() {
        // 使dialogfragment全屏
        WindowManager.LayoutParams lp = getDialog().getWindow().getAttributes();
        // This relies on getDialog() being non-null, as it is when the fragment is shown as a
        // dialog with show().
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        getDialog().getWindow().setAttributes(lp);

        super.onResume();
    }
}
