/*
 * Shows a vertical, divider-separated list of three recording modes and opens the matching setup
 * screen with a transition when a row is tapped. On each resume it reports to the analytics agent
 * and, once per activity instance, asks for the microphone and camera permissions if either is
 * missing. onPause closes the analytics session opened in onResume.
 */
package com.cyrovia.md5.record;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.cyrovia.md5.R;
import com.cyrovia.md5.adapter.RecordAdapter;
import com.cyrovia.md5.app.videoeditor.BaseActivity;
import com.pellarex.baselib.util.ToastUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class EnterRecordActivity extends BaseActivity {

    private RecyclerView recyclerView;
    /**
     * Starts false for every new instance, so a recreated activity may ask for the permissions
     * again.
     */
    private boolean permissionRequested;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enter_record);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        DividerItemDecoration itemDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        // Uses the getDrawable overload that takes a theme, here null, which needs API 21 or
        // later.
        itemDecoration.setDrawable(getResources().getDrawable(R.drawable.divider,null));
        recyclerView.addItemDecoration(itemDecoration);
        // The order of these entries must match the positions handled in the click switch below:
        // position 0 opens the video intro, 1 the text animation setup, 2 the picture animation
        // setup.
        ArrayList<String> list = new ArrayList<>();
        list.add("录制视频,只录制视频播放时的屏幕内容");
        list.add("录制图文动画(内测),录制设定的图文动画");
        list.add("录制图片动画(内测),录制设定的图片切换动画");
        RecordAdapter adapter = new RecordAdapter(R.layout.item_record_main, list);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter baseQuickAdapter, View view, int i) {
                // A position outside 0 to 2 matches no case and does nothing.
                switch (i) {
                    case 0:
                        ToastUtils.startActivityWithTransition(EnterRecordActivity.this, view, RecordVideoIntroActivity.class);
                        break;
                    case 1:
                        ToastUtils.startActivityWithTransition(EnterRecordActivity.this, view, RecordAnimalSetActivity.class);
                        break;
                    case 2:
                        ToastUtils.startActivityWithTransition(EnterRecordActivity.this, view, RecordPicSetActivity.class);
                        break;
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with MobclickAgent.onPause in onPause so the analytics page session spans the
        // time the screen is in the foreground.
        MobclickAgent.onResume(this);
        // This is checked on resume, but the prompt is shown at most once per activity instance,
        // so dismissing it does not bring it straight back. Both permissions are asked for together,
        // and 31 is the request code the result comes back with.
        if (!permissionRequested && (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)) {
            permissionRequested = true;
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA},
                    31);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
