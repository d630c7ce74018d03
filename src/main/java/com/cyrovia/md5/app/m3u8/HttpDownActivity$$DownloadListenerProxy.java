package com.cyrovia.md5.app.m3u8;

import com.arialyy.aria.core.scheduler.AptNormalTaskListener;
import com.arialyy.aria.core.task.DownloadTask;

/**
 * Forwards each Aria download callback to the same-named method of the HttpDownActivity given to
 * setListener.
 */
public final class HttpDownActivity$$DownloadListenerProxy extends
    AptNormalTaskListener<DownloadTask> {

  public HttpDownActivity obj;

  @Override public void setListener(Object obj) {
    // The cast fails for any other listener type, and every callback needs obj set first.
    this.obj = (HttpDownActivity) obj;
  }

  @Override public void onPre(DownloadTask task) {
    obj.onPre(task);
  }

  @Override public void onTaskCancel(DownloadTask task) {
    obj.onTaskCancel(task);
  }

  @Override public void onTaskComplete(DownloadTask task) {
    obj.onTaskComplete(task);
  }

  @Override public void onTaskFail(DownloadTask task, Exception e) {
    obj.onTaskFail(task,e);
  }

  @Override public void onTaskRunning(DownloadTask task) {
    obj.onTaskRunning(task);
  }

  @Override public void onTaskStart(DownloadTask task) {
    obj.onTaskStart(task);
  }

  @Override public void onTaskStop(DownloadTask task) {
    obj.onTaskStop(task);
  }

  @Override public void onWait(DownloadTask task) {
    obj.onWait(task);
  }
}
