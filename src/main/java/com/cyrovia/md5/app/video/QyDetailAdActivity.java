/*
 * Adds a banner to QyDetailActivity's detail page by letting PointsManager fill the ll_ad
 * container after the parent's initData.
 */
package com.cyrovia.md5.app.video;

import android.view.ViewGroup;

import com.cyrovia.md5.util.ad.PointsManager;

import com.cyrovia.md5.R;
import com.cyrovia.video.activity.QyDetailActivity;

public class QyDetailAdActivity extends QyDetailActivity {

    @Override
    public void initData() {
        super.initData();
        new PointsManager().showBanner(this, (ViewGroup) findViewById(R.id.ll_ad));
    }
}
