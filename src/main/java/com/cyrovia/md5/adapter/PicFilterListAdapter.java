/*
 * Lists images as rows that show a thumbnail, a file name taken from the URL, and the file size
 * and pixel dimensions. convert starts a Glide load of the URL. Once the picture is ready, it
 * either prints the size and dimensions already stored on the ImageItem or, when size is still
 * zero, measures the file on an RxJava io thread, writes the results back into the item and
 * updates the row on the main thread. The size view's tag links each row to the item it currently
 * shows, so late results for a recycled row are dropped.
 */
package com.cyrovia.md5.adapter;

import com.cyrovia.md5.R;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestListener;

import com.cyrovia.md5.app.parse.bean.ImageItem;
import com.cyrovia.md5.util.FileDownloader;
import com.cyrovia.md5.util.FileUtils;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PicFilterListAdapter extends BaseQuickAdapter<ImageItem, BaseViewHolder> {

    public PicFilterListAdapter(int layoutResId, @Nullable List<ImageItem> data) {
        super(layoutResId, data);
        new ArrayList<>();
    }

    @Override
    public void convert(BaseViewHolder helper, final ImageItem item) {
        ImageView photoIV = helper.getView(R.id.img);
        TextView sizeTV = helper.getView(R.id.sizeTv);
        // The tag is compared when the background measurement returns; a recycled row will have
        // been retagged with another item and is left alone.
        sizeTV.setTag(item);
        TextView nameTV = helper.getView(R.id.nameTv);

        final TextView resolutionTV = helper.getView(R.id.timeTv);
        helper.addOnClickListener(new int[]{R.id.downBtn});

        try {
            // Takes the text after the last slash, so "a/b/c.jpg" gives "c.jpg". With no slash,
            // lastIndexOf returns -1 and the whole string is used; a null url throws and is
            // caught.
            nameTV.setText(item.url.substring(item.url.lastIndexOf("/")+1));
        }catch (Exception e) {
            e.printStackTrace();
        }

        if (!TextUtils.isEmpty(item.url)) {
            RequestBuilder<Drawable> request = Glide.with(mContext)
                    .load(item.url)
                    .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.DATA);
            request.listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, com.bumptech.glide.request.target.Target<Drawable> target, boolean isFirstResource) {
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, com.bumptech.glide.request.target.Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            // A positive size means the item was measured before, so later binds
                            // of the same item reuse the stored values without touching the file.
                            if (item.size > 0) {
                                sizeTV.setText(FileDownloader.formatSize(item.size));
                                resolutionTV.setText(item.width + "x" + item.height);
                            } else {
                                // Read the image bounds and file size off the main thread
                                Observable<ImageItem> rx = Observable.create((ObservableOnSubscribe<ImageItem>) emitter -> {
                                    File file = FileUtils.getFile(item.url);
                                    if (file != null) {
                                        BitmapFactory.Options opts = new BitmapFactory.Options();
                                        // inJustDecodeBounds fills outWidth and outHeight without
                                        // allocating pixels; a 1080 by 1920 image yields the text
                                        // "1080x1920".
                                        opts.inJustDecodeBounds = true;
                                        BitmapFactory.decodeFile(file.getAbsolutePath(), opts);
                                        int width = opts.outWidth;
                                        int height = opts.outHeight;
                                        item.width = width;
                                        item.height = height;
                                        item.size = file.length();
                                        emitter.onNext(item);
                                    }
                                    // When no file is found nothing is emitted, and the row keeps
                                    // its current text.
                                    emitter.onComplete();
                                });
                                rx.subscribeOn(io.reactivex.schedulers.Schedulers.io())
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .subscribe(loaded -> {
                                            if (loaded != null && sizeTV != null && sizeTV.getTag() == loaded) {
                                                sizeTV.setText(FileDownloader.formatSize(item.size));
                                                resolutionTV.setText(item.width + "x" + item.height);
                                            }
                                        });
                            }
                            // Returning false lets Glide still place the drawable into the
                            // ImageView.
                            return false;
                        }
                    });

            request.centerCrop().into(photoIV);
        }
    }

}
