/*
 * Supplies the search results adapter with one extra ad view. getPosition picks the slot, and
 * fillExtraView puts the first loaded ad into the given parent.
 */
package com.cyrovia.md5.app.video.frag;

import android.view.View;
import android.view.ViewGroup;

import cn.net.nianxiang.adsdk.ExpressAd;

import com.cyrovia.video.adapter.QySearchAdapter;

import java.util.List;

public class SearchAdProvider implements QySearchAdapter.ExtraViewCallback {

    public final SearchResultCallback owner;
    public final List items;

    public SearchAdProvider(SearchResultCallback callback, List objects) {
        owner = callback;
        items = objects;
    }

    @Override
    public int getPosition() {
        // Returns 2 when there are three or more items, otherwise the last index. For example, 2
        // items give 1, and an empty adapter gives -1.
        if (owner.adapter.getItemCount()>0){
            if (owner.adapter.getItemCount()<3){
                return owner.adapter.getItemCount()-1;
            }else {
                return 2;
            }
        }else {
            return -1;
        }
    }

    @Override
    public void fillExtraView(ViewGroup parent) {
        // SearchResultCallback only builds this provider for a non-empty list, so index 0 exists.
        ExpressAd myNativeExpressAd = (ExpressAd) this.items.get(0);
        View view = myNativeExpressAd.getAdView();
        // A view can have only one parent, so it is detached from any earlier container before
        // being added again.
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeAllViews();
        }
        parent.addView(view);
        // Rendered after it is attached to the parent.
        myNativeExpressAd.render();
    }
}
