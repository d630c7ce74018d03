// Stand-in for the file chooser library com.android.approval.file_choose: the chosen path.
package com.android.approval.file_choose;

import java.io.Serializable;

public class FileChooserResult implements Serializable {
    public String path;

    public FileChooserResult(String path) {
        this.path = path;
    }
}
