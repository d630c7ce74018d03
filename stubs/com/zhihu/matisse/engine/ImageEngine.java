// Stand-in for Matisse (com.zhihu.matisse, not served by any registry), written from the app's
// callers: what loads the picker's thumbnails.
package com.zhihu.matisse.engine;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.ImageView;

public interface ImageEngine {
    /** Loads a square thumbnail of about resize pixels a side of the picture or video at uri. */
    void loadThumbnail(Context context, int resize, Drawable placeholder, ImageView imageView, Uri uri);
}
