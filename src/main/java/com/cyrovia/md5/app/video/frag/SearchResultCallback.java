/*
 * Receives loaded ads for a search results adapter. When at least one ad arrives, it installs a
 * SearchAdProvider on the adapter and redraws the whole list.
 */
package com.cyrovia.md5.app.video.frag;

import cn.net.nianxiang.adsdk.ExpressAd;

import com.cyrovia.md5.util.ad.ExpressAdCallback;
import com.cyrovia.video.adapter.QySearchAdapter;

import java.util.List;

public class SearchResultCallback extends ExpressAdCallback {
    public final QySearchAdapter adapter;

    public SearchResultCallback(QySearchFrag qySearchFrag, QySearchAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onAdLoaded(List<ExpressAd> list) {
        super.onAdLoaded(list);

        if (list != null && list.size()>0) {
            adapter.setCallback(new SearchAdProvider(this, list));
            // Full redraw so the new ad slot appears alongside the existing results.
            adapter.notifyDataSetChanged();
        }
    }

}
