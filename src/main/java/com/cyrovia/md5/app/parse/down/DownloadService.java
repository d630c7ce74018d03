/*
 * Downloads a batch of video URLs handed over through the static pendingUrls list into the
 * download directory, running up to six transfers at once and showing progress in a foreground
 * notification. Each onStartCommand builds one RxJava pipeline. Each finished file is
 * media-scanned and reported as a DownloadProgressEvent. This service receives that event itself
 * in updateNum, which refreshes the notification and, once the count reaches the total, stops the
 * service. Callers must set pendingUrls before starting the service, and the batch counter and
 * subscription list let onDestroy cancel every running batch.
 */
package com.cyrovia.md5.app.parse.down;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import com.pellarex.baselib.util.ActivityStack;
import com.cyrovia.md5.util.HttpUtil;
import com.cyrovia.md5.util.DownloadPathUtils;
import com.cyrovia.md5.util.LogUtil;
import com.pellarex.baselib.util.ToastUtils;
import common.app.core.ui.parse.download.DownloadProgressEvent;

import com.cyrovia.md5.R;
import com.cyrovia.md5.app.ParseVideoActivity;
import com.cyrovia.md5.app.home.HomeActivity;

import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.reactivestreams.Subscription;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.ThreadMode;

public class DownloadService extends Service {
    /**
     * Subscription of the most recent batch; the list below holds every batch's, and onDestroy
     * cancels both.
     */
    public Subscription subscription;
    private final ArrayList<Subscription> subscriptions = new ArrayList<>();
    /**
     * Number of batches subscribed but not yet completed; updateNum stops the service only when it
     * is zero. It is incremented in doOnSubscribe and decremented in doOnComplete, both on the
     * main thread.
     */
    private int activeBatches;
    /**
     * Static handoff from the result activities: they assign the URL list and then start this
     * service, which reads no URLs from the intent.
     */
    public static ArrayList<String> pendingUrls;

    @Override
    public void onCreate() {
        super.onCreate();

        EventBus.getDefault().register(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogUtil.d(DownloadService.class.getSimpleName(), "onStartCommand() called with: intent = [" + intent + "], flags = [" + flags + "], startId = [" + startId + "]");
        try {
            // With a null intent or no HomeActivity on the activity stack, the service ends at
            // once without downloading.
            if (intent == null || ActivityStack.getInstance().getActivity(HomeActivity.class) == null) {
                stopSelf();
                return START_NOT_STICKY;
            }
            // Holds the list given for this start, so a later batch assigning a new pendingUrls
            // list does not change this batch's total in the progress events.
            final ArrayList<String> tmpTasks = pendingUrls;
            final ArrayList<String> finishedFiles = new ArrayList<>();
            Log.e(DownloadService.class.getSimpleName(), "onStartCommand: " + tmpTasks);
            // parallel(6) spreads the URLs over six rails on the IO scheduler. sequential() merges
            // the results back into one stream before they move to the main thread.
            Flowable.fromIterable(tmpTasks)
                    .parallel(6)
                    .runOn(Schedulers.io())
                    .map(url -> {
                        // The name comes from the URL's hash code, so the same URL maps to the
                        // same file across batches. For example, a hash of 12345 gives
                        // "12345.mp4", which is first downloaded as "12345.mp4.0".
                        String tmpname = url.hashCode() + ".mp4";

                        File dir = new File(DownloadPathUtils.getDownloadDir());
                        if (!dir.exists()) {
                            dir.mkdirs();
                        }
                        File tmp = new File(dir, tmpname);

                        // reuse a file that was already downloaded, else download to a ".0" file and rename it
                        if (tmp.exists() && tmp.length() > 1024 * 500) {
                            return tmp;
                        }
                        tmp = new File(dir, tmpname + ".0");
                        File f = HttpUtil.downFile(url, tmp.getParent(), tmp.getName());
                        // Only a result over 10 bytes is renamed into place. The final path is
                        // returned either way, so each URL whose step returns is counted as
                        // finished in the progress.
                        if (f != null && f.length() > 10) {
                            File finalName = new File(dir, tmpname);
                            f.renameTo(finalName);
                        }
                        return new File(dir, tmpname);
                    })
                    .sequential()
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnComplete(() -> {
                        activeBatches--;
                        Log.d(DownloadService.class.getSimpleName(), "onComplete() called");
                    })
                    .doOnError(e1 -> {
                        Log.d(DownloadService.class.getSimpleName(), "onError() called with: e = [" + e1 + "]");
                        e1.printStackTrace();
                    })
                    .doOnSubscribe(s -> {
                        Log.d(DownloadService.class.getSimpleName(), "onSubscribe() called with: s = [" + s + "]");
                        subscription = s;
                        subscriptions.add(s);
                        activeBatches++;
                    })
                    .subscribe(x -> {
                        Log.d(DownloadService.class.getSimpleName(), "download one over: file = [" + x + "]");
                        // Only files over 10240 bytes go to the media scanner so they appear in
                        // the gallery; a missing file has length 0 and is skipped.
                        if (x.length() > 10 * 1024) {
                            MediaScannerConnection.scanFile(getApplicationContext(),
                                    new String[]{x.getAbsolutePath()}, null, null);
                        }
                        finishedFiles.add(x.getAbsolutePath());
                        // Posted on the main thread, so updateNum (MAIN mode) runs directly inside
                        // this call, before this batch's doOnComplete.
                        EventBus.getDefault().post(new DownloadProgressEvent(tmpTasks.size(), finishedFiles.size()));
                    });

            // Id 369 is shared with updateNum's notify, so each progress update replaces this
            // foreground notification.
            startForeground(369, buildNotification("下载中..."));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return START_REDELIVER_INTENT;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtil.d(DownloadService.class.getSimpleName(), "onDestroy() called");

        // Cancelling each batch stops further results from being emitted, and clearing pendingUrls
        // leaves no stale list for a new start.
        stopForeground(true);
        ActivityStack.getInstance().finishActivity(ParseVideoActivity.class);
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        if (subscription != null) {
            subscription.cancel();
        }
        for (Subscription s : subscriptions) {
            s.cancel();
        }

        if (pendingUrls != null) {
            pendingUrls.clear();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateNum(DownloadProgressEvent e) {

        // Shows the downloaded count over the total, for example 3 of 10.
        String title = String.format("已下载%d/%d个", e.downloaded, e.total);
        if (e.downloaded == e.total) {
            ToastUtils.show("下载完成,相册里查看");

            // The one-second wait lets the finishing batch's doOnComplete, which runs after this
            // handler, decrement activeBatches first; the service stops only if no other batch is
            // still running.
            Observable.timer(1, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(x -> {
                if (activeBatches == 0) {
                    stopSelf();
                }
            });
            title = "下载完成";
        }
        final Notification notification = buildNotification(title);
        final NotificationManager notificationManager;
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        notificationManager.notify(369, notification);
    }

    /**
     * Builds the batch notification with the given text. Tapping it opens HomeActivity with "from"
     * set to "service".
     */
    public final Notification buildNotification(String s) {

        final Intent emptyIntent = new Intent(this, HomeActivity.class);
        emptyIntent.putExtra("from", "service");
        // NEW_TASK is needed because the activity is started from a service context.
        emptyIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Notification notification;
        // From API 26 a notification needs a channel, so channel "369" is created with its sound
        // turned off. Creating it again with the same id on each call keeps the one channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("369", "down",
                    NotificationManager.IMPORTANCE_DEFAULT);
            channel.setSound(null, null);
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(channel);
            notification = new Notification.Builder(this, "369")
                    .setContentIntent(PendingIntent.getActivity(this, 0, emptyIntent,
                            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE)).setContentTitle("批量下载").setContentText(s).setSmallIcon(R.mipmap.ic_launcher_round).setStyle(

                            new Notification.BigTextStyle()
                                    .setBigContentTitle("批量下载")
                                    .bigText(s))
                    .setNumber(1)
                    .setAutoCancel(true)
                    .build();
        } else {
            Notification.Builder builder = new Notification.Builder(getApplicationContext());
            builder.setContentIntent(PendingIntent.getActivity(this, 0, emptyIntent, 0))
                    .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher_round))
                    .setContentTitle("批量下载")
                    .setSmallIcon(R.mipmap.ic_launcher_round)
                    .setContentText(s)
                    .setWhen(System.currentTimeMillis());

            notification = builder.build();
        }
        // Requests the default sound. On API 26 and later the channel decides the sound, and this
        // channel has none.
        notification.defaults = Notification.DEFAULT_SOUND;
        return notification;
    }

    /**
     * The service is started only, never bound.
     */
    @Override
    public IBinder onBind(Intent intent) {

        return null;
    }


}
