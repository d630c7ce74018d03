/*
 * Builds a picture-slideshow request: the user picks images through Matisse, chooses a default
 * animation and optional per-image animations, and go() then hands everything to
 * RecordPicActivity. picPaths is shared with GridImgAdapter, so paths appended in onActivityResult
 * appear after notifyDataSetChanged. The picker, the default-animation chooser and the per-image
 * chooser return under request codes 123, 200 and 201. Each result only updates fields, and
 * nothing is sent on until go() runs.
 */
package com.cyrovia.md5.record;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pellarex.baselib.util.ToastUtils;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.SelectionCreator;
import com.zhihu.matisse.engine.impl.GlideEngine;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.cyrovia.md5.R;
import com.cyrovia.md5.adapter.GridImgAdapter;
import com.cyrovia.md5.app.videoeditor.BaseActivity;
import com.cyrovia.md5.util.GridSpacingItemDecoration;
import com.umeng.analytics.MobclickAgent;
import com.zhihu.matisse.MimeType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Record4Activity extends BaseActivity {

    public RecyclerView recyclerView;
    public GridImgAdapter imgAdapter;
    /**
     * Backing list of the grid adapter. It is changed in place and never replaced, so the adapter
     * keeps seeing it.
     */
    public ArrayList<String> picPaths = new ArrayList<>();
    public int animIndex = 0;
    /**
     * Per-image animation choice keyed by file path, plus a "default" key written in go(). Two
     * picks of the same path share one entry.
     */
    public HashMap<String, Integer> animMap = new HashMap<>();
    public CheckBox audioCheckBox;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Picked paths are appended rather than replacing earlier ones, so picking twice
        // accumulates images. A null result leaves the list unchanged.
        if (requestCode == 123 && resultCode == RESULT_OK) {
            List<String> tList = Matisse.obtainPathResult(data);
            if (tList != null) {
                picPaths.addAll(tList);
                imgAdapter.notifyDataSetChanged();
            }
        } else if (requestCode == 200 && resultCode == RESULT_OK) {
            animIndex = data.getIntExtra("animIndex", 0);
        } else if (requestCode == 201 && resultCode == RESULT_OK) {
            // This local shadows the field, so a per-image choice never changes the default
            // animIndex.
            int animIndex = data.getIntExtra("animIndex", 0);
            int clickIndex = data.getIntExtra("clickIndex", 0);
            String file = picPaths.get(clickIndex);
            animMap.put(file, animIndex);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record4);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(3, 16, false));
        imgAdapter = new GridImgAdapter(R.layout.item_filter_image, picPaths);
        recyclerView.setAdapter(imgAdapter);
        imgAdapter.setOnItemClickListener((adapter, view, position) -> {
            Intent intent = new Intent(Record4Activity.this, SelectAnimActivity.class);
            // The chooser receives animIndex - 1 here but animIndex in selectAnim. go() stores the
            // same minus-one value as the default, so animIndex 3 is stored as 2.
            intent.putExtra("animIndex", animIndex - 1);
            intent.putExtra("clickIndex", position);
            intent.putExtra("file", picPaths.get(position));
            ToastUtils.startActivityForResult(Record4Activity.this, view, intent, 201);
        });
        audioCheckBox = findViewById(R.id.audio_check_box);
    }

    public void selectAnim(View view) {
        Intent intent = new Intent(this, SelectAnimActivity.class);
        intent.putExtra("animIndex", animIndex);
        ToastUtils.startActivityForResult(this, view, intent, 200);
    }

    public void selectImg(View view) {
        // Images only, with numbered multi-select up to 999, an in-picker camera option and Glide
        // thumbnails at 0.85 scale. The result comes back under request code 123.
        SelectionCreator builder = Matisse.from(this)
                .choose(MimeType.ofImage(), false)
                .countable(true)
                .capture(true)
                .maxSelectable(999)
                .restrictOrientation(1)
                .thumbnailScale(0.85f)
                .imageEngine(new GlideEngine());
        builder.forResult(123);
    }

    public void go(View view) {
        // An empty list stops here with a toast, so RecordPicActivity is never started without
        // pictures.
        if (picPaths.size() == 0) {
            ToastUtils.show("请先选择图片");
            return;
        }
        MobclickAgent.onEvent(getApplicationContext(), "record_pic");
        Intent intent = new Intent(this, RecordPicActivity.class);
        // The default entry is written at launch time, so it reflects the latest animIndex and
        // overwrites any earlier "default" value.
        animMap.put("default", animIndex - 1);
        intent.putExtra("pics", picPaths);
        intent.putExtra("animMap", animMap);
        intent.putExtra("isRecordAudio", audioCheckBox.isChecked());
        // Display time is passed as 0, and audio recording follows the checkbox.
        intent.putExtra("animDisplayTime", 0);
        ToastUtils.startActivityWithTransition(this, view, intent);
    }

}
