// Stand-in for the file chooser library com.android.approval.file_choose: the chosen path.
package com.android.approval.file_choose;

import java.io.Serializable;

public class FileChooserResult implements Serializable {
    public String path;
    /** The same path, under the name the app's older screens read. */
    public String firstFilename;

    public FileChooserResult(String path) {
        this.path = path;
        this.firstFilename = path;
    }
}
