/*
 * Shows a list of images whose URLs arrive in the launching intent. The user can filter them by
 * minimum size, width and height, sort them by size, preview one, or copy cached files into the
 * public Pictures folder. The unfiltered list is built once in handleIntent and given to the
 * adapter. Filtering swaps the adapter to filterItems, and reset swaps it back. initData asks
 * Glide to fetch every image at original size, and every request's callback shares one emitter.
 * Copy and preview both need ImageCacheUtils to find a cached file for the URL, so they only work
 * for images already fetched.
 */
package com.cyrovia.md5.app.parse;

import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.cyrovia.md5.R;
import com.pellarex.baselib.base.BaseActivity;
import com.pellarex.baselib.rx.LifecycleUtils;
import com.cyrovia.md5.adapter.PicFilterListAdapter;
import com.cyrovia.md5.app.parse.bean.ImageItem;
import com.cyrovia.md5.util.FileDownloader;
import com.cyrovia.md5.util.ImageCacheUtils;
import com.pellarex.baselib.util.ToastUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class PicFilterListActivity extends BaseActivity {

    public RecyclerView recyclerView;
    public PicFilterListAdapter adapter;
    /**
     * Passed by reference to the adapter in initView. While no filter is active, the adapter shows
     * and sorts this very list, so a size sort then also sets the order that later filters keep.
     */
    public ArrayList<ImageItem> items = new ArrayList<>();//原始的list
    /**
     * Rebuilt from items on each confirmed filter and then set as the adapter data; it is cleared
     * and refilled in place, never replaced.
     */
    public ArrayList<ImageItem> filterItems = new ArrayList<>();//筛选后的list
    /**
     * Thresholds from the filter dialog, all 0 until the user confirms or resets it. minSize is
     * multiplied by 1024 before it is compared with item.size; minWidth and minHeight are compared
     * directly with item.width and item.height.
     */
    public int minWidth;
    public int minHeight;
    public int minSize;

    @Override
    public void handleIntent(Intent intent) {
        // Without extras, items stays empty and the list shows nothing.
        if (intent.getExtras() == null) return;

        Bundle extras = intent.getExtras();
        String title = extras.getString("title");
        final ArrayList<String> list = extras.getStringArrayList("list");
        // Each URL becomes one ImageItem in the order given; a missing list leaves items empty.
        if (list!=null){
            for (String url : list) {
                items.add(new ImageItem(url));
            }
        }

    }

    @Override
    public void initData() {
        Observable.create(new ObservableOnSubscribe<File>() {
            @Override
            public void subscribe(ObservableEmitter<File> emitter) throws Exception {
                long startTime = System.currentTimeMillis();
                // Walks the list from last to first, giving each request its index, its item and
                // the shared emitter through ImageDownloadCallback. submit() only queues the
                // request, so the loop returns before any image has arrived.
                for (int i = items.size() - 1; i >= 0; i--) {
                    final int finalI = i;
                    final ImageItem item = items.get(i);
                    Glide.with(PicFilterListActivity.this)
                            .downloadOnly()
                            .load(item.url)
                            .override(Integer.MIN_VALUE, Integer.MIN_VALUE) // 原始尺寸
                            .listener(new ImageDownloadCallback(PicFilterListActivity.this, finalI, emitter, item)).submit();
                }
                // Measures only the time spent queuing the requests, not the downloads.
                long endTime = System.currentTimeMillis();
                Log.e(TAG, "initData: spendtime:"+(endTime-startTime));

            }
        }).compose(LifecycleUtils.bind(this)).subscribe(new Consumer<File>() {
            @Override
            public void accept(File file) throws Exception {

            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                throwable.printStackTrace();
            }
        }, new Action() {
            // The subscribe method above never completes the emitter itself, so this refresh runs
            // only once a callback ends the stream; the File values are ignored.
            @Override
            public void run() throws Exception {

                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_pic_filter;
    }

    @Override
    public void initView() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.action_bar);
        toolbar.setContentInsetStartWithNavigation(0);

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        DividerItemDecoration itemDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        itemDecoration.setDrawable(getResources().getDrawable(R.drawable.recycle_divider, null));
        recyclerView.addItemDecoration(itemDecoration);

        adapter = new PicFilterListAdapter(R.layout.item_pic_filter, items);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void initListener() {
        // A row tap previews the image, and a tap on a child view of the row copies that image to
        // Pictures.
        adapter.setOnItemClickListener((baseQuickAdapter, view, position) -> previewImage(position));
        adapter.setOnItemChildClickListener((baseQuickAdapter, view, position) -> {
            Observable.create(new ObservableOnSubscribe<String>() {
                @Override
                public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                    ImageItem item = (ImageItem) adapter.getItem(position);
                    String url = item.url;
                    // Only an image already in the cache can be copied; otherwise the stream
                    // completes without emitting, and no toast appears.
                    File cacheFile = ImageCacheUtils.getCacheFile(url);
                    if (cacheFile != null) {
                        File picDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
                        String fileName = url.substring(url.lastIndexOf("/") + 1);
                        if (fileName.contains("?")) fileName = fileName.substring(0, fileName.indexOf("?"));
                        if (!fileName.contains(".")) fileName += ".jpg";
                        File toFile = new File(picDir, fileName);
                        FileDownloader.copy(cacheFile, toFile);
                        // The media scan registers the copied file so gallery apps list it.
                        MediaScannerConnection.scanFile(getApplicationContext(),new String[]{toFile.getAbsolutePath()},null,null);
                        emitter.onNext("success");
                    }
                    emitter.onComplete();
                }
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<String>() {
                @Override
                public void accept(String o) throws Exception {
                    // Only the success marker emitted above leads to a toast.
                    if ("success".equals(o))
                        ToastUtils.show("已复制到Pictures目录下，相册里可查看");
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) throws Exception {
                    ToastUtils.show(throwable.getMessage());
                }
            });
        });
    }

    /**
     * The three fields start with the current thresholds. An empty field counts as 0.
     */
    public final void showFilterDialog() {
        View contentLayout = getLayoutInflater().inflate(R.layout.layout_pic_filter, null);
        final EditText etMinSize = (EditText) contentLayout.findViewById(R.id.etMinSize);
        final EditText etMinWidth = (EditText) contentLayout.findViewById(R.id.etMinWidth);
        final EditText etMinHeight = (EditText) contentLayout.findViewById(R.id.etMinHeight);
        etMinSize.setText(minSize + "");
        etMinWidth.setText(minWidth + "");
        etMinHeight.setText(minHeight + "");
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("筛选").setView(contentLayout).setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                minSize = toInt(etMinSize);
                minWidth = toInt(etMinWidth);
                minHeight = toInt(etMinHeight);
                // A negative minimum size stores the thresholds but leaves the shown list as it
                // is.
                if (minSize >= 0) {
                    filterItems.clear();
                    for (ImageItem item : items) {
                        // Size must be strictly greater than minSize times 1024, while width and
                        // height may equal their minimums. With minSize 100 an item needs a size
                        // above 102400. With all thresholds 0, only items whose size is above 0
                        // pass.
                        if (item.size > minSize * 1024 && item.width >= minWidth && item.height >= minHeight) filterItems.add(item);
                    }
                    // The adapter now holds filterItems, so later sorts and copy-all act on the
                    // filtered rows only.
                    adapter.setNewData(filterItems);
                }

            }
        }).setNegativeButton("重置", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Reset clears the thresholds and shows every image again.
                etMinWidth.setText("0");
                etMinHeight.setText("0");
                etMinSize.setText("0");
                minSize = minWidth = minHeight = 0;
                // Gives the adapter the original list object back, including any order an earlier
                // sort gave it.
                adapter.setNewData(items);
            }
        }).show();
    }

    /** The number in the field; empty (or not a number) is 0, no minimum. */
    private static int toInt(EditText field) {
        try {
            // Trimming lets " 12 " parse as 12; a value like -3 is accepted and returned
            // unchanged.
            return Integer.parseInt(field.getText().toString().trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_pic_filter, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.menu_filter) {
            showFilterDialog();
            return true;
        } else if (id == R.id.menu_sortBySize) {
            // Sorts the list returned by adapter.getData() in place, largest size first, whether that
            // list is filtered or not.
            Collections.sort(adapter.getData(), new Comparator<ImageItem>() {
                @Override
                public int compare(ImageItem o1, ImageItem o2) {
                    // The difference of the two sizes, cast to int, sets the order: with o1 of
                    // size 500 and o2 of size 300 it returns -200, so the larger item comes first.
                    return (int) (o2.size - o1.size);
                }
            });
            // The list was sorted in place without telling the adapter, so a full refresh is
            // needed to redraw the rows.
            adapter.notifyDataSetChanged();
            return true;
        }else if (item.getItemId() == R.id.menu_copyAll){
            saveAllPictures();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public final void saveAllPictures() {
        // Works on whatever rows the adapter shows, so after a filter only the filtered images are
        // copied.
        Observable.fromIterable(adapter.getData())
                .map(new Function<ImageItem, File>() {
                    @Override
                    public File apply(ImageItem item) throws Exception {
                        String url = item.url;
                        File cacheFile = ImageCacheUtils.getCacheFile(url);
                        if (cacheFile != null) {
                            File picDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
                            // Names files the same way as the single copy, except that no .jpg is
                            // added when the name has no dot.
                            String fileName = url.substring(url.lastIndexOf("/") + 1);
                            if (fileName.contains("?")) fileName = fileName.substring(0, fileName.indexOf("?"));
                            File toFile = new File(picDir, fileName);
                            FileDownloader.copy(cacheFile, toFile);
                            MediaScannerConnection.scanFile(getApplicationContext(),new String[]{toFile.getAbsolutePath()},null,null);
                            return toFile;
                        }
                        // An uncached image yields an empty File instead of an error, so the
                        // remaining images are still copied.
                        return new File("");
                    }
                })
                .compose(LifecycleUtils.bind(this))
                .doOnComplete(new Action() {
                    @Override
                    public void run() throws Exception {
                        ToastUtils.show("下载完毕");
                    }
                })
                .subscribe(new Consumer<File>() {
                    @Override
                    public void accept(File file) throws Exception {

                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Any exception from a copy ends the stream, so later images are not
                        // copied and the completion toast does not appear.
                        ToastUtils.show(throwable.getMessage());
                    }
                });
    }

    /*查看大图*/
    public final void previewImage(int position) {
        // The URL is read from the adapter at call time; the map turns it into the cached file or
        // an error.
        Observable.just(((ImageItem) adapter.getItem(position)).url).map(new Function<String, File>() {
            @Override
            public File apply(String url) throws Exception {
                File file = ImageCacheUtils.getCacheFile(url);
                if (file != null) {
                    return file;
                }
                // Throwing here sends the stream to the error consumer, which shows this message
                // as a toast instead of opening the viewer.
                throw new Exception("图片未加载完毕");
            }
        }).compose(LifecycleUtils.bind(this)).subscribe(new Consumer<File>() {
            @Override
            public void accept(File file) throws Exception {
                SingleImgeFragment fragment = new SingleImgeFragment();
                Bundle bundle = new Bundle();
                // The viewer loads the image from this absolute cache path, passed under the key
                // thumb.
                bundle.putString("thumb", file.getAbsolutePath());
                fragment.setArguments(bundle);
                fragment.setStyle(DialogFragment.STYLE_NORMAL, R.style.Transparent);
                fragment.show(getSupportFragmentManager(), "picture");
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                ToastUtils.show(throwable.getMessage());
            }
        });
    }

}
