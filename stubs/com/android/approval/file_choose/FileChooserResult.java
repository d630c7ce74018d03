// Stand-in for the file chooser library com.android.approval.file_choose: the chosen path.
package com.android.approval.file_choose;

import java.io.Serializable;

public class FileChooserResult implements Serializable {
    public String path;
    /** The chosen file, as the app's screens read it (the same as path). */
    public String firstFilename;

    public FileChooserResult(String path) {
        this.path = path;
        this.firstFilename = path;
    }
}
