package com.cyrovia.md5.app.parse;

import android.graphics.BitmapFactory;

import androidx.annotation.Nullable;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.cyrovia.md5.app.parse.bean.ImageItem;
import com.cyrovia.md5.util.ImageCacheUtils;

import io.reactivex.ObservableEmitter;

import java.io.File;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * One picture of the picture list has downloaded: its bytes and pixel size go into the item, the
 * file is recorded as its cached copy and emitted. When every picture of the list has answered
 * (loaded or failed), the list's stream completes on the main thread.
 */
public class ImageDownloadCallback implements RequestListener<File> {

    private static final Map<ObservableEmitter<?>, AtomicInteger> ANSWERED = Collections.synchronizedMap(new WeakHashMap<>());

    private final PicFilterListActivity activity;
    private final int index;
    private final ObservableEmitter<File> emitter;
    private final ImageItem item;

    public ImageDownloadCallback(PicFilterListActivity activity, int index, ObservableEmitter<File> emitter, ImageItem item) {
        this.activity = activity;
        this.index = index;
        this.emitter = emitter;
        this.item = item;
    }

    @Override
    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<File> target, boolean isFirstResource) {
        answered();
        return false;
    }

    @Override
    public boolean onResourceReady(File file, Object model, Target<File> target, DataSource dataSource, boolean isFirstResource) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        item.width = options.outWidth;
        item.height = options.outHeight;
        item.size = file.length();
        ImageCacheUtils.put(item.url, file);
        synchronized (emitter) {
            if (!emitter.isDisposed()) {
                emitter.onNext(file);
            }
        }
        answered();
        return false;
    }

    private void answered() {
        AtomicInteger count;
        synchronized (ANSWERED) {
            count = ANSWERED.get(emitter);
            if (count == null) {
                ANSWERED.put(emitter, count = new AtomicInteger());
            }
        }
        if (count.incrementAndGet() == activity.items.size()) {
            activity.runOnUiThread(() -> {
                synchronized (emitter) {
                    if (!emitter.isDisposed()) {
                        emitter.onComplete();
                    }
                }
            });
        }
    }
}
