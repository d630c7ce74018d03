// Stand-in for the file chooser library com.android.approval.file_choose (not served by any
// registry), written from the app's callers: the settings a caller fills before it opens the chooser.
package com.android.approval.file_choose;

import java.io.Serializable;

public class FileChooserConfig implements Serializable {
    public enum Mode { Open, Save }

    public Mode mode = Mode.Open;
    public String title;
    public String subtitle;
    /** Regular expression a file's name must match to be shown; null shows every file. */
    public String pattern;
    public String fileFilter;
    /** Folder to start in; two roots may be joined with a comma. */
    public String initialDir;
    public String initialPath;
    public String defaultFileName;
}
