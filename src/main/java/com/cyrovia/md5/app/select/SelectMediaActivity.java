/*
 * Lets callers pick images, videos, audio or arbitrary files and read the chosen paths back from
 * the result intent. Images and videos go through the Matisse picker; audio opens this activity,
 * which puts the chosen media tab and a file-browser tab in a ViewPager. Those fragments add and
 * remove paths through handleSelect, all on the static selectedList, and the OK button returns a
 * result marked "selfSelectMedia". obtainList and obtainRs use that mark to read the static list
 * or Matisse's result.
 */
package com.cyrovia.md5.app.select;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.pellarex.baselib.util.ToastUtils;
import com.pellarex.baselib.mvp.FragmentPresenter;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.SelectionCreator;
import com.zhihu.matisse.engine.impl.GlideEngine;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.android.material.tabs.TabLayout;
import com.pellarex.baselib.base.BaseMvpActivity;
import com.cyrovia.md5.APP;
import com.cyrovia.md5.R;
import com.cyrovia.md5.app.select.ui.main.SectionsPagerAdapter;
import com.cyrovia.md5.app.select.ui.main.SelectAudioFragment;
import com.cyrovia.md5.app.select.ui.main.SelectFileFragment;
import com.cyrovia.md5.app.select.ui.main.SelectImgFragment;
import com.cyrovia.md5.app.select.ui.main.SelectVideoFragment;
import com.zhihu.matisse.MimeType;

import org.greenrobot.eventbus.EventBus;

import com.cyrovia.md5.app.select.event.SelectAlbumEvent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class SelectMediaActivity extends BaseMvpActivity {

    /**
     * Values for the "type" extra; handleIntent reads it and initView uses it to pick the title
     * and the tabs.
     */
    public static final int SELECT_VIDEO = 501; //视频
    public static final int SELECT_AUDIO = 502; //音频
    public static final int SELECT_IMG = 503; //图片
    public static final int SELECT_AUDIO_OR_VIDEO = 603; //音频或视频

    public TextView formatView;
    public TextView titleView;
    public int mediaType;
    public boolean isSingle;
    /**
     * Static so obtainList and obtainRs can read it after this activity has finished; handleIntent
     * clears it each time the activity is opened, so a result holds only the current session's
     * picks.
     */
    public static ArrayList<String> selectedList = new ArrayList<>();
    public SectionsPagerAdapter pagerAdapter;
    public String mediaFormat;
    public ViewPager viewPager;

    /********************************   获取结果的方法   *****************************/

    //获取选择结果集
    public static List<String> obtainList(Intent data) {
        // Results from this activity come from the static list, not from the "list" extra put on
        // the result intent; any other result is handed to Matisse to decode.
        if ("selfSelectMedia".equals(data.getStringExtra("from"))) {
            //自己的帅选结果
            return selectedList;
        } else {
            //matisse的帅选结果
            return Matisse.obtainPathResult(data);
        }
    }

    //获取选择结果，取单张
    public static String obtainRs(Intent data) {
        // Takes the first path of whichever source the intent came from, so for a multi-pick only
        // the first path is returned.
        if ("selfSelectMedia".equals(data.getStringExtra("from"))) {
            //自己的帅选结果
            if (selectedList.size() > 0) {
                return selectedList.get(0);
            }
        } else {
            //matisse的帅选结果
            List<String> rs = Matisse.obtainPathResult(data);
            if (rs.size() > 0) {
                return rs.get(0);
            }
        }
        // An empty selection from either source yields an empty string, so callers must check for
        // it rather than for null.
        return "";
    }

    /********************************   选择方法   *****************************/

    //选择图片
    public static void selectImg(Activity activity, int requestCode) {
        //取单张，任然可以使用原matisse的方式
        SelectionCreator ms = Matisse.from(activity).choose(MimeType.ofImage(),false)
                .countable(true)
                .capture(false)
                .maxSelectable(1)
                .restrictOrientation(1);
        ms.thumbnailScale(0.85f);
        ms.imageEngine(new GlideEngine());
        // Single-image pick with the camera turned off; read the result with obtainList or
        // obtainRs.
        ms.forResult(requestCode);
    }

    /**
     * Same as selectImg but allows up to selectCount images and turns the camera capture option
     * on.
     */
    public static void selectMultiImg(Activity activity, int requestCode, int selectCount) {
        //多选
        SelectionCreator ms = Matisse.from(activity).choose(MimeType.ofImage(),false)
                .countable(true)
                .capture(true)
                .maxSelectable(selectCount)
                .restrictOrientation(1);
        ms.thumbnailScale(0.85f);
        ms.imageEngine(new GlideEngine());
        ms.forResult(requestCode);
    }


    //多选
    public static void selectMultiVideo(Activity activity, int requestCode, int selectCount) {
        // Up to selectCount videos through Matisse, with camera capture on.
        SelectionCreator ms = Matisse.from(activity).choose(MimeType.ofVideo(),false)
                .countable(true)
                .capture(true)
                .maxSelectable(selectCount)
                .restrictOrientation(1);
        ms.thumbnailScale(0.85f);
        ms.imageEngine(new GlideEngine());
        ms.forResult(requestCode);
    }


    //选择音频
    public static void selectAudio(Activity activity, int requestCode) {
        //没有多选，返回的结果用 SelectMediaActivity.obtainList(data) 或 SelectMediaActivity.obtainRs(data) 来取
        Intent intent = new Intent(APP.context, SelectMediaActivity.class);
        // No "isSingle" extra is passed, so handleIntent treats the pick as single-select.
        intent.putExtra("type", SELECT_AUDIO);
        activity.startActivityForResult(intent, requestCode);
    }

    public static void selectAudio(Activity activity, int requestCode, String suffix) {
        //没有多选，返回的结果用 SelectMediaActivity.obtainList(data) 或 SelectMediaActivity.obtainRs(data) 来取第一个
        Intent intent = new Intent(APP.context, SelectMediaActivity.class);
        intent.putExtra("type", SELECT_AUDIO);
        // The suffix reaches SelectAudioFragment through the "format" extra, which limits the list
        // to files with that extension.
        intent.putExtra("format",suffix);
        activity.startActivityForResult(intent, requestCode);
    }

    //选择视频
    public static void selectVideo(Activity activity, int requestCode) {
        //没有多选，返回的结果用 SelectMediaActivity.obtainList(data) 或 SelectMediaActivity.obtainRs(data) 来取
        SelectionCreator ms = Matisse.from(activity).choose(MimeType.ofVideo(),false)
                .countable(true)
                .capture(false)
                .maxSelectable(1)
                .restrictOrientation(1);
        ms.thumbnailScale(0.85f);
        ms.imageEngine(new GlideEngine());
        ms.forResult(requestCode);
    }

    //选择视频
    public static void selectVideo(Fragment fr, int requestCode) {
        //没有多选，返回的结果用 SelectMediaActivity.obtainList(data) 或 SelectMediaActivity.obtainRs(data) 来取

        SelectionCreator ms = Matisse.from(fr).choose(MimeType.ofVideo(),false)
                .countable(true)
                .capture(false)
                .maxSelectable(1)
                .restrictOrientation(1);
        ms.thumbnailScale(0.85f);
        ms.imageEngine(new GlideEngine());
        ms.forResult(requestCode);


    }

    @Override
    public void handleIntent(Intent intent) {
        // Reads from getIntent() rather than the intent argument.
        selectedList.clear();
        // A missing "type" extra falls back to SELECT_VIDEO.
        mediaType = getIntent().getIntExtra("type", SELECT_VIDEO);
        isSingle = getIntent().getBooleanExtra("isSingle", true);
        mediaFormat = getIntent().getStringExtra("format");
    }

    public List<String> getSelectList() {
        return selectedList;
    }

    public boolean handleSelect(String path) {
        //处理选中   true 有响应的帅选操作  false 被拦截
        if (selectedList.size() > 0 && isSingle && !selectedList.contains(path)) {
            ToastUtils.show("只能选择一个");
            return false;
        }
        // A second pick of the same path removes it, so each path appears at most once.
        if (selectedList.contains(path)) {
            selectedList.remove(path);
        } else {
            selectedList.add(path);
        }
        return true;
    }

    @Override
    public void initData() {

    }


    @Override
    public void initListener() {
        findViewById(R.id.ok).setOnClickListener(v -> {
            //完成
            Intent intent = new Intent();
            intent.putExtra("from", "selfSelectMedia");//自定义的选择结果
            intent.putStringArrayListExtra("list", selectedList);
            // An empty selection is reported as RESULT_CANCELED with no data intent, so callers
            // only get data with RESULT_OK when at least one path was picked.
            if (selectedList.size() > 0) {
                setResult(RESULT_OK, intent);
            } else {
                setResult(RESULT_CANCELED);
            }
            finish();
        });
        findViewById(R.id.back).setOnClickListener(view1 -> {
            finish();
        });
        // formatView is visible only for SELECT_VIDEO. Tapping it lists
        // SelectVideoFragment.allVideos. The chosen item's "name" is shown in formatView and
        // posted as a SelectAlbumEvent through EventBus.
        formatView.setOnClickListener((view) -> {
            //显示全部视频
            View and = getLayoutInflater().inflate(R.layout.fragment_filelist, null);
            RecyclerView all = and.findViewById(R.id.allMedia);
            all.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
            BaseQuickAdapter albumAdapter = new AlbumAdapter(this, R.layout.item_item, SelectVideoFragment.allVideos);
            all.setAdapter(albumAdapter);
            AlertDialog dialog = new AlertDialog.Builder(SelectMediaActivity.this).setView(and).show();
            albumAdapter.setOnItemClickListener((QuickAdapter, view2, position) -> {
                String picName = ((JSONObject) albumAdapter.getItem(position)).optString("name");
                formatView.setText(picName);
                EventBus.getDefault().post(new SelectAlbumEvent(picName));
                dialog.dismiss();
            });
        });
    }

    @Override
    public void initView() {
        titleView = findViewById(R.id.title);
        formatView = findViewById(R.id.pername);
        // Hidden by default and shown only in the SELECT_VIDEO case below.
        formatView.setVisibility(View.GONE);

        // A type outside the four constants leaves the title unchanged.
        switch (mediaType) {
            case SELECT_VIDEO:
                titleView.setText("选择视频");
                formatView.setVisibility(View.VISIBLE);
                break;
            case SELECT_AUDIO:
                titleView.setText("选择音频");
                break;
            case SELECT_IMG:
                titleView.setText("选择图片");
                break;
            case SELECT_AUDIO_OR_VIDEO:
                titleView.setText("选择音频或视频");
                break;
        }

        List<Fragment> fragments = new ArrayList<>();
        List<String> titles = new ArrayList<>();
        // Each type adds its own tab or tabs; an unknown type adds none, leaving the file browser
        // as the only tab.
        if (mediaType == SELECT_VIDEO) {
            fragments.add(SelectVideoFragment.newInstance(0));
            titles.add("视频");
        } else if (mediaType == SELECT_AUDIO) {
            fragments.add(SelectAudioFragment.newInstance(mediaFormat));
            titles.add("音频");
        } else if (mediaType == SELECT_IMG) {
            fragments.add(SelectImgFragment.newInstance(0));
            titles.add("图片");
        } else if (mediaType == SELECT_AUDIO_OR_VIDEO) {
            fragments.add(SelectAudioFragment.newInstance(mediaFormat));
            titles.add("音频");
            fragments.add(SelectVideoFragment.newInstance(0));
            titles.add("视频");
        }
        // The file browser is always added last, which onBackPressed relies on when it treats the
        // final page as the file tab.
        fragments.add(SelectFileFragment.newInstance(0));
        titles.add("文件");

        // Create the adapter that will return a fragment for each of the
        // sections of the activity.
        pagerAdapter = new SectionsPagerAdapter(this, getSupportFragmentManager(), fragments, titles);

        // Set up the ViewPager with the sections adapter.
        viewPager = findViewById(R.id.view_pager);
        viewPager.setAdapter(pagerAdapter);
        // Keeps every tab alive, so the fragments' lists and the file browser's directory stack
        // survive tab switches.
        viewPager.setOffscreenPageLimit(titles.size());

        TabLayout tabs = findViewById(R.id.tabs);
        tabs.setupWithViewPager(viewPager);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_select_media;
    }

    @Override
    public FragmentPresenter createPresenter() {
        return null;
    }

    @Override
    public void onBackPressed() {
        // On the file tab, Back first climbs one directory; the activity closes only once
        // navigateUp reports there is nothing left to pop.
        if(viewPager.getCurrentItem() == pagerAdapter.getCount() -1 ) {
            if (!pagerAdapter.getFileFragment().navigateUp()) { //如果不用返回上一级目录才执行返回键
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }
    }

}
