package lib.download.core.task;

/** Progress in percent, the total size in bytes and the speed in bytes a second (main thread). */
public interface ProgressListener {
    void onProgress(int progress, long total, long speed);
}
