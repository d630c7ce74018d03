/*
 * Foreground service that turns start intents into m3u8 download tasks and reports their progress
 * through one notification. onCreate goes foreground and registers this service with the download
 * engine, whose callbacks reach handleTaskRunning, handleTaskComplete and handleTaskFail through
 * DownM3u8Service$$DownloadListenerProxy; onDestroy unregisters it. onStartCommand needs both a
 * url and a title, skips urls the engine already knows, and rejects titles that would place the
 * file outside the download directory. Each completion posts DownloadCompleteEvent, and the
 * service stops itself once no incomplete task is left.
 */
package com.cyrovia.md5.app.m3u8;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import com.pellarex.baselib.util.ToastUtils;
import com.cyrovia.md5.app.m3u8.M3u8LiveOptionParser;
import com.cyrovia.md5.app.m3u8.event.ServiceStateEvent;
import com.cyrovia.md5.app.m3u8.event.DownloadCompleteEvent;
import com.cyrovia.md5.util.RetrofitSingleton;
import com.cyrovia.md5.util.DownloadPathUtils;

import com.arialyy.aria.core.Aria;
import com.arialyy.aria.core.common.HttpOption;
import com.arialyy.aria.core.download.DownloadEntity;
import com.arialyy.aria.core.task.DownloadTask;
import com.cyrovia.md5.R;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class DownM3u8Service extends Service {

    /**
     * One id is shared by startForeground and every later notify, so each update replaces the
     * single foreground notification instead of stacking new ones.
     */
    public int notificationId = 1110;

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is driven only through start intents.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Notification notification = buildNotification("下载中...");
        // Only this first notification gets the default sound flag; progress and result
        // notifications are built without it.
        notification.defaults |= Notification.DEFAULT_SOUND;
        startForeground(notificationId, notification);
        // Registration lets the engine deliver task callbacks to this service; onDestroy undoes
        // it.
        Aria.download(this).register();//注册
    }

    @Override
    public void onDestroy() {
        Aria.download(this).unRegister();
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d("DownM3u8Service", "onStartCommand() called with: intent = [" + intent + "], flags = [" + flags + "], startId = [" + startId + "]");
        // A null intent skips all work but still returns the redelivery mode.
        if (intent != null) {
            String m3u8Url = intent.getStringExtra("m3u8Url");
            // The url goes through RetrofitSingleton.redirect before the emptiness check, so that
            // check applies to the redirected value.
            m3u8Url = RetrofitSingleton.redirect(m3u8Url);
            String title = intent.getStringExtra("title");
            String thumb = intent.getStringExtra("thumb");
            // Both extras are required; DowningFragment starts this service with only m3u8Url,
            // which brings up the service and its callbacks without creating a task.
            if (!TextUtils.isEmpty(m3u8Url) && !TextUtils.isEmpty(title)) {
                Log.e("DownM3u8Service", "onStartCommand: m3u8Url:" + m3u8Url + "," + title);

                List<DownloadEntity> downloadEntity = Aria.download(this).getDownloadEntity(m3u8Url);
                // Any existing entity for the url counts as a duplicate, whatever its state.
                if (downloadEntity != null && downloadEntity.size() > 0) {
                    ToastUtils.show("任务已存在");
                } else {
                    String downloadDirPath = DownloadPathUtils.getDownloadDir();
                    // The title becomes the file name: title Clip gives <download dir>/Clip.mp4.
                    File file = new File(downloadDirPath, title + ".mp4");
                    if (!isInDir(downloadDirPath, file)) {
                        ToastUtils.show("文件名无效");
                        // A rejected title returns early, so no task is created and no state event
                        // is posted.
                        return Service.START_REDELIVER_INTENT;
                    }
                    HttpOption option = new HttpOption();
                    option.addHeader("Accept", "*/*");
                    Aria.download(this)
                            .load(m3u8Url)
                            .setFilePath(file.getPath())
                            .ignoreFilePathOccupy()
                            .option(option)
                            .m3u8VodOption(new M3u8LiveOptionParser().buildVodOption(m3u8Url))
                            .create();

                    // Posted only when a new task was created.
                    EventBus.getDefault().post(new ServiceStateEvent(1));
                }
            }

        }

        return Service.START_REDELIVER_INTENT;
    }


    /**
     * Checks that the canonical path of file lies under the canonical directory; resolving new
     * File(dirPath, x) and taking its parent canonicalizes the directory itself. The trailing
     * separator blocks prefix matches on sibling names: with base /sdcard/Download/, the file
     * /sdcard/Download2/a.mp4 fails. A title like ../a turns /sdcard/Download/../a.mp4 into
     * /sdcard/a.mp4, which also fails. An IOException during resolution counts as outside.
     */
    private static boolean isInDir(String dirPath, File file) {
        try {
            File base = new File(dirPath, "x").getCanonicalFile().getParentFile();
            String basePath = base == null ? "" : base.getPath();
            if (!basePath.endsWith(File.separator)) {
                basePath = basePath + File.separator;
            }
            return file.getCanonicalPath().startsWith(basePath);
        } catch (IOException e) {
            return false;
        }
    }

    public final Notification buildNotification(String cont) {
        // Tapping the notification opens M3U8Activity; NEW_TASK is needed because the activity is
        // started from a service context.
        Intent intent = new Intent(this, M3U8Activity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        String channelIdd = "m3u8";
        String appName = getResources().getString(R.string.app_name);

        Notification notification;
        // On Android O and later a channel is required; it is created before each build with its
        // sound turned off.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(channelIdd, "m3u8_down", NotificationManager.IMPORTANCE_DEFAULT);
            channel.setSound(null, null);
            NotificationManager mgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            mgr.createNotificationChannel(channel);
            notification = new Notification.Builder(this, channelIdd)
                    .setContentIntent(PendingIntent.getActivity(this, 0, intent, 0))
                    .setContentTitle(appName)
                    .setContentText(cont)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setStyle(new Notification.BigTextStyle()
                            .setBigContentTitle(appName)
                            .bigText(cont))

                    .setNumber(1)
                    .setAutoCancel(true) // To make it disappear from the notification drawer after clicking it.
                    .build();
        } else {
            // Older versions have no channels, so this branch sets a large icon and a timestamp
            // instead.
            Notification.Builder builder = new Notification.Builder(getApplicationContext());
            builder.setContentIntent(PendingIntent.getActivity(this, 0, intent, 0))
                    .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher))
                    .setContentTitle(appName)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContentText(cont)
                    .setWhen(System.currentTimeMillis());
            notification = builder.build();
        }
        return notification;
    }


    public void handleTaskRunning(DownloadTask task) {
        Log.d("DownM3u8Service", "running() called with: task = [" + task + "]");

        // The text is the task name, a fixed label and the engine's percent, so task Clip at 42
        // shows Clip, the label, then 42%.
        Notification notification = buildNotification(task.getTaskName() + "下载进度" + task.getEntity().getPercent() + "%");
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        manager.notify(notificationId, notification);

    }

    public void handleTaskComplete(DownloadTask task) {
        Log.d("DownM3u8Service", "taskComplete() called with: task = [" + task + "]");
        Notification notification = buildNotification(task.getTaskName() + "下载完成");
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        manager.notify(notificationId, notification);
        // DownEndFragment reloads its list on this event.
        EventBus.getDefault().post(new DownloadCompleteEvent());

        //检查所有任务
        List<DownloadEntity> allNotCompleteTask = Aria.download(this).getAllNotCompleteTask();
        // A null result is treated like an empty one: nothing is left, so the service stops.
        if (allNotCompleteTask == null || allNotCompleteTask.size() == 0) {
            //所有任务下载完成关闭service
            stopSelf();
            ToastUtils.show("全部下载完毕");
        }
    }

    public void handleTaskFail(DownloadTask task, Exception e) {
        Log.d("DownM3u8Service", "taskFail() called with: task = [" + task + "], e = [" + e + "]");
        // The toast needs an exception and the notification needs a task; each part is skipped on
        // its own when its input is null.
        if (e != null) {
            ToastUtils.show("下载失败：" + e.getMessage());
        }
        if (task != null) {
            try {
                Notification notification = buildNotification(task.getTaskName() + "下载失败");
                NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                manager.notify(notificationId, notification);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

}
