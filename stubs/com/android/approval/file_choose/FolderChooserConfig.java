// Stand-in for the file chooser library com.android.approval.file_choose: the folder chooser's settings.
package com.android.approval.file_choose;

import java.io.Serializable;
import java.util.List;

public class FolderChooserConfig implements Serializable {
    public List<String> roots;
    public List<String> startPath;
    public boolean showHidden;
    public boolean canCreateFolder;
    public String title;
    public String subtitle;
    public String message;
    public String okBtnName;
}
