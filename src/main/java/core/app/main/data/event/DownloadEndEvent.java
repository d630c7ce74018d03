package core.app.main.data.event;

import java.io.File;

/** A parse result finished downloading into this file. */
public class DownloadEndEvent {
    public final File file;

    public DownloadEndEvent(File file) {
        this.file = file;
    }
}
