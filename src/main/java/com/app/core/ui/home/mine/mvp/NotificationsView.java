package com.app.core.ui.home.mine.mvp;

import com.pellarex.baselib.mvp.BaseView;

import org.json.JSONObject;

/** The mine tab. */
public interface NotificationsView extends BaseView {

    /** A newer version is announced: its info (maxV, forceV, downUrl, hint). */
    void showUpdateDialog(JSONObject info);
}
