package com.update.core.dialog;

import android.app.Activity;

import com.ellero.appupdate.widget.UpdateDialog;

/** Opens the update dialog with the new version's changes and apk address. */
public class UpdateDialogBuilder {
    private final Activity activity;
    private String downloadUrl;
    private boolean forceUpdate;
    private String[] hints = new String[0];

    public UpdateDialogBuilder(Activity activity) {
        this.activity = activity;
    }

    public UpdateDialogBuilder setDownloadUrl(String url) {
        this.downloadUrl = url;
        return this;
    }

    /** A forced update cannot be cancelled. */
    public UpdateDialogBuilder setForceUpdate(boolean force) {
        this.forceUpdate = force;
        return this;
    }

    public UpdateDialogBuilder setHints(String[] hints) {
        this.hints = hints;
        return this;
    }

    public void show() {
        UpdateDialog.getInstance(activity)
                .setDialogTitle("发现新版本")
                .setItems(hints)
                .setUrl(downloadUrl)
                .setCancelHidden(forceUpdate)
                .setConfirmText("立即更新")
                .setCancelText("以后再说")
                .show(activity.getFragmentManager(), "update");
    }
}
