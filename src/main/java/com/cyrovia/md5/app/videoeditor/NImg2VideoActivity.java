/*
 * Builds a slideshow video from images the user picks. The pick button plays a circular reveal and
 * then opens the image chooser with request 123. onActivityResult fills imgList, prefills the
 * duration with the image count and shows the grid, which also enables the start button.
 * handleAction checks the duration, then a worker task copies the images into a numbered temp
 * folder and has the editor turn that folder into a video at an fps that fits the chosen duration.
 * The task lets processVideo post-process the video and hands the bundle to showResult.
 */
package com.cyrovia.md5.app.videoeditor;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.lansosdk.videoeditor.LanSongFileUtil;
import com.cyrovia.md5.APP;
import com.cyrovia.md5.R;
import com.cyrovia.md5.adapter.GridImgAdapter;
import com.cyrovia.md5.util.CircularAnim;
import com.cyrovia.md5.util.FileUtils;
import com.cyrovia.md5.util.GridSpacingItemDecoration;
import com.cyrovia.md5.util.ProgressDialogUtil;
import com.pellarex.baselib.util.ToastUtils;
import com.cyrovia.md5.util.Utils;
import com.umeng.analytics.MobclickAgent;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.engine.impl.GlideEngine;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class NImg2VideoActivity extends BaseActivity{

    private static final String TAG = "NImg2VideoActivity";
    /**
     * Total slideshow length in seconds, read as a float only when the job starts.
     */
    private EditText durationEt;
    private RecyclerView gridView; //用于显示选择的图片
    /**
     * Image paths in the order the chooser returned them; that order becomes the frame order of
     * the video.
     */
    private List<String> imgList = new ArrayList<>();
    /**
     * The start button, kept so the result screen opens with a transition from it.
     */
    private View clickView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_nimg2video);

        initView();
    }

    private void initView() {
        durationEt = findViewById(R.id.durationEt);
        gridView = findViewById(R.id.grid);
        findViewById(R.id.handleBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickView = view;
                handleAction();
            }
        });
        findViewById(R.id.selectImg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                CircularAnim.fullActivity(NImg2VideoActivity.this,view)
                        .colorOrImageRes(R.color.colorPrimary)
                        .go(new CircularAnim.OnAnimationEndListener() {
                            @Override
                            public void onAnimationEnd() {

                                Matisse.from(NImg2VideoActivity.this)
                                        .choose(MimeType.ofImage(), false)
                                        .showSingleMediaType(true)
                                        .countable(true)
                                        .maxSelectable(999)
                                        .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                                        .thumbnailScale(0.85f)
                                        .imageEngine(new GlideEngine())
                                        .forResult(123);
                            }
                        });




            }
        });
    }


    public void handleAction() {
        if (imgList == null || imgList.size()==0){
            ToastUtils.show(APP.context,"请选择图片");
            return;
        }

        // An empty or non-numeric field makes Float.valueOf throw, which lands in the catch and
        // shows the bad-number toast; zero and negative values are refused, so the fps division
        // below never divides by zero.
        String durationS = durationEt.getText().toString().trim();
        final float f_duration;
        try{
            float f=Float.valueOf(durationS);
            if (f<=0){
                ToastUtils.show("时长不可为0");
                return;
            }
            f_duration=f;
        }catch (Exception e){
            e.printStackTrace();
            ToastUtils.show("数值不对");
            return;
        }


        EditorAsyncTask task = new EditorAsyncTask(this) {
            // Created on the worker thread and deleted in the outer finally whether the job
            // succeeds, fails or returns early.
            private File tmpDir;
            private RequestBuilder<Bitmap> load;

            @Override
            protected Bundle doInBackground(Void... voids) {
                // The same folder name is reused on every run; the finally deletes it so frames
                // from an earlier job can't mix into this one.
                tmpDir = new File(getExternalCacheDir(), "img2video");
                if (!tmpDir.exists()){
                    tmpDir.mkdirs();
                }
                try {
                    // Pads the 1-based index to three digits, so image 1 becomes md_001.jpeg and
                    // image 12 becomes md_012.jpeg; the chooser's cap of 999 keeps every name at
                    // three digits, so all names sort in frame order.
                    DecimalFormat mFormat = new DecimalFormat("000");
                    for (int i = 0; i < imgList.size(); i++) {
                        String pathName = imgList.get(i);
                        File imgFile = new File(tmpDir, "md_" + mFormat.format(i + 1) + ".jpeg");
                        // Only the first image is checked and shrunk; every later image is copied
                        // unchanged whatever its size.
                        if (i == 0){
                            // 把第一张图，修改成宽高度为 不大于720x1280的jpeg图片，
                            int[] size = Utils.getImgSize(pathName);
                            if (size[0] > 720 || size[1]>1280){
                                FileOutputStream out = null;
                                try {
                                    load = Glide.with(getApplicationContext()).asBitmap().load(pathName);
                                    load.skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE);
                                    // centerCrop fills the whole 720x1280 box and trims the
                                    // overflow, so a 1080x1920 image comes out as exactly
                                    // 720x1280; caching is turned off so the scaled bitmap isn't
                                    // kept after the job.
                                    Bitmap scale = load.centerCrop().submit(720, 1280).get();
                                    out = new FileOutputStream(imgFile);
                                    scale.compress(Bitmap.CompressFormat.JPEG, 100, out);
                                }catch (Exception e){
                                    e.printStackTrace();
                                    // A failed resize ends the job with a null bundle, which
                                    // onPostExecute reports as a failure; the outer finally still
                                    // deletes the temp folder.
                                    return null;
                                }finally {
                                    try {
                                        if (out != null){
                                            out.close();
                                        }
                                    }
                                    catch (IOException e){
                                        //ignored
                                    }
                                }
                                // Skips the copy below, because the resized file already holds
                                // this frame.
                                continue;
                            }
                        }

                        FileUtils.copyFile(new File(pathName),imgFile);
                    }
                    String path = tmpDir.getPath();
                    // The folder path is handed to the editor ending in a separator.
                    if (!path.endsWith(File.separator)){
                        path+= File.separator;
                    }
                    // Frames per second is the image count divided by the seconds wanted: 30
                    // images over 10 seconds gives 3 fps, and the prefilled duration (the count
                    // itself) gives 1 fps, one second per image.
                    float fps = imgList.size()/f_duration;
                    String rstVideo = mEditor.executeConvertPictureToVideo(path, fps);
                    Bundle bundle = new Bundle();
                    // The first image path is stored under srcVideo for the result screen.
                    bundle.putString("srcVideo", imgList.get(0));
                    bundle.putString("rsVideo", rstVideo);
                    if (rstVideo != null) {
                        // WedActivity joins its music to the slideshow here; a failed join is a
                        // failed job.
                        processVideo(rstVideo, bundle);
                        // A nonzero exeRs from processVideo drops rsVideo, so onPostExecute treats
                        // the job as failed.
                        if (bundle.getInt("exeRs", 0) != 0) {
                            bundle.remove("rsVideo");
                        }
                    }
                    return bundle;
                }finally {
                    LanSongFileUtil.deleteDir(tmpDir);
                }
            }

            @Override
            protected void onPostExecute(Bundle rsBundle) {
                super.onPostExecute(rsBundle);
                ProgressDialogUtil.dismiss();

                // Success needs a bundle that holds rsVideo; a null bundle from a resize error, a
                // null path from the editor or a rejected processVideo step all show the failure
                // toast.
                if (null != rsBundle && rsBundle.getString("rsVideo") != null) {
                    showResult(rsBundle);
                } else {
                    ToastUtils.show(getApplicationContext(), "处理失败");
                }
            }
        };

        task.execute();
    }

    /**
     * Called on the worker thread with the slideshow made; a subclass may make the result from it,
     * putting rsVideo and exeRs in the bundle. Here the slideshow is the result.
     */
    public void processVideo(String path, Bundle bundle) {
    }

    /**
     * Protected so a subclass can show its result differently; every bundle entry is passed on as
     * an intent extra.
     */
    protected void showResult(Bundle rsBundle) {
        Intent result = new Intent(this, EditorResultActivity.class);
        result.putExtras(rsBundle);
        ToastUtils.startActivityWithTransition(NImg2VideoActivity.this,clickView,result);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 123 matches the request code given to the image chooser in initView.
        if (requestCode == 123 && resultCode==RESULT_OK){
            List<String> tmpList = Matisse.obtainPathResult(data);
            // A new pick replaces the earlier list instead of adding to it.
            imgList.clear();
            imgList.addAll(tmpList);
            // Prefills the duration as one second per image.
            durationEt.setText(""+imgList.size());

            initGrid();
        }


    }

    private void initGrid() {
        if (imgList==null || imgList.size()==0){
            ToastUtils.show("请选择图片");
            return;
        }
        gridView.setLayoutManager(new GridLayoutManager(this,3, GridLayoutManager.VERTICAL,false));
        // The layout manager and adapter are replaced on each pick, but the spacing decoration is
        // added only once, because adding it again would stack the spacing.
        if (gridView.getItemDecorationCount() == 0) {
            gridView.addItemDecoration(new GridSpacingItemDecoration(3, 16, false));
        }
        GridImgAdapter adapter = new GridImgAdapter(R.layout.item_grid_img,imgList);
        gridView.setAdapter(adapter);
        gridView.setVisibility(View.VISIBLE);
        findViewById(R.id.ll1).setVisibility(View.VISIBLE);
        // The start button becomes usable only after a nonempty pick.
        findViewById(R.id.handleBtn).setEnabled(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Analytics session tracking is paired with the call in onPause.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
