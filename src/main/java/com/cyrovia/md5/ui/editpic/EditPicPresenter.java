package com.cyrovia.md5.ui.editpic;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.text.TextUtils;

import com.cyrovia.md5.APP;
import com.cyrovia.md5.util.DownloadPathUtils;
import com.pellarex.baselib.mvp.FragmentPresenter;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The picture tools' grid split: cuts a picture into equal tiles and saves them.
 */
public class EditPicPresenter extends FragmentPresenter<EditPicView> {

    /**
     * Cuts the picture at path into count tiles, columns to a row (count / columns rows), and
     * saves them as PNGs in the download folder, row by row from the top left, then scans them
     * into the gallery. count must fill whole rows; a missing or unreadable picture is reported.
     */
    public void splitGrid(String path, int count, int columns) {
        EditPicView view = getView();
        if (TextUtils.isEmpty(path)) {
            if (view != null) view.showMsg("", "请先选择图片");
            return;
        }
        if (columns <= 0 || count <= 0 || count % columns != 0) {
            throw new IllegalArgumentException(count + " tiles do not fill rows of " + columns);
        }
        if (view != null) view.showLoading();
        Observable.fromCallable(() -> writeTiles(path, count / columns, columns))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(tiles -> {
                    MediaScannerConnection.scanFile(APP.context, tiles.toArray(new String[0]), null, null);
                    done("已保存" + tiles.size() + "张图片，相册中可查看");
                }, e -> done("切图失败：" + e.getMessage()));
    }

    private void done(String msg) {
        EditPicView view = getView();
        if (view != null) {
            view.hideLoading();
            view.showMsg("", msg);
        }
    }

    static List<String> writeTiles(String path, int rows, int columns) throws IOException {
        Bitmap source = BitmapFactory.decodeFile(path);
        if (source == null) {
            throw new IOException("无法读取图片 " + path);
        }
        int tileWidth = source.getWidth() / columns;
        int tileHeight = source.getHeight() / rows;
        if (tileWidth == 0 || tileHeight == 0) {
            throw new IOException("图片太小");
        }
        List<String> tiles = new ArrayList<>();
        for (int row = 0; row < rows; row++) {
            for (int col = 0; col < columns; col++) {
                Bitmap tile = Bitmap.createBitmap(source, col * tileWidth, row * tileHeight, tileWidth, tileHeight);
                String out = DownloadPathUtils.outputPath("png");
                try (OutputStream os = new FileOutputStream(out)) {
                    tile.compress(Bitmap.CompressFormat.PNG, 100, os);
                }
                tiles.add(out);
            }
        }
        return tiles;
    }
}
