// Stand-in for Matisse (com.zhihu.matisse, not served by any registry), written from the app's
// callers: the picker screen. It lists the media store's pictures and/or videos of the chosen
// MIME types, newest first; a tap picks or unpicks (up to maxSelectable), the camera button (with
// capture) adds a new shot, and the confirm button returns the picked files' paths.
package com.zhihu.matisse;

import android.content.ActivityNotFoundException;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.zhihu.matisse.internal.ui.widget.CheckView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MatisseActivity extends AppCompatActivity {
    static final String EXTRA_RESULT_SELECTION_PATH = "extra_result_selection_path";
    private static final int COLUMNS = 3;
    private static final int REQUEST_CAPTURE = 1;
    private static final int REQUEST_PERMISSION = 2;

    /** The settings of the last forResult call. */
    static SelectionCreator spec;

    private static final class Item {
        final String path;
        final Uri uri;
        final boolean video;
        final long date;

        Item(String path, Uri uri, boolean video, long date) {
            this.path = path;
            this.uri = uri;
            this.video = video;
            this.date = date;
        }
    }

    private SelectionCreator creator;
    private boolean images;
    private boolean videos;
    private final List<Item> items = new ArrayList<>();
    private final List<String> selected = new ArrayList<>();
    private boolean selectedVideo;
    private GridView grid;
    private Button confirm;
    private Uri captureUri;

    private final BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            FrameLayout cell = (FrameLayout) convertView;
            if (cell == null) {
                cell = new FrameLayout(MatisseActivity.this) {
                    @Override
                    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
                    }
                };
                ImageView thumb = new ImageView(MatisseActivity.this);
                thumb.setScaleType(ImageView.ScaleType.CENTER_CROP);
                cell.addView(thumb, new FrameLayout.LayoutParams(-1, -1));
                CheckView check = new CheckView(MatisseActivity.this);
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(-2, -2, Gravity.TOP | Gravity.END);
                lp.setMargins(dp(4), dp(4), dp(4), dp(4));
                cell.addView(check, lp);
            }
            Item item = items.get(position);
            int width = grid.getWidth() > 0 ? grid.getWidth() / COLUMNS : dp(120);
            int resize = Math.max(1, (int) (width * creator.thumbnailScale));
            creator.imageEngine.loadThumbnail(MatisseActivity.this, resize, new ColorDrawable(0xFFE0E0E0),
                    (ImageView) cell.getChildAt(0), item.uri);
            CheckView check = (CheckView) cell.getChildAt(1);
            if (creator.countable) {
                check.setCheckedNum(selected.indexOf(item.path) + 1);
            } else {
                check.setChecked(selected.contains(item.path));
            }
            return cell;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        creator = spec;
        if (creator == null) {
            finish();
            return;
        }
        setRequestedOrientation(creator.orientation);
        for (MimeType type : creator.mimeTypes) {
            if (type.isVideo()) videos = true; else images = true;
        }
        setTitle(creator.showSingleMediaType && images != videos ? (images ? "选择图片" : "选择视频") : "选择媒体");

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        FrameLayout content = new FrameLayout(this);
        grid = new GridView(this);
        grid.setNumColumns(COLUMNS);
        grid.setHorizontalSpacing(dp(2));
        grid.setVerticalSpacing(dp(2));
        grid.setAdapter(adapter);
        grid.setOnItemClickListener((parent, view, position, id) -> toggle(items.get(position)));
        content.addView(grid, new FrameLayout.LayoutParams(-1, -1));
        TextView empty = new TextView(this);
        empty.setText("没有可选的媒体");
        empty.setGravity(Gravity.CENTER);
        content.addView(empty, new FrameLayout.LayoutParams(-1, -1));
        grid.setEmptyView(empty);
        root.addView(content, new LinearLayout.LayoutParams(-1, 0, 1f));

        LinearLayout bar = new LinearLayout(this);
        bar.setGravity(Gravity.END);
        if (creator.capture) {
            Button camera = new Button(this);
            camera.setText("拍照");
            camera.setOnClickListener(v -> capture());
            bar.addView(camera);
        }
        confirm = new Button(this);
        confirm.setOnClickListener(v -> {
            setResult(RESULT_OK, new Intent().putStringArrayListExtra(EXTRA_RESULT_SELECTION_PATH, new ArrayList<>(selected)));
            finish();
        });
        bar.addView(confirm);
        root.addView(bar, new LinearLayout.LayoutParams(-1, -2));
        setContentView(root);

        load();
        if (Build.VERSION.SDK_INT >= 23) {
            String[] wanted = Build.VERSION.SDK_INT >= 33
                    ? new String[]{"android.permission.READ_MEDIA_IMAGES", "android.permission.READ_MEDIA_VIDEO"}
                    : new String[]{"android.permission.READ_EXTERNAL_STORAGE"};
            for (String permission : wanted) {
                if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(wanted, REQUEST_PERMISSION);
                    break;
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_PERMISSION) load();
    }

    private void load() {
        items.clear();
        if (images) query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, false);
        if (videos) query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, true);
        Collections.sort(items, (a, b) -> Long.compare(b.date, a.date));
        refresh();
    }

    private void query(Uri base, boolean video) {
        String[] projection = {MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA,
                MediaStore.MediaColumns.MIME_TYPE, MediaStore.MediaColumns.DATE_MODIFIED};
        try (Cursor c = getContentResolver().query(base, projection, null, null, null)) {
            if (c == null) return;
            int id = c.getColumnIndex(MediaStore.MediaColumns._ID);
            int data = c.getColumnIndex(MediaStore.MediaColumns.DATA);
            int mime = c.getColumnIndex(MediaStore.MediaColumns.MIME_TYPE);
            int date = c.getColumnIndex(MediaStore.MediaColumns.DATE_MODIFIED);
            while (c.moveToNext()) {
                String path = data < 0 ? null : c.getString(data);
                if (path == null || !MimeType.accepts(creator.mimeTypes, mime < 0 ? null : c.getString(mime), video)) continue;
                Uri uri = id < 0 ? Uri.fromFile(new File(path)) : ContentUris.withAppendedId(base, c.getLong(id));
                items.add(new Item(path, uri, video, date < 0 ? 0 : c.getLong(date)));
            }
        } catch (SecurityException e) {
            // Not allowed to read the store (yet): the list stays empty until the permission comes.
        }
    }

    private void toggle(Item item) {
        if (selected.remove(item.path)) {
            refresh();
            return;
        }
        if (creator.maxSelectable == 1) selected.clear();
        if (creator.mediaTypeExclusive && !selected.isEmpty() && selectedVideo != item.video) {
            toast("不能同时选择图片和视频");
            return;
        }
        if (selected.size() >= creator.maxSelectable) {
            toast("最多只能选择" + creator.maxSelectable + "个");
            return;
        }
        selected.add(item.path);
        selectedVideo = item.video;
        refresh();
    }

    private void refresh() {
        adapter.notifyDataSetChanged();
        confirm.setText("确定(" + selected.size() + "/" + creator.maxSelectable + ")");
        confirm.setEnabled(!selected.isEmpty());
    }

    /** Shoots a picture (a video when only videos are offered) into a new media-store entry. */
    private void capture() {
        boolean video = !images;
        Uri store = video ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, (video ? "VID_" : "IMG_") + System.currentTimeMillis() + (video ? ".mp4" : ".jpg"));
        values.put(MediaStore.MediaColumns.MIME_TYPE, video ? "video/mp4" : "image/jpeg");
        captureUri = getContentResolver().insert(store, values);
        if (captureUri == null) {
            toast("无法拍照");
            return;
        }
        Intent intent = new Intent(video ? MediaStore.ACTION_VIDEO_CAPTURE : MediaStore.ACTION_IMAGE_CAPTURE)
                .putExtra(MediaStore.EXTRA_OUTPUT, captureUri)
                .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        try {
            startActivityForResult(intent, REQUEST_CAPTURE);
        } catch (ActivityNotFoundException e) {
            getContentResolver().delete(captureUri, null, null);
            toast("没有相机应用");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_CAPTURE || captureUri == null) return;
        if (resultCode != RESULT_OK) {
            getContentResolver().delete(captureUri, null, null);
            return;
        }
        String path = null;
        try (Cursor c = getContentResolver().query(captureUri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            if (c != null && c.moveToFirst()) path = c.getString(0);
        }
        load();
        for (Item item : items) {
            if (item.path.equals(path) && !selected.contains(path)) toggle(item);
        }
    }

    private int dp(int value) {
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }

    private void toast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }
}
