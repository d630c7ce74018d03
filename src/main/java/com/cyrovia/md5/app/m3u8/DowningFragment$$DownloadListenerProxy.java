/*
 * Relays eight task lifecycle callbacks from the download engine to a DowningFragment. Each
 * handler it calls refreshes the matching row, except onComplete, which reloads the whole
 * unfinished list.
 */
package com.cyrovia.md5.app.m3u8;

import com.arialyy.aria.core.scheduler.AptNormalTaskListener;
import com.arialyy.aria.core.task.DownloadTask;

public final class DowningFragment$$DownloadListenerProxy extends AptNormalTaskListener<DownloadTask> {
  public com.cyrovia.md5.app.m3u8.DowningFragment obj;

  /**
   * The registered object must be a DowningFragment or the cast throws.
   */
  @Override
  public void setListener(Object obj) {
    this.obj = (com.cyrovia.md5.app.m3u8.DowningFragment)obj;
  }

  @Override
  public void onPre(DownloadTask task) {
    obj.onPre(task);
  }

  /**
   * Completion maps to onComplete, so a finished task leaves the list on the next reload.
   */
  @Override
  public void onTaskComplete(DownloadTask task) {
    obj.onComplete(task);
  }

  @Override
  public void onTaskFail(DownloadTask task, Exception e) {
    obj.onFail(task,e);
  }

  @Override
  public void onTaskResume(DownloadTask task) {
    obj.taskResume(task);
  }

  @Override
  public void onTaskRunning(DownloadTask task) {
    obj.onRunning(task);
  }

  @Override
  public void onTaskStart(DownloadTask task) {
    obj.taskStart(task);
  }

  @Override
  public void onTaskStop(DownloadTask task) {
    obj.taskStop(task);
  }

  @Override
  public void onWait(DownloadTask task) {
    obj.onWait(task);
  }
}
