/*
 * Shows a dialog that previews an image at an adjustable opacity and saves a copy at that opacity
 * as a PNG. onCreateView inflates the layout, binds the views, reads the "file" argument into
 * filePath and loads a preview, then wires the listeners. The seek bar only changes the
 * ImageView's drawing alpha. The convert button decodes the full file on an io thread, rewrites
 * every pixel's alpha through applyAlpha and writes the PNG into the download directory. Back on
 * the main thread it registers the file with the media scanner and dismisses.
 */
package com.cyrovia.md5.app.editpic;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.SeekBar;

import androidx.fragment.app.DialogFragment;

import com.cyrovia.md5.APP;
import com.cyrovia.md5.R;
import com.pellarex.baselib.util.ToastUtils;

import io.reactivex.schedulers.Schedulers;
import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class AlphaFragment extends DialogFragment {

    public SeekBar seekBar;
    public ImageView imageView;
    public String filePath;
    public View rootView;

    // Replaces the alpha channel of every pixel with the chosen level (0-100).
    public static Bitmap applyAlpha(Bitmap inputBitmap, int alphaLevel) {
        int imageWidth = inputBitmap.getWidth();
        int imageHeight = inputBitmap.getHeight();
        int totalPixels = imageWidth * imageHeight;

        int[] pixels = new int[totalPixels];
        inputBitmap.getPixels(pixels, 0, imageWidth, 0, 0, imageWidth, imageHeight);

        // Maps the 0–100 level to 0–255 with truncating integer division, e.g. 50 → 12750/100 =
        // 127 and 100 → 255.
        int newAlphaValue = alphaLevel * 255 / 100;

        for (int i = 0; i < pixels.length; i++) {
            // Masking with 0x00FFFFFF drops the old alpha and keeps red, green and blue, so only
            // transparency changes.
            pixels[i] = (newAlphaValue << 24) | (pixels[i] & 0x00FFFFFF);
        }

        // Builds a new ARGB_8888 bitmap from the edited array, so inputBitmap itself is not
        // modified.
        return Bitmap.createBitmap(pixels, imageWidth, imageHeight, Bitmap.Config.ARGB_8888);
    }

    /**
     * Static accessor that the seek-bar listener uses to reach this fragment's imageView.
     */
    public static ImageView getImageView(AlphaFragment alphaFragment) {
        return alphaFragment.imageView;
    }

    /**
     * Must run after rootView is inflated, and before setListeners, which uses seekBar.
     */
    public final void findViews() {
        seekBar = rootView.findViewById(R.id.seek_bar);
        imageView = rootView.findViewById(R.id.image_view);
    }

    public final void setListeners() {
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // Uses the same 0–100 to 0–255 scaling as applyAlpha, done in float and truncated
                // by the cast, e.g. 33 → 84.15 → 84. This changes only how the view draws, not the
                // file.
                float alphaLevel = i * 255.0f / 100;
                getImageView(AlphaFragment.this).setImageAlpha((int) alphaLevel);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        rootView.findViewById(R.id.convert_pic).setOnClickListener(v -> {
            // Disabled so repeated taps can't start parallel saves. It is re-enabled only on
            // error, because success dismisses the dialog.
            v.setEnabled(false);
            Observable.create((ObservableOnSubscribe<File>) e -> {
                try {
                    // Decodes the full file rather than the preview, so the output keeps the
                    // source resolution. The progress is read at the moment of the tap.
                    Bitmap inputBitmap = BitmapFactory.decodeFile(filePath);
                    Bitmap outputBitmap = applyAlpha(inputBitmap, seekBar.getProgress());
                    File outputDir = new File(com.cyrovia.md5.util.DownloadPathUtils.getDownloadDir());
                    if (!outputDir.exists()) outputDir.mkdirs();
                    // Names the file by the current time to the second, so two saves within the
                    // same second get the same name and the later write replaces the earlier file.
                    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");
                    String date = formatter.format(new Date(System.currentTimeMillis()));
                    File outputFile = new File(outputDir, date + ".png");
                    // try-with-resources closes the stream even when compress throws.
                    try (FileOutputStream out = new FileOutputStream(outputFile)) {
                        outputBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                    }
                    e.onNext(outputFile);
                    e.onComplete();
                } catch (Exception exception) {
                    exception.printStackTrace();
                    e.onError(exception);
                }
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(file -> {
                ToastUtils.show("转换完毕，相册中可查看");
                // Registers the new file with the media scanner so gallery apps list it.
                MediaScannerConnection.scanFile(APP.context, new String[]{file.toString()}, null, null);
                dismiss();
            }, throwable -> {
                ToastUtils.show(throwable.getMessage());
                // Lets the user try again after a failure.
                v.setEnabled(true);
            });
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_alpha, container, false);
        findViews();
        // Without arguments, filePath stays null and no preview is loaded.
        if (getArguments() != null) {
            filePath = getArguments().getString("file");

            if (!TextUtils.isEmpty(filePath)) {
                com.bumptech.glide.Glide.with(APP.context).load(filePath).skipMemoryCache(false).into(imageView);
            }
        }
        setListeners();
        return rootView;
    }

    @Override
    public void onResume() {
        // Widens the dialog window to the full width and lets its height follow the content. This
        // is done in onResume, when getDialog() already has a window.
        WindowManager.LayoutParams l = getDialog().getWindow().getAttributes();
        l.width = ViewGroup.LayoutParams.MATCH_PARENT;
        l.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        getDialog().getWindow().setAttributes(l);
        super.onResume();
    }

}
