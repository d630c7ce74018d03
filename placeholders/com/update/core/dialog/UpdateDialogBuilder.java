// Placeholder (placeholders/, see README): the update dialog's builder is step 15's (issue 16) and
// not in the build yet; the mine tab opens it when a newer version is announced. It shows nothing.
// Delete this file when step 15 (issue 16) brings UpdateDialogBuilder into the build.
package com.update.core.dialog;

import android.app.Activity;

public class UpdateDialogBuilder {

    public UpdateDialogBuilder(Activity activity) {
    }

    public UpdateDialogBuilder setDownloadUrl(String url) {
        return this;
    }

    public UpdateDialogBuilder setForceUpdate(boolean force) {
        return this;
    }

    public UpdateDialogBuilder setHints(String[] hints) {
        return this;
    }

    public void show() {
    }
}
