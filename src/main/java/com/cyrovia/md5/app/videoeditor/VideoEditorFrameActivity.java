/*
 * Hosts one video editing screen, chosen by the string resource id in the DemoInfo passed as the
 * "info" extra. handleIntent reads it, and initView uses the same id both as the window title and
 * to pick which editor fragment fills the cl_container view. This activity has no presenter and no
 * listener or data setup.
 */
package com.cyrovia.md5.app.videoeditor;

import android.content.Intent;

import com.pellarex.baselib.mvp.FragmentPresenter;

import com.pellarex.baselib.base.BaseMvpActivity;
import com.cyrovia.md5.R;
import com.cyrovia.md5.app.videoeditor.fragment.BrightnessFragment;
import com.cyrovia.md5.app.videoeditor.fragment.ContrastFragment;
import com.cyrovia.md5.app.videoeditor.fragment.EditorBaseFragment;
import com.cyrovia.md5.app.videoeditor.fragment.InsightFragment;
import com.cyrovia.md5.app.videoeditor.fragment.InsightTwoFragment;
import com.cyrovia.md5.app.videoeditor.fragment.MaoboliFragment;
import com.cyrovia.md5.app.videoeditor.fragment.ResizeFragment;
import com.cyrovia.md5.app.videoeditor.fragment.SaturationFragment;

public class VideoEditorFrameActivity extends BaseMvpActivity {


    public DemoInfo demoInfo;

    @Override
    public void handleIntent(Intent intent) {
        // A missing extra leaves demoInfo null, and initView dereferences it, so callers must
        // always supply it.
        demoInfo = (DemoInfo) getIntent().getSerializableExtra("info");
    }

    @Override
    public void initListener() {

    }

    @Override
    public void initView() {
        setTitle(demoInfo.mHintId);
        EditorBaseFragment fragment = null;
        // Each listed hint id maps to one EditorBaseFragment subclass; an unlisted id leaves
        // fragment null, so nothing is added and the container stays empty.
        switch (demoInfo.mHintId){
            case R.string.hint_resize:
                fragment = new ResizeFragment();
                break;
            case R.string.hint_brightness:
                fragment = new BrightnessFragment();
                break;
            case R.string.hint_contrast:
                fragment = new ContrastFragment();
                break;
            case R.string.hint_maoboli:
                fragment = new MaoboliFragment();
                break;
            case R.string.hint_insight:
                fragment = new InsightFragment();
                break;
            case R.string.hint_insight2:
                fragment = new InsightTwoFragment();
                break;
            case R.string.hint_saturation:
                fragment = new SaturationFragment();
                break;
        }
        if (fragment != null){
            // replace swaps out any fragment already in the container instead of stacking a second
            // one.
            getSupportFragmentManager().beginTransaction().replace(R.id.cl_container,fragment).commit();

        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_video_editor;
    }

    @Override
    public void initData() {

    }

    @Override
    public FragmentPresenter createPresenter() {
        return null;
    }

}
