// Stand-in for the file chooser library com.android.approval.file_choose: the chosen folder.
package com.android.approval.file_choose;

public class FolderChooserResult extends FileChooserResult {
    public FolderChooserResult(String path) {
        super(path);
    }
}
