/*
 * Entry screen for the video editor: a vertical list built from mTestCmdArray, plus a floating
 * button. Tapping a row picks a target activity from that entry's mHintId and launches it with the
 * entry attached. The button picks a video and opens InfoActivity on it. File picking uses two
 * request codes, both handled in onActivityResult: 101 for the first picker and 162 for a
 * file-chooser fallback. onResume and onPause report to MobclickAgent as a matched pair.
 */
package com.cyrovia.md5.app.videoeditor;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.appcompat.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;

import com.android.approval.file_choose.FileChooserActivity;
import com.android.approval.file_choose.FileChooserResult;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.cyrovia.md5.R;
import com.cyrovia.md5.adapter.EditorMainAdapter;
import com.cyrovia.md5.util.FileUtils;
import com.pellarex.baselib.util.ToastUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.Arrays;

public class EditorEnterActivity extends AppCompatActivity {
    private RecyclerView recyclerView;

    /**
     * Row order in the list is this array's order: Arrays.asList wraps the array, and the click
     * handler indexes it by adapter position, so inserting or reordering entries changes which row
     * opens which screen.
     */
    private DemoInfo[] mTestCmdArray={
            new DemoInfo(R.string.some_img2video,R.string.some_img2video,true,false),
            new DemoInfo(R.string.single_img2video,R.string.single_img2video,true,false),
            new DemoInfo(R.string.demo_id_videoreverse,R.string.demo_more_videoreverse,true,false),
            new DemoInfo(R.string.demo_id_avmerge,R.string.demo_more_avmerge,true,false),
            new DemoInfo(R.string.demo_id_cutaudio,R.string.demo_more_cutaudio,false,true),
            new DemoInfo(R.string.demo_id_cutvideo,R.string.demo_more_cutvideo,true,false),
            new DemoInfo(R.string.demo_id_avsplit,R.string.demo_id_avsplit,true,false),
            new DemoInfo(R.string.demo_id_concatvideo,R.string.demo_more_concatvideo,true,false),
            new DemoInfo(R.string.demo_id_videocompress,R.string.demo_id_videocompress,true,false),
            new DemoInfo(R.string.demo_id_videowatermark,R.string.demo_more_videowatermark,true,false),
            new DemoInfo(R.string.demo_id_videoadjustspeed,R.string.demo_more_videoadjustspeed,true,false),
            new DemoInfo(R.string.videomirrorh,R.string.demo_more_videomirrorh,true,false),
            new DemoInfo(R.string.videomirrorv,R.string.demo_more_videomirrorv,true,false),
            new DemoInfo(R.string.videorotatev,R.string.demo_more_videorotatev,true,false),
            new DemoInfo(R.string.videorotateh,R.string.demo_more_videorotateh,true,false),
			new DemoInfo(R.string.adjust_frame_rate, R.string.adjust_frame_rate,true,false),

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_editor_enter);

        initTitle();

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        final EditorMainAdapter adapter = new EditorMainAdapter(R.layout.item_editor_main, Arrays.asList(mTestCmdArray));
        DividerItemDecoration itemDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        // getDrawable with a theme argument needs API 21 or higher.
        itemDecoration.setDrawable(getResources().getDrawable(R.drawable.divider, null));
        recyclerView.addItemDecoration(itemDecoration);

        recyclerView.setAdapter(adapter);

        findViewById(R.id.fab).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showInfo(v);
            }
        });

        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Starts pointed at ReplaceAudioActivity; any entry whose mHintId matches none of
                // the cases below keeps that target.
                Intent intent=new Intent(EditorEnterActivity.this,ReplaceAudioActivity.class);

                // position comes from the adapter, which holds the same entries in the same order,
                // so it can index the array directly.
                DemoInfo demoInfo = mTestCmdArray[position];
                switch(demoInfo.mHintId){
                    // The four mirror and rotate entries all open RotateActivity and differ only
                    // by the "action" string extra set in each case.
                    case R.string.videomirrorh:
                        intent.putExtra("action","videomirrorh");
                        intent.setClass(EditorEnterActivity.this,RotateActivity.class);
                        break;
                    case R.string.videomirrorv:
                        intent.putExtra("action","videomirrorv");
                        intent.setClass(EditorEnterActivity.this,RotateActivity.class);
                        break;
                    case R.string.videorotatev:
                        intent.putExtra("action","videorotatev");
                        intent.setClass(EditorEnterActivity.this,RotateActivity.class);
                        break;
                    case R.string.videorotateh:
                        intent.putExtra("action","videorotateh");
                        intent.setClass(EditorEnterActivity.this,RotateActivity.class);
                        break;
                    case R.string.demo_id_avsplit:
                        intent.setClass(EditorEnterActivity.this,AvSplitActivity.class);
                        break;
                    case R.string.demo_id_concatvideo:
                        intent.setClass(EditorEnterActivity.this,ContactActivity.class);
                        break;
                    // Audio cut and video cut share CutVideoActivity; apart from the class, their
                    // intents differ only in the "info" extra added after the switch.
                    case R.string.demo_id_cutaudio:
                    case R.string.demo_id_cutvideo:
                        intent.setClass(EditorEnterActivity.this,CutVideoActivity.class);
                        break;
                    case R.string.demo_id_videoreverse:
                        intent.setClass(EditorEnterActivity.this,ReverseActivity.class);
                        break;
                    case R.string.demo_id_videowatermark:
                        intent.setClass(EditorEnterActivity.this,Watermarkctivity.class);
                        break;
                    case R.string.demo_id_videoadjustspeed:
                        intent.setClass(EditorEnterActivity.this,AdjustSpeedActivity.class);
                        break;
                    case R.string.demo_id_videocompress:
                        intent.setClass(EditorEnterActivity.this,CompressActivity.class);
                        break;
					case R.string.adjust_frame_rate:
						intent.setClass(EditorEnterActivity.this,AdjustParamActivity.class);
						break;
                    case R.string.single_img2video:
                        intent.setClass(EditorEnterActivity.this,SingleImg2VideoActivity.class);
                        break;
                    case R.string.some_img2video:
                        intent.setClass(EditorEnterActivity.this,NImg2VideoActivity.class);
                        break;

                }
                // Every target receives the tapped DemoInfo under "info"; putExtra with an object
                // needs DemoInfo to be Serializable or Parcelable.
                intent.putExtra("info", demoInfo);
                ToastUtils.startActivityWithTransition(EditorEnterActivity.this,view,intent);
            }
        });

    }


    /**
     * The floating button's handler: starts the video picker with request code 101, whose result
     * arrives in onActivityResult; the View argument is not used.
     */
    private void showInfo(View v){
        FileUtils.sltVideo(this,101);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode,resultCode,data);
        // Code 101: turn the returned Uri into a file path and open InfoActivity only if that path
        // names an existing file; otherwise retry with the file-chooser picker under code 162.
        if(requestCode==101&&resultCode==Activity.RESULT_OK){
            Uri uri = data.getData();
            String filePath = null;
            try {
                // A throw here is only logged, leaving filePath null so the check below takes the
                // fallback branch.
                filePath = FileUtils.getFilePathByUri(EditorEnterActivity.this, uri);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if(!TextUtils.isEmpty(filePath)&&new File(filePath).exists()){
                Intent intent=new Intent(this,InfoActivity.class);
                intent.putExtra("filePath",filePath);
                ToastUtils.startActivityWithTransition(this,findViewById(R.id.fab),intent);
            }else{
                FileUtils.selectVideo(this,162);
            }

        }else if(requestCode==162&&resultCode==Activity.RESULT_OK){
            // Code 162 takes the chooser's first filename without an existence check; InfoActivity
            // finishes itself when the path is empty or missing.
            FileChooserResult result= FileChooserActivity.obtainResult(data);
            String filePath=result.firstFilename;
            Intent intent=new Intent(this,InfoActivity.class);
            intent.putExtra("filePath",filePath);
            ToastUtils.startActivityWithTransition(this,findViewById(R.id.fab),intent);
        }
    }

    /**
     * Must run after setContentView, since it looks up the toolbar in the inflated layout;
     * getSupportActionBar returns that toolbar only after setSupportActionBar.
     */
    private void initTitle() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        setTitle("视频编辑");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home (up) arrow closes this screen and reports the event handled; other items go to
        // the superclass and its answer is returned.
        boolean returnVal = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            default:
                returnVal = super.onOptionsItemSelected(item);
        }
        return returnVal;
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);    // 统计时长
    }

    @Override
    public void onPause() {
        // Pairs with MobclickAgent.onResume in onResume; keep the two calls matched.
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
