/*
 * Lists audio files from the device's external MediaStore in a RecyclerView, optionally limited to
 * one file extension, and toggles their selection in the host SelectMediaActivity. initData runs
 * the query inside an RxJava Observable, builds one JSONObject per row and hands the list to
 * setupAdapter. Each row's checkbox reads the host's shared selection list, and taps go through
 * the host's handleSelect.
 */
package com.cyrovia.md5.app.select.ui.main;

import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.widget.CheckBox;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pellarex.baselib.mvp.FragmentPresenter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.pellarex.baselib.base.BaseFragment;
import com.cyrovia.md5.APP;
import com.cyrovia.md5.R;
import com.cyrovia.md5.app.select.SelectMediaActivity;

import io.reactivex.functions.Consumer;
import io.reactivex.ObservableOnSubscribe;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class SelectAudioFragment extends BaseFragment {

    /**
     * Extension filter taken from the "suffix" argument; null or empty lists every audio file.
     */
    public String suffix;

    /**
     * Stores the suffix in the arguments bundle so onCreate can restore it if the fragment is
     * re-created.
     */
    public static SelectAudioFragment newInstance(String suffix) {
        SelectAudioFragment fragment = new SelectAudioFragment();
        Bundle args = new Bundle();
        args.putString("suffix",suffix);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            suffix = getArguments().getString("suffix");
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_filelist;
    }

    @Override
    public void initListener() {

    }

    @Override
    public void initData() {
        // The observable is passed through getTransformer from the base class before subscribing,
        // and setupAdapter runs when the single list is emitted.
        io.reactivex.Observable.create((ObservableOnSubscribe<Object>) emitter -> {
            List<JSONObject> audios = new ArrayList<>();
            // No projection, selection or sort order is passed, so every column of every external
            // audio row is returned in the provider's default order.
            Cursor cursor = APP.context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, null, null, null);
            if (cursor != null) {
                try {
                while (cursor.moveToNext()) {
                    JSONObject audio = new JSONObject();
                    String path = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA));
                    // The suffix is placed in a regular expression after a literal dot, so "mp3"
                    // keeps "a/b.mp3" and drops "a/b.wav"; this match is case-sensitive.
                    if(!TextUtils.isEmpty(suffix)  && !path.matches(".+\\."+suffix)) {
                        continue;
                    }
                    String id = String.valueOf(cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Media._ID)));
                    String title = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.TITLE));
                    String size = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.SIZE));
                    String duration = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DURATION));
                    audio.put("id",id);
                    audio.put("path",path);
                    audio.put("title",title);
                    audio.put("size",size);
                    audio.put("duration",duration);
                    // Rows that passed the check above also match this case-insensitive pattern,
                    // so every row that gets here is added.
                    if(TextUtils.isEmpty(suffix)) {
                        audios.add(audio);
                    } else if(path.matches("(?i).+"+suffix)) {
                        audios.add(audio);
                    }

                }
                } finally {
                    cursor.close();
                }
            }
            // A null cursor still emits an empty list, so the adapter is always set up and the
            // screen shows an empty list instead of waiting.
            emitter.onNext(audios);
            emitter.onComplete();
        }).compose(getTransformer()).subscribe((Consumer<List>) audios -> {
            setupAdapter(audios);
        });

    }

    /**
     * Looks up the path in the host's shared selection list; outside SelectMediaActivity nothing
     * reads as selected.
     */
    public final boolean checkPathSelected(String path) {
        if(getActivity() instanceof SelectMediaActivity) {
            return ((SelectMediaActivity)getActivity()).getSelectList().contains(path);
        }
        return false;
    }

    /**
     * Returns handleSelect's verdict, or false outside SelectMediaActivity, so refused picks don't
     * redraw the row.
     */
    public final boolean togglePath(String path) {
        if(getActivity() instanceof SelectMediaActivity) {
            return ((SelectMediaActivity)getActivity()).handleSelect(path);
        }
        return false;
    }


    public RecyclerView recyclerView;
    @Override
    public void initView() {
        recyclerView = rootView.findViewById(R.id.allMedia);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL,false));
        DividerItemDecoration decoration = new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL);
        decoration.setDrawable(getResources().getDrawable(R.drawable.item_decoration, null));
        recyclerView.addItemDecoration(decoration);

    }

    public BaseQuickAdapter<JSONObject, BaseViewHolder> adapter;
    public final void setupAdapter(List<JSONObject> pictures) {
        adapter = new BaseQuickAdapter<JSONObject, BaseViewHolder>(R.layout.item_audio,pictures) {
            @Override
            public void convert(BaseViewHolder helper, JSONObject item) {
                try {
                    String path = item.optString("path");
                    // Shows the part after the last slash; a path without a slash gives
                    // lastIndexOf -1, so the whole path is shown.
                    helper.setText(R.id.name,path.substring(path.lastIndexOf("/") + 1));
                    boolean isSelected = checkPathSelected(path);
                    CheckBox checkBox = helper.getView(R.id.check);
                    checkBox.setChecked(isSelected);
                } catch (Exception e) {
                    e.printStackTrace();
                    helper.setText(R.id.name,item.optString("title"));
                }
            }
        };
        recyclerView.setAdapter(adapter);
        // Only the tapped row is redrawn; in single mode a refused pick returns false, so the
        // checkbox stays as it was.
        adapter.setOnItemClickListener((baseQuickAdapter, view, position) -> {
            boolean isOK = togglePath(adapter.getItem(position).optString("path"));
            if(isOK) {
                adapter.notifyItemChanged(position);
            }
        });
    }

    @Override
    public boolean isEventBusEnabled() {
        return false;
    }

    @Override
    public FragmentPresenter createPresenter() {
        return null;
    }
}
