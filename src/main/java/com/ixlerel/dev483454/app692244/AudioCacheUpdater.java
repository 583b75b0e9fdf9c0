package com.ixlerel.dev483454.app692244;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Handles SET_DOWNLOADED by loading the map named by the filename extra, marking the key as
 * downloaded at the given path, and saving the map back. Results go out as SAVED, CANCELLED or
 * ERROR local broadcasts that carry the request's extras.
 */
public class AudioCacheUpdater extends IntentService {
    /** Set and cleared on the worker thread, cancelled from the main thread. */
    private volatile CancelableTask task;
    /** Requests queued for onHandleIntent and not yet finished. */
    private int pendingRequests;
    private LocalBroadcastManager broadcastManager;
    private static int notificationId = R.id.audio_cache_save_notification;
    private static String channelId = "audio_cache";
    private boolean isForeground;

    public AudioCacheUpdater() {
        super("AudioCacheUpdater");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        broadcastManager = LocalBroadcastManager.getInstance(this);

        // Create a Notification channel for Oreo if not present.
        NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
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
        // Read once: the worker may clear the field at any time.
        final CancelableTask running = task;
        if (running != null) {
            running.cancel();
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
        // Every break handle skips the rest of the work but still reaches the foreground cleanup
        // after this block.
        handle:
        if (intent != null) {
            final String action = intent.getAction();
            if ("com.ixlerel.dev483454.app692244.AudioCacheUpdater.action.SET_DOWNLOADED".equals(action)) {
                final String filename = intent.getStringExtra("com.ixlerel.dev483454.app692244.extra.AUDIO_CACHE_FILENAME");
                final String key = intent.getStringExtra("com.ixlerel.dev483454.app692244.extra.KEY");
                final String path = intent.getStringExtra("com.ixlerel.dev483454.app692244.extra.PATH");

                boolean err = false;

                // All three extras are required. If any is null or empty, the result is ERROR and
                // nothing is loaded or saved.
                if (filename == null || filename.length() <= 0 ||
                        key == null || key.length() <= 0 ||
                        path == null || path.length() <= 0) {
                    err = true;
                }
                else {
                    // load the existing map, if any
                    AudioCacheMap cacheMap = new AudioCacheMap();

                    // The worker keeps its own references: onDestroy may clear the field
                    // meanwhile, after cancelling the task.
                    final CancelableTask loadTask = new CancelSignal();
                    task = loadTask;
                    try {
                        cacheMap.load(this, filename, loadTask);
                        if (!loadTask.isCancelled()) {
                            task = null;
                        }
                        else {
                            /* gui: send a broadcast to notify the activity that the cache was cancelled. */
                            sendCancelledBroadcast(intent);
                            task = null;
                            break handle;
                        }
                    }
                    catch (FileNotFoundException e) {
                        // no file yet
                    }
                    catch (IOException e) {
                        e.printStackTrace();

                        /* gui: send a broadcast to notify the activity that there was an error caching. */
                        sendErrorBroadcast(intent);
                        task = null;
                        break handle;
                    }

                    // set download status and path
                    cacheMap.setPath(key, path);
                    cacheMap.setDownloaded(key, true);
                    cacheMap.setStatus(key, CacheItem.CacheStatus.DOWNLOADED);

                    // persist to disk
                    if (filename == null || filename.length() <= 0) {
                        err = true;
                    }
                    else {
                        // A new signal for the save, separate from the one used while loading.
                        final CancelableTask saveTask = new CancelSignal();
                        task = saveTask;
                        try {
                            cacheMap.save(this, filename, saveTask);
                            // A cancelled save sends CANCELLED and skips SAVED.
                            if (saveTask.isCancelled()) {
                                /* gui: send a broadcast to notify the activity that the cache was cancelled. */
                                sendCancelledBroadcast(intent);
                                break handle;
                            }
                            else {
                                task = null;
                                /* gui: send a broadcast to notify the activity that the cache was completed. */
                                Intent broadcast = new Intent();
                                broadcast.setAction("com.ixlerel.dev483454.app692244.AudioCacheUpdater.broadcast.SAVED");
                                broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                                if (intent != null) {
                                    broadcast.putExtras(intent.getExtras());
                                }
                                broadcastManager.sendBroadcast(broadcast);
                            }
                        }
                        catch (IOException e) {
                            e.printStackTrace();
                            err = true;
                        }
                    }
                }

                // By this point err is set only by missing extras or a failed save. Load failures
                // have already sent ERROR and left the block.
                if (err) {
                    /* gui: send a broadcast to notify the activity that there was an error caching. */
                    sendErrorBroadcast(intent);
                }
            }
            else if ("com.ixlerel.dev483454.app692244.AudioCacheUpdater.action.CANCEL".equals(action)) {
                // noop (cancellation is handled in onStartCommand)
            }
        }

        // Foreground state is dropped once no other request waits, after any request, including
        // CANCEL and unknown actions.
        synchronized (this) {
            if (--pendingRequests <= 0 && isForeground) {
                stopForeground(true);
                isForeground = false;
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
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
                startForeground(notificationId, notification);
            }

            String action = intent.getAction();
            // CANCEL is acted on here, while a load or save may still be running on the worker
            // thread.
            if (action != null && action.equals("com.ixlerel.dev483454.app692244.AudioCacheUpdater.action.CANCEL")) {
                final CancelableTask running = task;
                if (running != null) running.cancel();

                stopForeground(true);
                isForeground = false;

                stopSelf();
            }
        }

        synchronized (this) {
            pendingRequests++;
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Copies the request's extras so receivers can match the result to their request.
     */
    private void sendCancelledBroadcast(Intent intent) {
        Intent broadcast = new Intent();
        broadcast.setAction("com.ixlerel.dev483454.app692244.AudioCacheUpdater.broadcast.CANCELLED");
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        if (intent != null) {
            broadcast.putExtras(intent.getExtras());
        }
        broadcastManager.sendBroadcast(broadcast);
    }

    private void sendErrorBroadcast(Intent intent) {
        Intent broadcast = new Intent();
        broadcast.setAction("com.ixlerel.dev483454.app692244.AudioCacheUpdater.broadcast.ERROR");
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        if (intent != null) {
            broadcast.putExtras(intent.getExtras());
        }
        broadcastManager.sendBroadcast(broadcast);
    }
}
