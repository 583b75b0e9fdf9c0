/*
 * Saves an audio cache map, looked up by the FILENAME extra through AudioCacheService, on the
 * IntentService worker thread, and reports the result as a local SAVED, CANCELLED or ERROR
 * broadcast that carries the request's extras. On Oreo and later, onStartCommand puts the service
 * in the foreground for each request. The pendingRequests counter, guarded by this, lets the last
 * request to finish drop that state. A CANCEL request, from the main thread, cancels the running
 * save through the shared volatile task and stops the service without being queued.
 */
package com.ixlerel.dev483454.app692244;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import java.io.IOException;

public class AudioCacheSaver extends IntentService {
    /** Set and cleared on the worker thread, cancelled from the main thread. */
    private volatile CancelableTask task;
    /** Requests queued for onHandleIntent and not yet finished. */
    private int pendingRequests;
    private LocalBroadcastManager broadcastManager;
    /**
     * One fixed id is used, so each startForeground call replaces the same notification rather
     * than adding another.
     */
    private static int notificationId = R.id.audio_cache_save_notification;
    private static String channelId = "audio_cache";
    private boolean isForeground;

    public AudioCacheSaver() {
        super("AudioCacheSaver");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        broadcastManager = LocalBroadcastManager.getInstance(this);

        NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            // Low importance with lights, vibration, badge and lockscreen display off keeps the
            // foreground notification quiet.
            NotificationChannel channel = new NotificationChannel(channelId, getString(R.string.audio_manager_notification_channel), NotificationManager.IMPORTANCE_LOW);
            channel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
            channel.setShowBadge(false);
            channel.enableLights(false);
            channel.enableVibration(false);
            nm.createNotificationChannel(channel);
        }
    }

    @Override
    public void onDestroy() {
        // The running save sees this signal through its own reference and reports CANCELLED.
        if (task != null) {
            task.cancel();
            task = null;
        }
        if (isForeground) {
            stopForeground(true);
            isForeground = false;
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String filename = intent.getStringExtra("com.ixlerel.dev483454.app692244.extra.FILENAME");
        // The lookup runs before filename is checked, so it may be passed null.
        AudioCacheMap cacheMap = AudioCacheService.getCacheMap(filename);

        boolean err = false;

        // A missing map, or a null or empty filename, sends only ERROR and saves nothing.
        if (cacheMap == null || filename == null || filename.length() <= 0) {
            err = true;
        }
        else {
            // The worker keeps its own reference: onDestroy may clear the field during the save.
            final CancelableTask saveTask = new CancelSignal();
            task = saveTask;
            try {
                cacheMap.save(this, filename, saveTask);
                // A cancelled save returns normally, so cancellation is told apart from success
                // only by this check after save returns.
                if (saveTask.isCancelled()) {
                    /* gui: send a broadcast to notify the activity that the cache was cancelled. */
                    Intent broadcast = new Intent();
                    broadcast.setAction("com.ixlerel.dev483454.app692244.AudioCacheSaver.broadcast.CANCELLED");
                    broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                    if (intent != null) {
                        // Copying the request's extras, filename included, lets receivers tell
                        // which save the broadcast refers to.
                        broadcast.putExtras(intent.getExtras());
                    }
                    broadcastManager.sendBroadcast(broadcast);
                }
                else {
                    /* gui: send a broadcast to notify the activity that the cache was completed. */
                    Intent broadcast = new Intent();
                    broadcast.setAction("com.ixlerel.dev483454.app692244.AudioCacheSaver.broadcast.SAVED");
                    broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                    if (intent != null) {
                        broadcast.putExtras(intent.getExtras());
                    }
                    broadcastManager.sendBroadcast(broadcast);
                }
            }
            catch (IOException e) {
                // An I/O failure sends ERROR only, never SAVED or CANCELLED.
                e.printStackTrace();
                err = true;
            }
        }

        if (err) {
        /* gui: send a broadcast to notify the activity that there was an error caching. */
            Intent broadcast = new Intent();
            broadcast.setAction("com.ixlerel.dev483454.app692244.AudioCacheSaver.broadcast.ERROR");
            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
            if (intent != null) {
                broadcast.putExtras(intent.getExtras());
            }
            broadcastManager.sendBroadcast(broadcast);
        }

        // Foreground state is dropped once no other request waits, whatever the outcome.
        synchronized (this) {
            // Example: two saves queued make the count 2; the first to finish leaves 1 and keeps
            // the notification, the second leaves 0 and stops the foreground.
            if (--pendingRequests <= 0 && isForeground) {
                stopForeground(true);
                isForeground = false;
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            // Below Oreo isForeground stays false, so every stopForeground branch is skipped.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                // make notification on Oreo and above
                Notification notification = new NotificationCompat.Builder(getApplicationContext(), channelId)
                        .setContentTitle(getString(R.string.audio_notification_saving))
                        .setContentText("")
                        .setCategory(NotificationCompat.CATEGORY_SERVICE)
                        .setSmallIcon(R.drawable.ic_save_white_24dp)
                        .setShowWhen(false)
                        .build();
                isForeground = true;
                // This runs for every non-null intent, CANCEL included, before the action is
                // checked.
                startForeground(notificationId, notification);
            }

            String action = intent.getAction();
            if (action != null && action.equals("com.ixlerel.dev483454.app692244.AudioCacheSaver.action.CANCEL")) {
                // The worker may be inside save here; it notices the cancel only through the
                // isCancelled check after save returns.
                if (task != null) task.cancel();

                stopForeground(true);
                isForeground = false;

                stopSelf();
                // Not queued: onHandleIntent would take it for a save without a filename.
                return START_NOT_STICKY;
            }
        }

        synchronized (this) {
            // Counted here, before super queues the intent, so that each decrement in
            // onHandleIntent matches one increment.
            pendingRequests++;
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
