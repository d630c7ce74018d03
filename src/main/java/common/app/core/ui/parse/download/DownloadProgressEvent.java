package common.app.core.ui.parse.download;

/** The batch download's count: downloaded of total. */
public class DownloadProgressEvent {
    public final int total;
    public final int downloaded;

    public DownloadProgressEvent(int total, int downloaded) {
        this.total = total;
        this.downloaded = downloaded;
    }
}
