/*
 * Forwards the download engine's complete, fail and running callbacks one-to-one to the matching
 * handle methods of a DownM3u8Service.
 */
package com.cyrovia.md5.app.m3u8;

import com.arialyy.aria.core.scheduler.AptNormalTaskListener;
import com.arialyy.aria.core.task.DownloadTask;

public final class DownM3u8Service$$DownloadListenerProxy extends AptNormalTaskListener<DownloadTask> {
  public com.cyrovia.md5.app.m3u8.DownM3u8Service obj;

  /**
   * Receives the registered object, which must be a DownM3u8Service or the cast throws.
   */
  @Override
  public void setListener(Object obj) {
    this.obj = (com.cyrovia.md5.app.m3u8.DownM3u8Service)obj;
  }

  @Override
  public void onTaskComplete(DownloadTask task) {
    obj.handleTaskComplete(task);
  }

  @Override
  public void onTaskFail(DownloadTask task, Exception e) {
    obj.handleTaskFail(task,e);
  }

  @Override
  public void onTaskRunning(DownloadTask task) {
    obj.handleTaskRunning(task);
  }
}
