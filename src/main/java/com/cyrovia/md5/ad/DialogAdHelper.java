package com.cyrovia.md5.ad;

import android.app.Activity;
import android.widget.FrameLayout;

import androidx.appcompat.app.AlertDialog;

import com.cyrovia.md5.app.vip.VipChecker;
import com.cyrovia.md5.util.ad.PointsManager;

/**
 * Puts an ad under a dialog's message, for users whose membership does not remove ads.
 */
public class DialogAdHelper {

    public void attach(AlertDialog.Builder builder, Activity activity) {
        if (new VipChecker().isAdFree()) {
            return;
        }
        FrameLayout container = new FrameLayout(activity);
        new PointsManager().showAd(activity, container);
        builder.setView(container);
    }
}
