package com.cyrovia.md5.app.video.frag;

import com.cyrovia.video.model.entity.BajieBean;
import com.pellarex.baselib.net.BaseObserver;

import java.util.List;

/**
 * Receives a channel's next page: its rows are added under the list; an empty page ends
 * load-more, a failed one lets the next scroll ask again.
 */
public class SeriesListObserver extends BaseObserver<List<BajieBean>> {
    private final QySeriesFragment fragment;

    public SeriesListObserver(QySeriesFragment fragment, Object host) {
        super(host);
        this.fragment = fragment;
    }

    @Override
    public void onSuccess(List<BajieBean> beans) {
        if (beans == null || beans.isEmpty()) {
            fragment.adapter.loadMoreEnd();
        } else {
            fragment.adapter.addData(beans);
            fragment.adapter.loadMoreComplete();
        }
    }

    @Override
    public void onFailure(String code, String msg, boolean isNetError) {
        super.onFailure(code, msg, isNetError);
        fragment.adapter.loadMoreComplete();
    }
}
