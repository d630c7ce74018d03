/*
 * Lists the videos of nonzero size from the media store in a three-column grid with a thumbnail, a
 * duration label and a check view for multi-selection, and also builds per-album summaries.
 * initView needs initListener to have run first, because it attaches listeners to the adapter that
 * initListener creates. initData fills videos, derives every video's thumbnail path from a
 * template taken from the first video's stored thumbnail, counts videos per album into albums,
 * copies those summaries into the static allVideos and then notifies the adapter. A
 * SelectAlbumEvent delivered on the main thread replaces the adapter's data with the videos of one
 * album.
 */
package com.cyrovia.md5.app.select.ui.main;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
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

import com.cyrovia.md5.app.select.event.SelectAlbumEvent;
import com.pellarex.baselib.util.ToastUtils;
import com.pellarex.baselib.mvp.FragmentPresenter;
import com.pellarex.baselib.rx.LifecycleUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class SelectVideoFragment extends BaseFragment {
    public RecyclerView recyclerView;
    /**
     * Filled in place by initData; the adapter starts out backed by this same list, and it keeps
     * the full set even after selectAlbum swaps in a filtered list.
     */
    public List<JSONObject> videos = new ArrayList<>();
    /**
     * Holds references to entries of videos, so membership tests match the objects the adapter
     * binds.
     */
    public List<JSONObject> selectedVideos = new ArrayList<JSONObject>();
    public int spanCount = 3;
    /**
     * Created in initListener, and initView attaches its listeners, so it is null until
     * initListener has run.
     */
    public BaseQuickAdapter<JSONObject, BaseViewHolder> adapter;
    /**
     * Keyed by bucket display name; each value carries name, thumb and path of the first video
     * seen for that album plus a running size count.
     */
    public HashMap<String, JSONObject> albums = new HashMap<>();
    /**
     * Static, so it is shared by every instance and cleared at the start of initData. Despite the
     * name, it holds album summaries, not videos.
     */
    public static List<JSONObject> allVideos = new LinkedList<>();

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
        return true;
    }

    public static SelectVideoFragment newInstance(int index) {
        SelectVideoFragment fragment = new SelectVideoFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("section_number", index);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            int index = getArguments().getInt("section_number");
        }
    }

    @Override
    public void initView() {
        //点击视频，选中
        adapter.setOnItemChildClickListener((adapter, view, position) -> {
            // Any exception in the handler is reported as a toast with its message rather than
            // propagating.
            try {
                //多选
                JSONObject info = (JSONObject) adapter.getItem(position);
                String path = info.optString("path");

                //判断是否可以选择
                if (!checkSelectable(path)) {
                    return;
                }

                // The host is asked before both adding and removing, so a refusal also blocks
                // unselecting.
                if (selectedVideos.contains(info)) {
                    selectedVideos.remove(info);
                } else {
                    selectedVideos.add(info);
                }
                adapter.notifyItemChanged(position);
            } catch (Exception e) {
                ToastUtils.show(e.getMessage());
            }
        });

        //点击视频，预览
        adapter.setOnItemClickListener((adapter, view, position) -> {
            try {
                //预览
                String url = ((JSONObject) adapter.getItem(position)).optString("path");
                Intent intent = new Intent(getActivity(), PreviewActivity.class);
                intent.putExtra("path", url);
                // isVideo true tells the preview screen to treat the path as a video.
                intent.putExtra("isVideo", true);
                startActivity(intent);
            } catch (Exception e) {
                ToastUtils.show(e.getMessage());
            }
        });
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


        // Built over videos, so rows added by initData appear after refreshAdapter calls
        // notifyDataSetChanged.
        adapter = new BaseQuickAdapter<JSONObject, BaseViewHolder>(R.layout.item_square_media, videos) {
            @Override
            public void convert(BaseViewHolder helper, JSONObject item) {
                helper.addOnClickListener(new int[]{R.id.check_view});

                ImageView mainImgView = helper.getView(R.id.img);
                String path = item.optString("path");
                String thumb = item.optString("thumb");
                long duration = item.optLong("duration");

                // Without a thumbnail path, Glide is given the video file itself to load.
                if (TextUtils.isEmpty(thumb)) {
                    Glide.with(APP.context)
                            .load(path)
                            .into(mainImgView);
                } else {
                    RequestBuilder<Drawable> dd = Glide.with(APP.context)
                            .load(thumb);
                    // If the derived thumbnail fails to load, a second load of the video path is
                    // started into the same view, and returning true tells Glide the failure is
                    // handled so the target's own failure handling is skipped.
                    dd.listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            Glide.with(APP.context)
                                    .load(path)
                                    .into(mainImgView);
                            return true;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            // Returning false lets Glide place the loaded thumbnail into the view
                            // as usual.
                            return false;
                        }
                    });

                    dd.into(mainImgView);
                }

                // Duration is stored in milliseconds and divided down to whole seconds before
                // formatting, e.g. 125000 becomes 125 and displays as 02:05.
                helper
                        .setText(R.id.tv_date, DateUtils.formatElapsedTime(duration / 1000))
                        .setVisible(R.id.tv_date, true);

                CheckView checkView = helper.getView(R.id.check_view);
                checkView.setVisibility(View.VISIBLE);
                if (selectedVideos.contains(item)) {
                    checkView.setChecked(true);
                } else {
                    checkView.setChecked(false);
                }
            }
        };
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void initData() {
        allVideos.clear();
        Observable.create(new ObservableOnSubscribe<List<JSONObject>>() {
            @Override
            public void subscribe(ObservableEmitter<List<JSONObject>> emitter) throws Exception {
                // 查询媒体数据库
                ContentResolver mContentResolver = APP.context.getContentResolver();
                // The SIZE > 0 selection excludes zero-length entries, and sorting by _id
                // descending puts the newest videos first.
                Cursor mCursor = mContentResolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                        new String[]{MediaStore.Video.Media._ID, MediaStore.Video.Media.DATA, MediaStore.Video.Media.BUCKET_DISPLAY_NAME,
                                MediaStore.Video.Media.DURATION},
                        MediaStore.Video.Media.SIZE + ">0",
                        null,
                        " _id desc ");
                // Each row becomes a JSONObject with id, album, path and duration; an exception
                // while filling one row drops only that row.
                while (mCursor.moveToNext()) {
                    // 系统自动生成的视频id
                    JSONObject jo = new JSONObject();

                    long id = mCursor.getLong(mCursor.getColumnIndex(MediaStore.Video.Media._ID));
                    String album = mCursor.getString(mCursor.getColumnIndex(MediaStore.Video.Media.BUCKET_DISPLAY_NAME));
                    // 获取视频的路径
                    String path = mCursor.getString(mCursor.getColumnIndex(MediaStore.Video.Media.DATA));
                    long duration = mCursor.getLong(mCursor.getColumnIndex(MediaStore.Video.Media.DURATION));

                    try {
                        jo.put("id", id);
                        jo.put("album", album);
                        jo.put("path", path);
                        jo.put("duration", duration);

                        videos.add(jo);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                mCursor.close();

                //处理缩略图
                if (videos.size() > 0) {
                    // Because of the descending sort, this is the highest _id in the list, and it
                    // is the only video whose thumbnail row is looked up.
                    long firstId = videos.get(0).optLong("id");
                    Cursor cursor = mContentResolver.query(MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI,
                            new String[]{MediaStore.Video.Thumbnails.DATA}, MediaStore.Video.Thumbnails.VIDEO_ID + "=" + firstId, null, null);
                    boolean b = cursor.moveToFirst();
                    // If no thumbnail row exists, thumbPath stays empty and no video is given a
                    // "thumb" key.
                    String thumbPath = "";
                    if (b) {
                        thumbPath = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Thumbnails.DATA));

                        // 把首个视频的id换成占位符，得到缩略图路径模板
                        if (!TextUtils.isEmpty(thumbPath) && thumbPath.contains(firstId + "")) {
                            // lastIndexOf replaces the last occurrence of the id's digits; for id
                            // 42 and a path ending in 42.jpg, the template ends in %d.jpg.
                            int idIndex = thumbPath.lastIndexOf(firstId + "");
                            thumbPath = thumbPath.substring(0, idIndex) + "%d" + thumbPath.substring(idIndex + (firstId + "").length());
                        } else {
                            thumbPath = "";
                        }
                    }

                    cursor.close();

                    // Each video's id is formatted into the template, e.g. id 37 yields a path
                    // ending in 37.jpg; a file that does not exist falls back to loading the video
                    // in convert.
                    if (!TextUtils.isEmpty(thumbPath)) {
                        ArrayList<JSONObject> list = new ArrayList<>();
                        for (JSONObject info : videos) {
                            info.put("thumb", String.format(thumbPath, info.optLong("id")));
                            list.add(info);
                        }

                        // videos ends up holding the same objects in the same order, now carrying
                        // "thumb".
                        videos.clear();
                        videos.addAll(list);
                    }

                    for (JSONObject jsonObject : videos) {
                        String thumb = jsonObject.optString("thumb");
                        String album = jsonObject.optString("album");
                        String path = jsonObject.optString("path");

                        // Videos without a bucket name are left out of the album summaries but
                        // remain in videos.
                        if(TextUtils.isEmpty(album)){
                            continue;
                        }

                        // The first video seen for an album, which is its newest one, supplies the
                        // album's thumb and path; later ones only increase size.
                        if (albums.containsKey(album)) {
                            JSONObject jo = albums.get(album);
                            jo.put("size", jo.optInt("size") + 1);
                        } else {
                            JSONObject jsonObjecta = new JSONObject();
                            jsonObjecta.put("name", album);
                            jsonObjecta.put("thumb", thumb);
                            jsonObjecta.put("path", path);
                            jsonObjecta.put("size", 1);
                            albums.put(album, jsonObjecta);
                        }
                    }
                }
                // HashMap iteration order decides the order of allVideos, so it follows neither
                // recency nor album name.
                for (String k : albums.keySet()) {
                    JSONObject info = albums.get(k);
                    allVideos.add(info);
                }
                // The consumer ignores the emitted list and only calls refreshAdapter.
                emitter.onNext(videos);
                emitter.onComplete();
            }
        }).compose(LifecycleUtils.bindUntilEvent(this, FragmentEvent.DESTROY))
                .subscribe(new Consumer<List<JSONObject>>() {
                    @Override
                    public void accept(List<JSONObject> value) throws Exception {
                        refreshAdapter();
                    }
                });
    }

    /**
     * Redraws whatever list the adapter currently holds, which may be a filtered list set by
     * selectAlbum.
     */
    public final void refreshAdapter() {
        adapter.notifyDataSetChanged();
    }

    //检查能否被选中
    public final boolean checkSelectable(String path) {
        // Any host other than SelectMediaActivity yields false, so no video can be selected there.
        if (getActivity() instanceof SelectMediaActivity) {
            return ((SelectMediaActivity) getActivity()).handleSelect(path);
        }

        return false;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void selectAlbum(SelectAlbumEvent event) {
        String album = event.album;

        List<JSONObject> videosTemp = new ArrayList<>();
        // Filtering always starts from the full videos list, so picking one album after another
        // narrows from all videos rather than from the previous filter.
        for (JSONObject jsonObject : videos) {
            String name = jsonObject.optString("album");
            if (name.equals(album)) {
                videosTemp.add(jsonObject);
            }
        }

        // setNewData gives the adapter a new list, so from here on the adapter is no longer backed
        // by videos itself.
        adapter.setNewData(videosTemp);
    }
}
