/*
 * Shows the images in the device's external media store as a three-column grid of square
 * thumbnails, where the user can preview one image or toggle it in a multi-selection. initListener
 * prepares the RecyclerView and its spacing. initData then queries the media store and fills
 * images, newest first. Only after that list is emitted does setupAdapter build and attach the
 * adapter, so the grid stays empty until the query finishes. Tapping a cell opens PreviewActivity
 * with the image path, while tapping its check view asks the hosting SelectMediaActivity through
 * checkSelectable before toggling the item in selectedImages.
 */
package com.cyrovia.md5.app.select.ui.main;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.pellarex.baselib.base.BaseFragment;
import com.cyrovia.md5.APP;
import com.cyrovia.md5.R;
import com.cyrovia.md5.app.select.PreviewActivity;
import com.cyrovia.md5.app.select.SelectMediaActivity;
import com.cyrovia.md5.util.GridSpacingItemDecoration;
import com.trello.rxlifecycle3.android.FragmentEvent;
import com.zhihu.matisse.internal.ui.widget.CheckView;

import com.pellarex.baselib.mvp.FragmentPresenter;
import com.pellarex.baselib.rx.LifecycleUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SelectImgFragment extends BaseFragment {
    public RecyclerView recyclerView;
    /**
     * Backing list of the adapter: the query appends rows to this same list object, and the
     * adapter is built over it, so a position in a click handler indexes straight into it.
     */
    public List<JSONObject> images = new ArrayList<>();
    /**
     * Holds references to the very objects found in images, so contains and remove compare against
     * the entries the grid is showing.
     */
    public List<JSONObject> selectedImages = new ArrayList<JSONObject>();
    /**
     * Shared by the layout manager and the spacing decoration so the gutters are computed for the
     * same number of columns.
     */
    public int spanCount = 3;

    public static SelectImgFragment newInstance(int index) {
        SelectImgFragment fragment = new SelectImgFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("section_number", index);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public FragmentPresenter createPresenter() {
        return null;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_grid;
    }

    @Override
    public boolean isEventBusEnabled() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            int index = getArguments().getInt("section_number");
        }
    }

    @Override
    public void initView() {

    }

    @Override
    public void initListener() {
        recyclerView = rootView.findViewById(R.id.recyclerView);

        recyclerView.setLayoutManager(new GridLayoutManager(
                APP.context, spanCount,
                GridLayoutManager.VERTICAL, false
        ));

        GridSpacingItemDecoration itemDecoration =
                new GridSpacingItemDecoration(spanCount, 8, true);
        recyclerView.addItemDecoration(itemDecoration);
    }

    @Override
    public void initData() {
        // The media query runs inside subscribe, and the stream is bound to the fragment's DESTROY
        // event so the consumer is disposed once the fragment is destroyed.
        Observable.create(new ObservableOnSubscribe<List<JSONObject>>() {
            @Override
            public void subscribe(ObservableEmitter<List<JSONObject>> emitter) throws Exception {
                // 查询媒体数据库
                Uri mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                ContentResolver mContentResolver = APP.context.getContentResolver();
                // Sorting by _id descending puts the most recently added images first in the grid.
                Cursor mCursor = mContentResolver.query(mImageUri, new String[]{
                                MediaStore.Images.Media._ID,
                                MediaStore.Images.Media.DATA,
                                MediaStore.Images.Media.MIME_TYPE},
                        null,
                        null,
                        " _id desc ");
                // Each row becomes a JSONObject with "id" and "path"; a JSONException while
                // filling one row skips only that row.
                while (mCursor.moveToNext()) {
                    // 系统自动生成的图片id
                    JSONObject jo = new JSONObject();

                    long id = mCursor.getLong(mCursor.getColumnIndex(MediaStore.Images.Media._ID));
                    // 获取图片的路径
                    String path = mCursor.getString(mCursor.getColumnIndex(MediaStore.Images.Media.DATA));

                    try {
                        jo.put("id", id);
                        jo.put("path", path);

                        images.add(jo);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                mCursor.close();

                // The emitted list is images itself, so the consumer ignores its argument and
                // setupAdapter reads the field directly.
                emitter.onNext(images);
                emitter.onComplete();
            }
        }).compose(LifecycleUtils.bindUntilEvent(this, FragmentEvent.DESTROY))
                .subscribe(new Consumer<List<JSONObject>>() {
                    @Override
                    public void accept(List<JSONObject> value) throws Exception {
                        setupAdapter();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        throwable.printStackTrace();
                    }
                });
    }

    public final void setupAdapter() {
        BaseQuickAdapter<JSONObject, BaseViewHolder> adapter = new BaseQuickAdapter<JSONObject, BaseViewHolder>(R.layout.item_square_media, images) {
            @Override
            public void convert(BaseViewHolder helper, JSONObject item) {
                // Registering check_view as a child click target sends taps on it to the child
                // listener below instead of the item click that opens the preview.
                helper.addOnClickListener(new int[]{R.id.check_view});

                ImageView mainImgView = helper.getView(R.id.img);
                String path = item.optString("path");
                Glide.with(getActivity()).load(path).centerCrop().into(mainImgView);

                CheckView checkView = helper.getView(R.id.check_view);
                checkView.setVisibility(View.VISIBLE);
                // The check state is set on every bind from selectedImages, because recycled views
                // would otherwise keep the state of the item they showed before.
                if (selectedImages.contains(item)) {
                    checkView.setChecked(true);
                } else {
                    checkView.setChecked(false);
                }
            }
        };
        adapter.setOnItemClickListener((adapter1, view, position) -> {
            //预览
            String url = images.get(position).optString("path");
            Intent intent = new Intent(getActivity(), PreviewActivity.class);
            intent.putExtra("path", url);
            // isVideo false tells the preview screen to treat the path as a still image.
            intent.putExtra("isVideo", false);
            startActivity(intent);
        });

        adapter.setOnItemChildClickListener((adapter12, view, position) -> {
            //多选
            JSONObject o = images.get(position);
            String path = o.optString("path");

            //判断是否可以选择
            if (!checkSelectable(path)) {
                return;
            }

            if (selectedImages.contains(o)) {
                selectedImages.remove(o);
            } else {
                selectedImages.add(o);
            }
            // Only the tapped position is redrawn, which re-runs convert and updates that cell's
            // check view.
            adapter12.notifyItemChanged(position);
        });

        recyclerView.setAdapter(adapter);
    }

    //检查能否被选中
    public final boolean checkSelectable(String path) {
        // Any host other than SelectMediaActivity yields false, so no image can be selected there.
        if (getActivity() instanceof SelectMediaActivity) {
            return ((SelectMediaActivity) getActivity()).handleSelect(path);
        }

        return false;
    }
}
