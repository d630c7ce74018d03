package lib.download.core.task;

/** A download's course, told on the main thread. */
public interface DownloadListener {
    void onStart();

    void onPause();

    void onFinish(String filePath);

    void onCancel();

    void onException(Exception e);
}
