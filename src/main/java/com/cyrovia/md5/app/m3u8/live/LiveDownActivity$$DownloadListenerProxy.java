/*
 * Forwards Aria download-task callbacks to the LiveDownActivity it is bound to, one method per
 * event; the activity then filters them by its own task id.
 */
package com.cyrovia.md5.app.m3u8.live;

import com.arialyy.aria.core.scheduler.AptNormalTaskListener;
import com.arialyy.aria.core.task.DownloadTask;

public final class LiveDownActivity$$DownloadListenerProxy extends AptNormalTaskListener<DownloadTask> {
  public LiveDownActivity obj;

  /**
   * Aria passes the registered object here. It must be a LiveDownActivity or the cast fails, and
   * obj has to be set before any callback forwards to it.
   */
  @Override
  public void setListener(Object obj) {
    this.obj = (LiveDownActivity) obj;
  }

  /**
   * onPre and onWait keep their names; each onTaskX goes to taskX.
   */
  @Override
  public void onPre(DownloadTask task) {
    obj.onPre(task);
  }

  @Override
  public void onTaskCancel(DownloadTask task) {
    obj.taskCancel(task);
  }

  @Override
  public void onTaskComplete(DownloadTask task) {
    obj.taskComplete(task);
  }

  @Override
  public void onTaskFail(DownloadTask task, Exception e) {
    obj.taskFail(task, e);
  }

  @Override
  public void onTaskRunning(DownloadTask task) {
    obj.taskRunning(task);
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
