/*
 * Supplies the search text for the inherited RRAppFragment from the SearchActivity that hosts it.
 */
package com.cyrovia.md5.app.video.frag;

import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.cyrovia.md5.app.video.SearchActivity;
import com.cyrovia.rr.app.RRAppFragment;

public class RrSearchFrag extends RRAppFragment {


    /**
     * Returns the activity's search key when hosted by SearchActivity and the key is non-empty;
     * otherwise, or on any exception, returns "".
     */
    @Override
    public String getQuery() {
        try {
            FragmentActivity activity = getActivity();
            if(activity instanceof SearchActivity){
                String searchKey = ((SearchActivity)activity).getSearchKey();
                if(!TextUtils.isEmpty(searchKey)) return searchKey;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
}
