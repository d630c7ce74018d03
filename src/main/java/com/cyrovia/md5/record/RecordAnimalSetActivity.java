/*
 * Lets the user build an ordered list of text entries, restyle or delete each one, optionally pick
 * a background picture, and then open RecordAnimalActivity with all of these choices. The list
 * field backs the adapter directly, so every add, remove or replace is followed by a notify call.
 * The row index of the last tapped child button is kept in position, so the styled entry returned
 * under request code 123 lands back in that row. The choices travel onward as extras on this
 * activity's own launch intent, which goBtn points at the next screen.
 */
package com.cyrovia.md5.record;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.cyrovia.md5.APP;
import com.cyrovia.md5.R;
import com.cyrovia.md5.adapter.AddTextAdapter;
import com.cyrovia.md5.app.videoeditor.BaseActivity;
import com.pellarex.baselib.util.ToastUtils;
import com.umeng.analytics.MobclickAgent;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.engine.impl.GlideEngine;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

public class RecordAnimalSetActivity extends BaseActivity {
    private static final String TAG = "RecordAnimalSetActivity";
    private CheckBox checkBox;
    private CheckBox autoSwitchCb;
    private EditText editText;
    private RecyclerView recyclerView;
    private AddTextAdapter adapter;
    /**
     * Backing list shared with the adapter by reference; it is changed in place and never
     * replaced, so the adapter always sees the current rows.
     */
    private ArrayList<StyleEntity> list=new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record_animal_set);
        initView();
    }

    private void initView() {
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this,DividerItemDecoration.VERTICAL);
        dividerItemDecoration.setDrawable(getResources().getDrawable(R.drawable.divider, null));
        recyclerView.addItemDecoration(dividerItemDecoration);
        recyclerView.setLayoutManager(new LinearLayoutManager(this,LinearLayoutManager.VERTICAL,false));
        adapter = new AddTextAdapter(R.layout.item_add_text, list);
        // Both child buttons of a row come through here; a click on any other child id only
        // updates position.
        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // Saved before branching so the font result, which arrives later in
                // onActivityResult, knows which row to overwrite.
                RecordAnimalSetActivity.this.position = position;
                if(view.getId()==R.id.delBtn){
                    // Removing a row shifts every later row up by one, so the whole data set is
                    // refreshed rather than a single item.
                    list.remove(position);
                    RecordAnimalSetActivity.this.adapter.notifyDataSetChanged();
                }else if(view.getId()==R.id.setBtn){
                    Intent intent = new Intent(RecordAnimalSetActivity.this, FontSetActivity.class);
                    // The entry is sent whole, and onActivityResult reads the edited copy back
                    // from the same "entity" key.
                    intent.putExtra("entity", (Serializable) list.get(position));
                    ToastUtils.startActivityForResult(RecordAnimalSetActivity.this, view, intent, 123);
                }
            }
        });
        recyclerView.setAdapter(adapter);

        findViewById(R.id.addBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Trimming means input made only of spaces is rejected like empty input, with a
                // toast saying the content cannot be empty.
                String txt = editText.getText().toString().trim();
                if(TextUtils.isEmpty(txt)){
                    ToastUtils.showLong("添加内容不可为空");
                }else {
                    StyleEntity data = new StyleEntity(txt);
                    list.add(data);
                    RecordAnimalSetActivity.this.adapter.notifyDataSetChanged();
                    editText.setText("");
                }
            }
        });
        findViewById(R.id.selectBgBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Single still-image pick; the chosen path comes back to onActivityResult under
                // request code 162.
                Matisse.from(RecordAnimalSetActivity.this)
                        .choose(MimeType.ofImage(), false)
                        .showSingleMediaType(true)
                        .countable(false)
                        .maxSelectable(1)
                        .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                        .thumbnailScale(0.85f)
                        .imageEngine(new GlideEngine())
                        .forResult(162);
            }
        });

        findViewById(R.id.goBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                MobclickAgent.onEvent(getApplicationContext(), "record_text");

                // Reusing getIntent() carries forward every extra this screen was started with,
                // plus the bgImg path stored by initBg; setClass then points the same intent at
                // RecordAnimalActivity.
                Intent intent = getIntent();
                intent.putExtra("isRecordAudio", checkBox.isChecked());
                intent.putExtra("isAuto", autoSwitchCb.isChecked());
                // The list goes as a Serializable ArrayList, so each StyleEntity in it must be
                // serializable.
                intent.putExtra("list", list);
                intent.setClass(RecordAnimalSetActivity.this, RecordAnimalActivity.class);
                ToastUtils.startActivityWithTransition(RecordAnimalSetActivity.this, v, intent);
            }
        });

        findViewById(R.id.styleBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                Intent intent = new Intent(RecordAnimalSetActivity.this, StyleActivity.class);
                ToastUtils.startActivityWithTransition(RecordAnimalSetActivity.this, v, intent);
            }
        });


        // These views are looked up after the click listeners are set, which works because no
        // listener can run before initView returns.
        checkBox = (CheckBox) findViewById(R.id.isRecordAudioCb);

        autoSwitchCb = (CheckBox) findViewById(R.id.isAutoSwitchCb); //自动切换下一条
        autoSwitchCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Unchecking tells the user in a toast that the volume-down key moves to the next
                // entry.
                if(!isChecked)ToastUtils.showLong("按音量下键切换下一条");
            }
        });

        editText = (EditText) findViewById(R.id.editText);
    }
    /**
     * Row index of the last tapped delete or style button.
     */
    private int position;
    private Intent data;
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 162 && resultCode == RESULT_OK) {
            // maxSelectable(1) limits the result to one path, so the first element is the chosen
            // image.
            List<String> result = Matisse.obtainPathResult(data);
            String url =result.get(0);//图片地址
            initBg(url);
        }else if(requestCode==123 && data!=null){//字体
            this.data = data;
            StyleEntity entity = ((StyleEntity) data.getSerializableExtra("entity"));
            list.set(position, entity);
            adapter.notifyItemChanged(position);
        }
    }

    /**
     * 加载背景
     */
    private void initBg(final String url) {
        // Kept on the launch intent so goBtn forwards it with the other extras.
        getIntent().putExtra("bgImg",url);
        final View root = findViewById(R.id.root);
        // The bitmap is requested at the root view's current size, for example 1080 by 1920, so
        // Glide scales the picture to that size.
        int height = root.getHeight();
        int width = root.getWidth();
        Log.e(TAG, "initBg: "+width+","+height);
        // Glide's submit().get() blocks, so loading runs on a background thread and only the view
        // update happens back on the main thread.
        new AsyncTask<Void, Bitmap,Bitmap>(){

            @Override
            protected Bitmap doInBackground(Void... params) {
                Bitmap bitmap=null;
                try {
                    bitmap=Glide.with(APP.context).asBitmap().load(url).submit(width,height).get();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } catch (ExecutionException e) {
                    e.printStackTrace();
                }
                return bitmap;
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                super.onPostExecute(bitmap);
                // A null bitmap, from an interrupt or a failed load, leaves the old background in
                // place.
                if(bitmap!=null)
                    root.setBackground(new BitmapDrawable(getResources(), bitmap));
            }
        }.execute();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Analytics session tracking, paired with the call in onPause.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

}
