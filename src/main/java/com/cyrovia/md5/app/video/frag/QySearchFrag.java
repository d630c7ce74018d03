/*
 * Search results screen that reads the keyword from the hosting search activity and runs a search
 * on load. It also requests an express ad once the results adapter is attached.
 */
package com.cyrovia.md5.app.video.frag;

import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.cyrovia.md5.util.ad.PointsManager;
import com.cyrovia.md5.app.video.SearchActivity;
import com.cyrovia.video.adapter.QySearchAdapter;
import com.cyrovia.video.fragment.QiYiSearchFrag;

public class QySearchFrag extends QiYiSearchFrag {

    @Override
    public void onAdapterAttached(QySearchAdapter adapter) {
        PointsManager manager = new PointsManager();
        // When the ad arrives, the callback installs it into this adapter.
        manager.loadExpressAd(getActivity(), new SearchResultCallback(this, adapter));
    }

    @Override
    public void initData() {
        super.initData();
        String key = getSearchKeyword();
        // A blank or missing keyword skips the initial search.
        if (!TextUtils.isEmpty(key)){
            search(new com.cyrovia.search.event.SearchEvent(key));
        }
    }

    /**
     * 获取搜索关键字
     */
    public final String getSearchKeyword(){
        // Returns the activity's key only when the host is a SearchActivity and the key is
        // non-empty. Otherwise, or if the lookup throws, it returns an empty string.
        String key = "";
        try {
            FragmentActivity activity = getActivity();
            if (activity instanceof SearchActivity) {
                key = ((SearchActivity) activity).getSearchKey();
                if (!TextUtils.isEmpty(key)) {
                    return key;
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return "";
    }
}
