/*
 * Lets the user pick images for an animated slideshow recording, choose a default animation and
 * optional per-image animations, and set two timing values before launching RecordPicActivity.
 * picList backs a three-column grid and grows with each picker result. map collects per-image
 * animation choices returned from SelectAnimActivity, and animIndex holds the default choice.
 * Editing either timing field, or adding images, recomputes the total-time label through caculate.
 * go waits for a circular reveal animation to finish, then packs the images, the map, the audio
 * flag and any valid timings into the intent.
 */
package com.cyrovia.md5.record;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.cyrovia.md5.R;
import com.cyrovia.md5.adapter.GridImgAdapter;
import com.cyrovia.md5.app.videoeditor.BaseActivity;
import com.cyrovia.md5.util.CircularAnim;
import com.cyrovia.md5.util.GridSpacingItemDecoration;
import com.pellarex.baselib.util.ToastUtils;
import com.umeng.analytics.MobclickAgent;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.engine.impl.GlideEngine;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class RecordPicSetActivity extends BaseActivity implements TextWatcher {

    private EditText durationEt;
    private EditText displayEt;
    private TextView totalTimeTv;
    private RecyclerView recyclerView;

    private GridImgAdapter adapter;
    /**
     * Image paths in pick order; onActivityResult appends to this list and then calls
     * notifyDataSetChanged on the adapter built over it, so it must not be replaced with a new
     * list.
     */
    private ArrayList<String> picList = new ArrayList<>();
    private CheckBox checkBox;

    /**
     * Default animation index returned by SelectAnimActivity under request code 200; it stays 0
     * until the user picks one.
     */
    private int animIndex = 0;
    /**
     * Maps an image path to the animation index chosen for it under request 201, plus a "default"
     * entry added in go; if the same path was picked twice, both grid cells share one entry.
     */
    private HashMap<String, Integer> map = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_record_pic_set);

        durationEt = (EditText) findViewById(R.id.animDurationEt);
        displayEt = (EditText) findViewById(R.id.animDisplayEt);
        durationEt.addTextChangedListener(this);
        displayEt.addTextChangedListener(this);
        totalTimeTv = (TextView) findViewById(R.id.totalTimeTv);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        // The span count 3 here must match the GridLayoutManager column count above.
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(3, 16, false));
        adapter = new GridImgAdapter(R.layout.item_grid_img, picList);
        recyclerView.setAdapter(adapter);
        // Tapping a cell opens SelectAnimActivity with request 201, passing the cell position and
        // path so the returned index can be stored against that image.
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter baseQuickAdapter, View view, int i) {
                Intent intent = new Intent(RecordPicSetActivity.this, SelectAnimActivity.class);
                // Sends the default index minus one, the same offset that go stores under
                // "default".
                intent.putExtra("animIndex", animIndex-1);
                intent.putExtra("clickIndex", i);
                intent.putExtra("file", picList.get(i));
                ToastUtils.startActivityForResult(RecordPicSetActivity.this, view, intent, 201);
            }
        });
        checkBox = (CheckBox) findViewById(R.id.isRecordAudioCb);
    }

    /**
     * Opens the Matisse picker for images only, up to 999 at a time; the paths come back in
     * onActivityResult under request code 123.
     */
    public void selectImg(View view) {
        Matisse.from(this)
                .choose(MimeType.ofImage(), false)
                .showSingleMediaType(true)
                .countable(true)
                .maxSelectable(999)
                .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                .thumbnailScale(0.85f)
                .imageEngine(new GlideEngine())
                .forResult(123);
    }

    /**
     * Unlike the per-image tap, this passes animIndex without the minus-one offset; the result
     * returns under request code 200.
     */
    public void selectAnim(View view) {
        Intent intent = new Intent(this, SelectAnimActivity.class);
        intent.putExtra("animIndex", animIndex);
        ToastUtils.startActivityForResult(this, view, intent, 200);
    }

    /**
     * Reading the fields inside onAnimationEnd means the intent carries whatever the fields hold
     * when the animation finishes, not when the button was pressed.
     */
    public void go(final View view) {
        if (picList.size() == 0) {
            ToastUtils.show("请先选择图片");
            return;
        }
        MobclickAgent.onEvent(getApplicationContext(), "record_pic");
        CircularAnim.fullActivity(this, view)
                .colorOrImageRes(R.color.colorPrimary)
                .go(new CircularAnim.OnAnimationEndListener() {
                    @Override
                    public void onAnimationEnd() {
                        String animDurationTime = durationEt.getText().toString().trim();
                        String animDisplayTime = displayEt.getText().toString().trim();

                        Intent intent = new Intent(RecordPicSetActivity.this, RecordPicActivity.class);
                        map.put("default", animIndex-1);
                        intent.putExtra("pics", picList);
                        intent.putExtra("animMap", map);
                        intent.putExtra("isRecordAudio", checkBox.isChecked());
                        // A blank, non-numeric or out-of-range field leaves the extra out of the
                        // intent entirely rather than sending 0.
                        try {
                            // The regex rejects signs and spaces, but a long digit run such as
                            // 99999999999 still passes it and throws in valueOf, which the empty
                            // catch absorbs.
                            if (!TextUtils.isEmpty(animDurationTime) && animDurationTime.matches("\\d+")) {
                                intent.putExtra("animDurationTime", Integer.valueOf(animDurationTime));
                            }
                        } catch (NumberFormatException e) {
                        }
                        try {
                            if (!TextUtils.isEmpty(animDisplayTime) && animDisplayTime.matches("\\d+")) {
                                intent.putExtra("animDisplayTime", Integer.valueOf(animDisplayTime));
                            }
                        } catch (NumberFormatException e) {
                        }
                        ToastUtils.startActivityWithTransition(RecordPicSetActivity.this, view, intent);
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each picker result is appended, so picking twice accumulates images rather than
        // replacing them; duplicates are kept.
        if (requestCode == 123 && resultCode == Activity.RESULT_OK) {
            List<String> tmp = Matisse.obtainPathResult(data);
            if (tmp != null) {
                picList.addAll(tmp);
                adapter.notifyDataSetChanged();
                caculate();
            }
        } else if (requestCode == 200 && resultCode == RESULT_OK) {
            // Falls back to 0 if the result carries no "animIndex" extra.
            animIndex = data.getIntExtra("animIndex", 0);
        } else if (requestCode == 201 && resultCode == RESULT_OK) {
            int index = data.getIntExtra("animIndex", 0);
            int clickIndex = data.getIntExtra("clickIndex", 0);
            // clickIndex is the grid position sent in onItemClick, turned back into a path here so
            // the choice is stored under that image.
            map.put(picList.get(clickIndex), index);
        }
    }

    private void caculate() {
        String durationText = durationEt.getText().toString().trim();
        String displayText = displayEt.getText().toString().trim();
        // Skip while either field is empty or not a number
        if (!durationText.matches("\\d+") || !displayText.matches("\\d+")) {
            return;
        }
        int durationTime;
        int displayTime;
        try {
            durationTime = Integer.valueOf(durationText);
            displayTime = Integer.valueOf(displayText);
        } catch (NumberFormatException e) {
            return;
        }
        // The product is computed in int arithmetic before dividing by 1000f; for example, 5
        // images with fields 500 and 1500 give 5 × 2000 / 1000 = 10.00.
        float totalTime = picList.size() * (durationTime + displayTime) / 1000f;
        // The label shows the raw field text rather than the parsed numbers, so "0500" appears as
        // typed.
        totalTimeTv.setText(String.format("总时长:%dx(%s+%s)÷1000=%.2f秒", picList.size(), durationEt.getText(), displayEt.getText(), totalTime));
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
    }

    @Override
    public void afterTextChanged(Editable editable) {
        // Both EditTexts register this activity as their watcher, so an edit to either field
        // recomputes the total.
        caculate();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with the onPause call below for analytics session tracking.
        MobclickAgent.onResume(this);
    }

    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
