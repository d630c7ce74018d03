package lib.download.core;

import lib.download.core.task.DownloadTask;

/** Makes download tasks: newTask(url), then path, name and listeners, then build().start(). */
public enum DownloadManager {
    INSTANCE;

    public DownloadTask.Builder newTask(String url) {
        return new DownloadTask.Builder(url);
    }
}
