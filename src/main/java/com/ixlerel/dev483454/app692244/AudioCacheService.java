/*
 * Keeps the cached-audio records for one named cache file at a time in currentMap and starts the
 * downloader, loader, saver and updater services that act on them. Its own local AudioCache
 * broadcasts report what those services did. Callers reach it through the AudioCacheManager
 * methods or by starting it with an action intent, and most calls forward to currentMap. Maps are
 * also kept in a static table keyed by file name, so switching files and the saver work through
 * that table. Downloads raise a foreground notification and a counter, which the four inner
 * receivers count back down; when the count reaches zero they save and drop the notification. A
 * save runs only when lastChangeTime is newer than lastSaveTime.
 */
package com.ixlerel.dev483454.app692244;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.ArraySet;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The callbacks below are written as anonymous classes, and this keeps the IDE's lambda inspection
 * from flagging each of them.
 */
@SuppressWarnings("Convert2Lambda")
public class AudioCacheService extends Service implements AudioCacheManager {

    /**
     * Counts downloads started under the foreground notification. showForegroundNotification
     * raises it and the receivers lower it. Whenever it would drop to zero or below it is clamped
     * to zero, the map is saved if changed, and the notification is removed.
     */
    private int activeDownloads;
    /**
     * Set when the saver confirms the file in savingFile, not when the save was started, so a
     * change made while a save is in flight counts as saved once that confirmation arrives.
     */
    private long lastSaveTime;
    /**
     * Stamped on every status change from currentMap and after a load or merge. It starts at 0
     * like lastSaveTime, so a fresh service has nothing pending until something changes.
     */
    private long lastChangeTime;

    /**
     * Created in onCreate; every broadcast and receiver registration goes through it, so none of
     * those methods may run before onCreate.
     */
    LocalBroadcastManager broadcastManager;

    /**
     * Built once by getNotificationBuilder and reused, so progress updates edit the same
     * notification instead of building a new one.
     */
    private NotificationCompat.Builder notificationBuilder;
    private NotificationManager notificationManager;

    /**
     * Keys with a download started by downloadFile or reported DOWNLOADING. The set is created
     * lazily and set back to null once it empties, so every reader checks for null first. ArraySet
     * ignores duplicates, so a key added by both paths is held once.
     */
    private Set<String> pendingDownloads;

    /**
     * Name of the cache file currentMap belongs to; empty means no file has been chosen yet, which
     * switchCache treats as a first switch that keeps the entries gathered so far.
     */
    private String currentFile = "";
    /**
     * A cache file waiting to be loaded once the running save reports back; it is cleared whenever
     * the loader is started for it.
     */
    private String pendingFile = "";
    /**
     * Files the loader and saver were last started for. A repeat start for the same name is
     * skipped, and result broadcasts for any other name are ignored. Both go back to empty when
     * their result arrives, and in onCreate and onDestroy.
     */
    private String loadingFile, savingFile;

    /**
     * Optional listener that statusListener calls after broadcasting each change; null means none.
     */
    private AudioCacheManager.StatusListener listener;

    /**
     * Each is created and registered once in onCreate and unregistered and nulled in onDestroy.
     */
    private AudioCacheSaverReceiver saverReceiver;
    private AudioCacheLoaderReceiver loaderReceiver;
    private AudioCacheUpdaterReceiver updaterReceiver;
    private FileDownloaderReceiver downloaderReceiver;

    /**
     * Attached to every map this service makes current. It turns the map's report of a deleted
     * file into a DELETED broadcast, or into an ERROR broadcast carrying the formatted message
     * when the delete failed.
     */
    private AudioCacheMap.CacheDeleteCallback deleteCallback = new AudioCacheMap.CacheDeleteCallback() {
        @Override
        public final void onFileDeleted(String key, String path, boolean result) {
            if (result) {
                broadcastDeleted(key, path);
            } else {
                broadcastErrorMessage(key, getString(R.string.unable_to_delete_file, path));
            }
        }
    };

    /**
     * Capacity given to every new AudioCacheMap made here.
     */
    static int getDefaultCapacity() {
        return 1024;
    }

    /**
     * This initializer runs before onCreate; deleteCallback is declared above it, so it is already
     * set when passed in. The map gets no status listener until onCreate or switchToFile attaches
     * one.
     */
    private AudioCacheMap currentMap = new AudioCacheMap(getDefaultCapacity(), deleteCallback);
    /**
     * Static, so maps outlive a single service instance and can be found by file name. It is
     * created lazily as a ConcurrentHashMap, which rejects null keys and values, which is why
     * putCacheMap removes on a null map and skips empty names.
     */
    private static Map<String, AudioCacheMap> cacheMaps;

    /**
     * Attached to currentMap. Every change stamps lastChangeTime, so the next saveIfChanged will
     * write, then it broadcasts STATUS_CHANGE and forwards to listener.
     */
    private AudioCacheManager.StatusListener statusListener = new AudioCacheManager.StatusListener() {
        @Override
        public final void onStatusChanged(String key, CacheItem.CacheStatus status) {
            lastChangeTime = System.currentTimeMillis();
            broadcastStatusChange(key, status);
            if (listener != null) {
                listener.onStatusChanged(key, status);
            }
        }
    };

    /**
     * The status travels as the enum's name() string, so receivers can turn it back with
     * CacheStatus.valueOf.
     */
    private void broadcastStatusChange(String key, CacheItem.CacheStatus status) {
        Intent broadcast = new Intent();
        broadcast.setAction("com.ixlerel.dev483454.app692244.AudioCache.broadcast.STATUS_CHANGE");
        // Puts the status into the Intent
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra("com.ixlerel.dev483454.app692244.extra.STATUS", status.name());
        broadcast.putExtra("com.ixlerel.dev483454.app692244.extra.FILE", key);
        broadcastManager.sendBroadcast(broadcast);
    }

    /**
     * The counter rises before startForeground. Every call uses the same notification id, so
     * several downloads share one notification that is replaced rather than stacked.
     */
    private void showForegroundNotification(Notification notification) {
        activeDownloads++;

        startForeground(R.id.audio_download_notification, notification);
    }

    /**
     * With a live instance the save happens directly. Without one, a SAVE_CACHE intent with
     * ONLY_IF_CHANGED is sent instead; it carries no FILENAME, so onStartCommand falls back to
     * currentFile. It is built on the application context rather than the caller's.
     */
    static void requestSave(Context context, AudioCacheService service) {
        if (service != null) {
            service.saveIfChanged();
        } else {
            Intent intent = new Intent("com.ixlerel.dev483454.app692244.AudioCache.action.SAVE_CACHE", null, context.getApplicationContext(), AudioCacheService.class);
            intent.putExtra("com.ixlerel.dev483454.app692244.extra.ONLY_IF_CHANGED", true);
            context.startService(intent);
        }
    }

    /**
     * Does nothing for a null or empty name. A null map removes the entry, because the concurrent
     * map cannot store null.
     */
    public static void putCacheMap(String file, AudioCacheMap map) {
        if ((file != null) && (file.length() > 0)) {
            if (cacheMaps == null) {
                cacheMaps = new ConcurrentHashMap<>();
            }

            if (cacheMaps != null) {
                if (map != null) {
                    cacheMaps.put(file, map);
                } else {
                    cacheMaps.remove(file);
                }
            }
        }
    }

    /**
     * Writes the flag "notfound_" + file to the service's private preferences; preload reads it to
     * skip files known to be gone. apply() writes to disk asynchronously.
     */
    private static void markNotFound(Context context, String file) {
        if ((file != null) && (file.length() > 0)) {
            SharedPreferences prefs = context.getSharedPreferences("AudioCacheService", Context.MODE_PRIVATE);
            if (prefs != null) {
                SharedPreferences.Editor editor = prefs.edit();
                if (editor != null) {
                    editor.putBoolean("notfound_" + file, true);
                    editor.apply();
                }
            }
        }
    }

    /**
     * The saver intent carries only the file name, so the map is published in cacheMaps under that
     * name first. When savingFile already equals the name, a save for that file is running and
     * this call does nothing until the saver's result clears savingFile. ContextCompat starts it
     * as a foreground service on API 26 and later.
     */
    private void startSaver(String file, AudioCacheMap map) {
        if ((file != null) && (file.length() > 0) && (map != null)) {
            if (!file.equals(savingFile)) {
                Intent intent = new Intent(this, AudioCacheSaver.class);
                putCacheMap(file, map);
                intent.putExtra("com.ixlerel.dev483454.app692244.extra.FILENAME", file);

                savingFile = file;

                ContextCompat.startForegroundService(this, intent);
            }
        }
    }

    /**
     * When no map is known for the file, an empty one is made current, published and loaded. The
     * loader's LOADED broadcast later calls back here with save true, and that call finds the map.
     * With a known map, the callbacks are re-attached; when save is true and it is a different
     * object, the current entries are merged into it before it replaces currentMap.
     */
    private void switchToFile(String file, boolean save) {
        AudioCacheMap map = getCacheMap(file);
        if (map == null) {
            currentMap = new AudioCacheMap(getDefaultCapacity(), deleteCallback);
            currentMap.statusListener = statusListener;

            putCacheMap(file, currentMap);
            startLoader(file);
        } else {
            map.deleteCallback = deleteCallback;
            map.statusListener = statusListener;

            if (save && (currentMap != null) && (map != currentMap)) {
                map.mergeFrom(currentMap);
            }

            currentMap = map;
        }

        currentFile = file;
    }

    /**
     * Returns null for a null or empty name, for an unknown file, and before any map was ever
     * stored.
     */
    public static AudioCacheMap getCacheMap(String file) {
        AudioCacheMap result = null;
        if ((file != null) && (file.length() > 0)) {
            if (cacheMaps != null) {
                result = cacheMaps.get(file);
            }
        }

        return result;
    }

    /**
     * Saves currentMap under currentFile; with no file chosen, startSaver ignores the empty name.
     */
    private void saveIfChanged() {
        if (hasChangesPending()) {
            startSaver(currentFile, currentMap);
        }
    }

    /**
     * Tells listeners the key needed no download and gives the existing path.
     */
    private void broadcastAlreadyCached(String key, String path) {
        Intent broadcast = new Intent();
        broadcast.setAction("com.ixlerel.dev483454.app692244.AudioCache.broadcast.ALREADY_IN_CACHE");
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra("com.ixlerel.dev483454.app692244.extra.FROM_URI", key);
        broadcast.putExtra("com.ixlerel.dev483454.app692244.extra.TO_PATH", path);
        broadcastManager.sendBroadcast(broadcast);
    }

    /**
     * Example: a change at 1000 ms and the last confirmed save at 900 ms gives true; once a SAVED
     * arrives at 1200 ms it gives false until the next change.
     */
    private boolean hasChangesPending() {
        return lastChangeTime > lastSaveTime;
    }

    /**
     * Returns -1 when there is no map, as after onDestroy has set currentMap to null.
     */
    @Override
    public int getPosition(String key) {
        int position = -1;
        if (currentMap != null) {
            position = currentMap.getPosition(key);
        }

        return position;
    }

    /**
     * Like the other setters here, this does nothing once currentMap is null.
     */
    public void setPosition(String key, int position) {
        if (currentMap != null) {
            currentMap.setPosition(key, position);
        }
    }

    public void setPositionAndStatus(String key, int position, CacheItem.CacheStatus status) {
        if (currentMap != null) {
            currentMap.setPositionAndStatus(key, position, status);
        }
    }

    public void setStatus(String key, CacheItem.CacheStatus status) {
        if (currentMap != null) {
            currentMap.setStatus(key, status);
        }
    }

    /**
     * Gives NONE when there is no map to ask.
     */
    @Override
    public CacheItem.CacheStatus getStatus(String key) {
        CacheItem.CacheStatus result = CacheItem.CacheStatus.NONE;
        if (currentMap != null) {
            result = currentMap.getStatus(key);
        }

        return result;
    }

    /**
     * Gives an empty string when there is no map.
     */
    public String getCacheDirectory() {
        String result = "";
        if (currentMap != null) {
            result = currentMap.getDirectory();
        }

        return result;
    }

    /**
     * The path of a cached file name in the cache directory.
     */
    public String getCachePath(String cachedFileName) {
        // With an empty directory, java.io.File resolves the name against a system-dependent
        // default directory rather than returning it as a bare relative name.
        return new File(getCacheDirectory(), cachedFileName).getPath();
    }

    /**
     * Uses channel "audio_cache", the same id created in onCreate on API 26 and later.
     * setOnlyAlertOnce keeps repeated progress updates from alerting again, and setOngoing keeps
     * the notification from being swiped away.
     */
    private NotificationCompat.Builder getNotificationBuilder() {
        if (notificationBuilder == null) {
            notificationBuilder = new NotificationCompat.Builder(getApplicationContext(), "audio_cache")
                    .setContentTitle(getString(R.string.status_downloading))
                    .setCategory(NotificationCompat.CATEGORY_SERVICE)
                    .setSmallIcon(android.R.drawable.stat_sys_download)
                    .setTicker("")
                    .setOnlyAlertOnce(true)
                    .setOngoing(true)
                    .setShowWhen(false);
        }

        return notificationBuilder;
    }

    /**
     * Sent by the receivers once a key's file is in place, with the source key and the stored
     * path.
     */
    void broadcastDownloaded(String key, String path) {
        Intent broadcast = new Intent();
        broadcast.setAction("com.ixlerel.dev483454.app692244.AudioCache.broadcast.DOWNLOADED");
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra("com.ixlerel.dev483454.app692244.extra.FROM_URI", key);
        broadcast.putExtra("com.ixlerel.dev483454.app692244.extra.TO_PATH", path);
        broadcastManager.sendBroadcast(broadcast);
    }

    /**
     * Writes currentMap under the given name, whatever map that name last referred to.
     */
    private void startSaving(String file) {
        startSaver(file, currentMap);
    }

    /**
     * Reports that a cache file has been loaded or merged in.
     */
    void broadcastLoaded(String file) {
        Intent broadcast = new Intent();
        broadcast.setAction("com.ixlerel.dev483454.app692244.AudioCache.broadcast.LOADED");
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra("com.ixlerel.dev483454.app692244.extra.FILENAME", file);
        broadcastManager.sendBroadcast(broadcast);
    }

    /**
     * Shorthand that never forces a new download and passes no autoplay intent.
     */
    public boolean downloadFile(String key, boolean autoplay) {
        return downloadFile(key, false, autoplay, null);
    }

    /**
     * Returns true when the key is already pending, already cached on disk (unless force), or a
     * download was started. It returns false with no map, with a null or empty key, or when
     * NetworkPolicy refuses. Example: force false and an item marked downloaded whose file was
     * removed skips the early return and downloads again.
     */
    public boolean downloadFile(String key, boolean force, boolean autoplay, PendingIntent pendingIntent) {
        if (isDownloading(key)) {
            return true;
        }

        if (currentMap != null) {
            if ((key != null) && (key.length() > 0)) {
                if (!force && currentMap.isDownloaded(key)) {
                    // The map's downloaded flag alone is not trusted: the file must still exist
                    // before the item counts as cached.
                    String path = currentMap.getFilePath(key);

                    File file = new File(path);
                    if (file.exists()) {
                        currentMap.setStatus(key, CacheItem.CacheStatus.READY);
                        broadcastAlreadyCached(key, path);
                        return true;
                    }
                }

                if (NetworkPolicy.isAllowed()) {
                    // QUEUED is set before anything starts, so the status listener stamps a change
                    // and broadcasts it.
                    currentMap.setStatus(key, CacheItem.CacheStatus.QUEUED);

                    File dir = new File(currentMap.getDirectory());
                    // The return value is ignored; a directory that already exists is fine.
                    dir.mkdirs();

                    // A new cached name is stored for the key on every download, including forced
                    // re-downloads of an item already cached; the path read for TO_PATH comes
                    // after it.
                    String newCacheName = currentMap.createCachedName(key);
                    currentMap.setCachedName(key, newCacheName);

                    Intent i = new Intent(this, FileDownloader.class);
                    i.putExtra("com.ixlerel.dev483454.app692244.extra.FROM_URI", key);
                    i.putExtra("com.ixlerel.dev483454.app692244.extra.TO_PATH", currentMap.getFilePath(key));
                    i.putExtra("com.ixlerel.dev483454.app692244.extra.ACCEPT_HEADER", "audio/*");
                    i.putExtra("com.ixlerel.dev483454.app692244.extra.AUTOPLAY", autoplay);
                    // Tags the download with the cache file current now, so FileDownloaderReceiver
                    // can tell later whether the result still belongs to currentMap.
                    i.putExtra("com.ixlerel.dev483454.app692244.extra.AUDIO_CACHE_FILENAME", currentFile);
                    i.putExtra("com.ixlerel.dev483454.app692244.extra.TIMESTAMP", System.currentTimeMillis());

                    if (pendingIntent != null) {
                        i.putExtra("com.ixlerel.dev483454.app692244.extra.AUTOPLAY_INTENT", pendingIntent);
                    }

                    // The downloader is told not to overwrite an existing target file.
                    i.putExtra("com.ixlerel.dev483454.app692244.extra.OVERWRITE", false);

                    // text/html is listed as a type the downloader must not accept as the result.
                    ArrayList<String> unacceptableMimeTypes = new ArrayList<>();
                    unacceptableMimeTypes.add("text/html");
                    i.putStringArrayListExtra("com.ixlerel.dev483454.app692244.extra.UNACCEPTABLE_MIME_TYPES", unacceptableMimeTypes);

                    // Clears any title left from earlier progress updates. Raised only here, where
                    // a download really starts, so every count has its DOWNLOADED, CANCELLED or
                    // ERROR.
                    showForegroundNotification(getNotificationBuilder().setContentText("").build());
                    // The downloader starts only after the foreground notification is up.
                    startService(i);

                    // Marking the key pending makes a repeat call return true at the top without
                    // starting a second download.
                    addPendingDownload(key);

                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Creates the set on first use, since receivers reset it to null when it empties.
     */
    private void addPendingDownload(String key) {
        if (pendingDownloads == null) {
            pendingDownloads = new ArraySet<>();
        }

        pendingDownloads.add(key);
    }

    /**
     * Returns true once an item marked downloaded is handled, before the asynchronous delete
     * finishes; the outcome comes as a DELETED or ERROR broadcast. With an empty path nothing
     * happens but true is still returned. A file already gone only clears the flag and sets READY,
     * with no broadcast. The NetworkPolicy check also applies here.
     */
    public boolean deleteFile(String key) {
        boolean result = false;
        if (currentMap != null) {
            if (key != null && key.length() > 0 && NetworkPolicy.isAllowed()) {
                if (currentMap.isDownloaded(key)) {
                    final String filePath = currentMap.getFilePath(key);
                    if (filePath != null && filePath.length() > 0) {
                        File file = new File(filePath);
                        if (file.exists()) {
                            // The callback reads currentMap when it runs, not the map that was
                            // current when the delete began.
                            FileDeleter deleter = new FileDeleter(new FileDeleter.FileDeleteCallback() {
                                @Override
                                public final void onDeleted(boolean deleteResult) {
                                    if (deleteResult) {
                                        currentMap.setDownloaded(key, false);
                                        currentMap.setStatus(key, CacheItem.CacheStatus.READY);

                                        broadcastDeleted(key, filePath);
                                    } else {
                                        broadcastErrorMessage(key, getString(R.string.unable_to_delete_file, filePath));
                                    }
                                }
                            });

                            deleter.execute(filePath);
                        } else {
                            currentMap.setDownloaded(key, false);
                            currentMap.setStatus(key, CacheItem.CacheStatus.READY);
                        }
                    }

                    result = true;
                }
            }
        }

        return result;
    }

    /**
     * Generic error broadcast with an empty FILE extra and no message.
     */
    final void broadcastError() {
        Intent broadcast = new Intent();
        broadcast.setAction("com.ixlerel.dev483454.app692244.AudioCache.broadcast.ERROR");
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra("com.ixlerel.dev483454.app692244.extra.FILE", "");
        broadcastManager.sendBroadcast(broadcast);
    }

    /**
     * Sent both by the map's delete callback and by deleteFile's own callback.
     */
    void broadcastDeleted(String key, String path) {
        Intent broadcast = new Intent();
        broadcast.setAction("com.ixlerel.dev483454.app692244.AudioCache.broadcast.DELETED");
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra("com.ixlerel.dev483454.app692244.extra.FROM_URI", key);
        broadcast.putExtra("com.ixlerel.dev483454.app692244.extra.TO_PATH", path);
        broadcastManager.sendBroadcast(broadcast);
    }

    /**
     * Carries a readable message together with the key it concerns.
     */
    void broadcastErrorMessage(String key, String msg) {
        Intent broadcast = new Intent();
        broadcast.setAction("com.ixlerel.dev483454.app692244.AudioCache.broadcast.ERROR");
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra("com.ixlerel.dev483454.app692244.extra.ERROR_MESSAGE", msg);
        broadcast.putExtra("com.ixlerel.dev483454.app692244.extra.FILE", key);
        broadcastManager.sendBroadcast(broadcast);
    }

    /**
     * Reports a cancelled save or load of a cache file by name.
     */
    void broadcastCancelled(String file) {
        Intent broadcast = new Intent();
        broadcast.setAction("com.ixlerel.dev483454.app692244.AudioCache.broadcast.CANCELLED");
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra("com.ixlerel.dev483454.app692244.extra.FILENAME", file);
        broadcastManager.sendBroadcast(broadcast);
    }

    /**
     * Asks the downloader to cancel only for keys that are QUEUED or DOWNLOADING. The counters and
     * the pending set are left alone here; they change when the downloader's CANCELLED broadcast
     * comes back.
     */
    public void cancelDownload(String key) {
        if ((currentMap != null) && (key != null) && (key.length() > 0)) {
            CacheItem.CacheStatus status = currentMap.getStatus(key);

            if ((status == CacheItem.CacheStatus.QUEUED) || (status == CacheItem.CacheStatus.DOWNLOADING)) {
                // Stop ongoing download (if any)
                Intent cancelDownload = new Intent("com.ixlerel.dev483454.app692244.FileDownloader.action.CANCEL", null, getApplicationContext(), FileDownloader.class);
                cancelDownload.putExtra("com.ixlerel.dev483454.app692244.extra.FROM_URI", key);
                cancelDownload.putExtra("com.ixlerel.dev483454.app692244.extra.TIMESTAMP", System.currentTimeMillis());
                cancelDownload.putExtra("com.ixlerel.dev483454.app692244.extra.AUDIO_CACHE_FILENAME", currentFile);
                startService(cancelDownload);
            }
        }
    }

    /**
     * Skips a file that is already loading. loadingFile is set before the service starts, so a
     * second request made meanwhile is dropped. A waiting pendingFile for the same name is
     * cleared, since its load is now running.
     */
    void startLoader(String file) {
        if (file != null && file.length() > 0 && !file.equals(loadingFile)) {
            Intent intent = new Intent(this, AudioCacheLoader.class);
            intent.putExtra("com.ixlerel.dev483454.app692244.extra.FILENAME", file);

            loadingFile = file;

            startService(intent);

            if (file.equals(pendingFile)) {
                pendingFile = "";
            }
        }
    }

    /**
     * Loads another cache file so its entries can be merged into the current one. The
     * MERGE_AND_DELETE flag makes the LOADED handler merge and then delete that file. It is
     * skipped for the current file and for files flagged as not found. loadingFile is not set, so
     * merge results are not matched against it.
     */
    public void preload(String file) {
        if (file.length() > 0) {
            boolean notFound;
            if (file.length() > 0) {
                SharedPreferences prefs = getSharedPreferences("AudioCacheService", Context.MODE_PRIVATE);
                if (prefs != null) {
                    notFound = prefs.getBoolean("notfound_" + file, false);
                } else {
                    notFound = false;
                }
            } else {
                notFound = false;
            }
            // A file flagged by markNotFound stays skipped for good, because nothing in this class
            // clears the flag.
            if (!notFound && !file.equals(currentFile)) {
                Intent intent = new Intent(this, AudioCacheLoader.class);
                intent.putExtra("com.ixlerel.dev483454.app692244.extra.FILENAME", file);
                intent.putExtra("com.ixlerel.dev483454.app692244.extra.MERGE_AND_DELETE", true);

                startService(intent);
            }
        }
    }

    /**
     * Does nothing for an empty name or the current file. Coming from no file, it merges the
     * current entries into the target and returns. Otherwise the old map is kept under its name
     * and saved, then the switch happens without merging. Example: currentFile "a" and file "b"
     * saves "a" and then makes "b" current. With currentMap null it goes straight to
     * switchToFile(file, false).
     */
    public void switchCache(String file) {
        if (file.length() > 0) {
            if (currentMap != null) {
                if (file.equals(currentFile)) {
                    return;
                } else if ((currentFile == null) || (currentFile.length() <= 0)) {
                    switchToFile(file, true);
                    return;
                } else {
                    // Keeps the old map reachable by name, so switching back finds it without a
                    // reload.
                    putCacheMap(currentFile, currentMap);

                    startSaving(currentFile);
                }
            }

            switchToFile(file, false);
        }
    }

    /**
     * True only if the map marks the key downloaded; the file itself is not checked, unlike in
     * downloadFile.
     */
    public boolean isCached(String cacheKey) {
        boolean result = false;
        if (currentMap != null) {
            result = currentMap.isDownloaded(cacheKey);
        }

        return result;
    }

    /**
     * True when the map holds any entry for the key, downloaded or not.
     */
    public boolean isAvailable(String cacheKey) {
        boolean result = false;
        if (currentMap != null) {
            result = currentMap.hasItem(cacheKey);
        }

        return result;
    }

    /**
     * Null-safe check against the lazily created pending set.
     */
    boolean isDownloading(String key) {
        return ((pendingDownloads != null) && (key != null) && pendingDownloads.contains(key));
    }

    public void setDownloaded(String cacheKey, boolean downloaded) {
        if (currentMap != null) {
            currentMap.setDownloaded(cacheKey, downloaded);
        }
    }

    public String getFilePath(String cacheKey) {
        String result = "";
        if (currentMap != null) {
            result = currentMap.getFilePath(cacheKey);
        }

        return result;
    }

    public String getCachedName(String cacheKey) {
        String result = "";
        if (currentMap != null) {
            result = currentMap.getCachedName(cacheKey);
        }

        return result;
    }

    /**
     * Gives CacheItem.empty() rather than null when there is no map.
     */
    public CacheItem getItem(String cacheKey) {
        CacheItem result = CacheItem.empty();
        if (currentMap != null) {
            result = currentMap.getItem(cacheKey);
        }

        return result;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Must come first, because the receiver registrations below use it.
        broadcastManager = LocalBroadcastManager.getInstance(this);

        // Start and setup the notification system.
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Notification channels exist only from API 26. IMPORTANCE_LOW shows the notification
        // without sound.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelName = getString(R.string.audio_manager_notification_channel);
            NotificationChannel channel = new NotificationChannel(
                    "audio_cache",
                    channelName,
                    NotificationManager.IMPORTANCE_LOW
            );

            // Keeps the download notification off the lock screen and out of badges, lights and
            // vibration.
            channel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
            channel.setShowBadge(false);
            channel.enableLights(false);
            channel.enableVibration(false);

            notificationManager.createNotificationChannel(channel);
        }

        // Makes sure the status listener is attached to a map of its own and never to the shared
        // AudioCacheMap.EMPTY.
        if ((currentMap == null) || (currentMap == AudioCacheMap.EMPTY)) {
            currentMap = new AudioCacheMap(getDefaultCapacity(), deleteCallback);
        }

        currentMap.statusListener = statusListener;

        // Each receiver is registered only when its field is null, so a second registration of the
        // same receiver cannot happen. Each filter also needs CATEGORY_DEFAULT, matching the
        // category every sender here adds.
        if (downloaderReceiver == null) {
            IntentFilter statusIntentFilter = new IntentFilter(
                    "com.ixlerel.dev483454.app692244.FileDownloader.broadcast.DOWNLOADED");

            statusIntentFilter.addAction(
                    "com.ixlerel.dev483454.app692244.FileDownloader.broadcast.DOWNLOADING");

            statusIntentFilter.addAction(
                    "com.ixlerel.dev483454.app692244.FileDownloader.broadcast.PROGRESS");

            statusIntentFilter.addAction(
                    "com.ixlerel.dev483454.app692244.FileDownloader.broadcast.CANCELLED");

            statusIntentFilter.addAction(
                    "com.ixlerel.dev483454.app692244.FileDownloader.broadcast.ERROR");

            statusIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);

            downloaderReceiver = new FileDownloaderReceiver();

            if (downloaderReceiver != null) {
                broadcastManager.registerReceiver(downloaderReceiver, statusIntentFilter);
            }
        }

        if (saverReceiver == null) {
            IntentFilter statusIntentFilter = new IntentFilter(
                    "com.ixlerel.dev483454.app692244.AudioCacheSaver.broadcast.SAVED");

            statusIntentFilter.addAction(
                    "com.ixlerel.dev483454.app692244.AudioCacheSaver.broadcast.CANCELLED");

            statusIntentFilter.addAction(
                    "com.ixlerel.dev483454.app692244.AudioCacheSaver.broadcast.ERROR");

            statusIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);

            saverReceiver = new AudioCacheSaverReceiver();

            if (saverReceiver != null) {
                broadcastManager.registerReceiver(saverReceiver, statusIntentFilter);
                // No save started by this instance can be in flight yet, so a stale name must not
                // block the first save.
                savingFile = "";
            }
        }

        if (loaderReceiver == null) {
            IntentFilter statusIntentFilter = new IntentFilter(
                    "com.ixlerel.dev483454.app692244.AudioCacheLoader.broadcast.LOADED");

            statusIntentFilter.addAction(
                    "com.ixlerel.dev483454.app692244.AudioCacheLoader.broadcast.FILE_NOT_FOUND");

            statusIntentFilter.addAction(
                    "com.ixlerel.dev483454.app692244.AudioCacheLoader.broadcast.CANCELLED");

            statusIntentFilter.addAction(
                    "com.ixlerel.dev483454.app692244.AudioCacheLoader.broadcast.ERROR");

            statusIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);

            loaderReceiver = new AudioCacheLoaderReceiver();

            if (loaderReceiver != null) {
                broadcastManager.registerReceiver(loaderReceiver, statusIntentFilter);
                // Same reasoning as for savingFile, applied to the loader.
                loadingFile = "";
            }
        }

        if (updaterReceiver == null) {
            IntentFilter statusIntentFilter = new IntentFilter(
                    "com.ixlerel.dev483454.app692244.AudioCacheUpdater.broadcast.SAVED");

            statusIntentFilter.addAction(
                    "com.ixlerel.dev483454.app692244.AudioCacheUpdater.broadcast.CANCELLED");

            statusIntentFilter.addAction(
                    "com.ixlerel.dev483454.app692244.AudioCacheUpdater.broadcast.ERROR");

            statusIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);

            updaterReceiver = new AudioCacheUpdaterReceiver();

            if (updaterReceiver != null) {
                broadcastManager.registerReceiver(updaterReceiver, statusIntentFilter);
            }
        }
    }

    /**
     * Only passes the call to the superclass.
     */
    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    /**
     * Only passes the call to the superclass.
     */
    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
    }

    /**
     * Receivers are unregistered first, so none can run while the service is torn down. savingFile
     * is reset on the way, so the final saveIfChanged is not skipped because of an earlier save of
     * the same file. startSaver publishes the map in cacheMaps, so the saver can still reach it
     * after currentMap is nulled. Detaching the callbacks keeps that stored map from calling back
     * into the destroyed service.
     */
    @Override
    public void onDestroy() {
        if (downloaderReceiver != null) {
            broadcastManager.unregisterReceiver(downloaderReceiver);
            downloaderReceiver = null;
        }

        if (saverReceiver != null) {
            broadcastManager.unregisterReceiver(saverReceiver);
            saverReceiver = null;
            savingFile = "";
        }

        if (loaderReceiver != null) {
            broadcastManager.unregisterReceiver(loaderReceiver);
            loaderReceiver = null;
            loadingFile = "";
        }

        if (updaterReceiver != null) {
            broadcastManager.unregisterReceiver(updaterReceiver);
            updaterReceiver = null;
        }

        saveIfChanged();

        if (currentMap != null) {
            currentMap.statusListener = null;
            currentMap.deleteCallback = null;
        }

        currentMap = null;

        super.onDestroy();
    }

    /**
     * Every bind gets a new ServiceBinder around this instance.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return new ServiceBinder<>(this);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Returning true makes the system call onRebind when a client binds again.
        return true;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Dispatches on the intent's action. For START and SET_ITEM, starting the service, which
        // runs onCreate, is the whole effect.
        final String action = intent.getAction();
        if (action.equals("com.ixlerel.dev483454.app692244.AudioCache.action.START")) {
            // nothing to do
        } else if (action.equals("com.ixlerel.dev483454.app692244.AudioCache.action.SAVE_CACHE")) {
            // A missing or empty FILENAME falls back to the current file.
            String file = intent.getStringExtra("com.ixlerel.dev483454.app692244.extra.FILENAME");
            if (((file == null) || (file.length() == 0)) && (currentFile != null) && (currentFile.length() > 0)) {
                file = currentFile;
            }

            boolean onlyIfChanged = intent.getBooleanExtra("com.ixlerel.dev483454.app692244.extra.ONLY_IF_CHANGED", false);
            // Example: requestSave sends ONLY_IF_CHANGED true; with lastChangeTime no newer than
            // lastSaveTime nothing is saved. Without the flag the save runs unconditionally.
            if (!onlyIfChanged || hasChangesPending()) {
                startSaving(file);
            }
        } else if (action.equals("com.ixlerel.dev483454.app692244.AudioCache.action.LOAD_CACHE")) {
            String file = intent.getStringExtra("com.ixlerel.dev483454.app692244.extra.FILENAME");
            if (((file == null) || (file.length() == 0)) && (currentFile != null) && (currentFile.length() > 0)) {
                file = currentFile;
            }

            // Same fallback to currentFile as SAVE_CACHE; startLoader ignores a name that is still
            // empty.
            startLoader(file);
        } else if (action.equals("com.ixlerel.dev483454.app692244.AudioCache.action.SET_ITEM")) {
            // nothing to do
        } else if (action.equals("com.ixlerel.dev483454.app692244.AudioCache.action.DOWNLOAD")) {
            String key = intent.getStringExtra("com.ixlerel.dev483454.app692244.extra.FROM_URI");
            // OVERWRITE from the intent becomes downloadFile's force flag.
            boolean overwrite = intent.getBooleanExtra("com.ixlerel.dev483454.app692244.extra.OVERWRITE", false);
            boolean autoplay = intent.getBooleanExtra("com.ixlerel.dev483454.app692244.extra.AUTOPLAY", false);
            PendingIntent pendingIntent = intent.getParcelableExtra("com.ixlerel.dev483454.app692244.extra.AUTOPLAY_INTENT");

            downloadFile(key, overwrite, autoplay, pendingIntent);
        } else if (action.equals("com.ixlerel.dev483454.app692244.AudioCache.action.DELETE")) {
            String cacheKey = intent.getStringExtra("com.ixlerel.dev483454.app692244.extra.FROM_URI");

            deleteFile(cacheKey);
        }

        // START_NOT_STICKY: the system does not recreate the service after killing it unless new
        // start intents are waiting.
        return Service.START_NOT_STICKY;
    }

    /**
     * Handles results from AudioCacheUpdater, which records downloads that finished for a cache
     * file other than the current one. Each outcome removes the key from pendingDownloads; the
     * counter is lowered only if the key was pending.
     */
    public class AudioCacheUpdaterReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.ixlerel.dev483454.app692244.AudioCacheUpdater.broadcast.SAVED".equals(action)) {
                String key = intent.getStringExtra("com.ixlerel.dev483454.app692244.extra.KEY");

                if ((key != null) && (key.length() > 0)) {
                    String path = intent.getStringExtra("com.ixlerel.dev483454.app692244.extra.PATH");

                    boolean autoplay = intent.getBooleanExtra("com.ixlerel.dev483454.app692244.extra.AUTOPLAY", false);
                    if (autoplay) {
                        // The pending intent is fired before any bookkeeping, so autoplay happens
                        // even if the key was never pending here.
                        PendingIntent pendingIntent = intent.getParcelableExtra("com.ixlerel.dev483454.app692244.extra.AUTOPLAY_INTENT");
                        if (pendingIntent != null) {
                            try {
                                // A cancelled pending intent only loses the autoplay; the download
                                // is still recorded and reported.
                                pendingIntent.send();
                            } catch (PendingIntent.CanceledException ce) {
                            }
                        }
                    }

                    if (isDownloading(key)) {
                        if (pendingDownloads != null) {
                            pendingDownloads.remove(key);
                            if (pendingDownloads.isEmpty()) {
                                pendingDownloads = null;
                            }
                        }

                        broadcastDownloaded(key, path);

                        activeDownloads--;
                        if (activeDownloads <= 0) {
                            activeDownloads = 0;
                            // Saving comes before stopForeground, while the service is still in
                            // the foreground.
                            saveIfChanged();

                            stopForeground(true);
                        }
                    } else {
                        // A key not pending here is still reported as downloaded, without touching
                        // the counter.
                        broadcastDownloaded(key, path);
                    }
                }
            } else if ("com.ixlerel.dev483454.app692244.AudioCacheUpdater.broadcast.CANCELLED".equals(action)) {
                String key = intent.getStringExtra("com.ixlerel.dev483454.app692244.extra.KEY");

                if ((key != null) && (key.length() > 0)) {
                    if (isDownloading(key)) {
                        if (pendingDownloads != null) {
                            pendingDownloads.remove(key);
                            if (pendingDownloads.isEmpty()) {
                                pendingDownloads = null;
                            }
                        }

                        // A cancelled update still ends a download this service was counting.
                        activeDownloads--;
                        if (activeDownloads <= 0) {
                            activeDownloads = 0;
                            saveIfChanged();

                            stopForeground(true);
                        }
                    }
                }
            } else if ("com.ixlerel.dev483454.app692244.AudioCacheUpdater.broadcast.ERROR".equals(action)) {
                String key = intent.getStringExtra("com.ixlerel.dev483454.app692244.extra.KEY");

                if ((key != null) && (key.length() > 0)) {
                    if (isDownloading(key)) {
                        if (pendingDownloads != null) {
                            pendingDownloads.remove(key);
                            if (pendingDownloads.isEmpty()) {
                                pendingDownloads = null;
                            }
                        }

                        // An update error is handled like a cancel: no broadcast is sent here,
                        // only the counting.
                        activeDownloads--;
                        if (activeDownloads <= 0) {
                            activeDownloads = 0;
                            saveIfChanged();

                            stopForeground(true);
                        }
                    }
                }
            }
        }
    }

    /**
     * Acts only on results for the name in savingFile; results for any other name are ignored.
     * Each result clears savingFile and then starts the load of any waiting pendingFile.
     */
    public class AudioCacheSaverReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.ixlerel.dev483454.app692244.AudioCacheSaver.broadcast.SAVED".equals(action)) {
                String file = intent.getStringExtra("com.ixlerel.dev483454.app692244.extra.FILENAME");
                if ((file != null) && file.equals(savingFile)) {
                    // Only a confirmed save moves lastSaveTime; cancel and error leave it, so the
                    // changes stay pending.
                    lastSaveTime = System.currentTimeMillis();

                    Intent broadcast = new Intent();
                    broadcast.setAction("com.ixlerel.dev483454.app692244.AudioCache.broadcast.SAVED");
                    broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                    broadcast.putExtra("com.ixlerel.dev483454.app692244.extra.FILENAME", file);
                    // Passes the saver's confirmation on under this service's own SAVED action.
                    broadcastManager.sendBroadcast(broadcast);

                    savingFile = "";

                    if (pendingFile != null && pendingFile.length() > 0) {
                        // A file queued while the save ran is loaded only now that the save has
                        // finished.
                        startLoader(pendingFile);
                        pendingFile = "";
                    }
                }
            } else if ("com.ixlerel.dev483454.app692244.AudioCacheSaver.broadcast.CANCELLED".equals(action)) {
                String file = intent.getStringExtra("com.ixlerel.dev483454.app692244.extra.FILENAME");
                if ((file != null) && file.equals(savingFile)) {
                    // The cancel is reported under the file name so listeners can match it.
                    broadcastCancelled(file);

                    savingFile = "";

                    if (pendingFile != null && pendingFile.length() > 0) {
                        startLoader(pendingFile);
                        pendingFile = "";
                    }
                }
            } else if ("com.ixlerel.dev483454.app692244.AudioCacheSaver.broadcast.ERROR".equals(action)) {
                String file = intent.getStringExtra("com.ixlerel.dev483454.app692244.extra.FILENAME");
                if ((file != null) && file.equals(savingFile)) {
                    // Only the generic error is sent; the saver's details are not passed on.
                    broadcastError();

                    savingFile = "";

                    if (pendingFile != null && pendingFile.length() > 0) {
                        startLoader(pendingFile);
                        pendingFile = "";
                    }
                }
            }
        }
    }

    /**
     * Handles loader results. LOADED with MERGE_AND_DELETE comes from preload. A plain LOADED is
     * acted on only when it is for currentFile, so a load that finishes after the user switched
     * away is ignored. For cancel, not-found and error, plain loads are matched against
     * loadingFile.
     */
    public class AudioCacheLoaderReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.ixlerel.dev483454.app692244.AudioCacheLoader.broadcast.LOADED".equals(action)) {
                String file = intent.getStringExtra("com.ixlerel.dev483454.app692244.extra.FILENAME");
                if ((file != null) && (file.length() > 0)) {
                    boolean merge = intent.getBooleanExtra("com.ixlerel.dev483454.app692244.extra.MERGE_AND_DELETE", false);
                    if (merge) {
                        boolean result = false;

                        if ((file != null) && file.length() > 0 && !file.equals(currentFile)) {
                            // The merge needs the loaded map in cacheMaps; without it nothing
                            // changes and no broadcast is sent.
                            AudioCacheMap map = getCacheMap(file);
                            if (map != null) {
                                if (map != null) {
                                    map.deleteCallback = deleteCallback;
                                    map.statusListener = statusListener;

                                    // The loaded map takes in the current entries and then
                                    // replaces currentMap, stored under currentFile's name.
                                    if ((map != currentMap) && (currentMap != null)) {
                                        map.mergeFrom(currentMap);
                                    }

                                    currentMap = map;

                                    putCacheMap(currentFile, currentMap);
                                }

                                // The loaded file's stored copy in the app's private files
                                // directory is deleted after its entries were merged; the delete's
                                // outcome is not reported.
                                File mapFile = getFileStreamPath(file);
                                final String filePath = mapFile.getAbsolutePath();

                                if (mapFile.exists()) {
                                    FileDeleter deleter = new FileDeleter(new FileDeleter.FileDeleteCallback() {
                                        @Override
                                        public final void onDeleted(boolean deleteResult) {
                                        }
                                    });

                                    deleter.execute(filePath);
                                }

                                // Flagging the file as not found keeps preload from loading it
                                // again, and its entry is dropped from the shared table.
                                markNotFound(AudioCacheService.this, file);

                                if ((file != null) && (file.length() > 0)) {
                                    if (cacheMaps != null) {
                                        cacheMaps.remove(file);
                                    }
                                }

                                result = true;
                            }
                        }

                        if (result) {
                            // Stamping a change makes the merged result count as unsaved, so the
                            // next saveIfChanged writes it.
                            lastChangeTime = System.currentTimeMillis();

                            broadcastLoaded(file);
                        }
                    } else if (file.equals(currentFile)) {
                        // switchToFile looks the file up in cacheMaps again. With save true,
                        // current entries are merged in when the loaded map is a different object.
                        switchToFile(file, true);

                        if (file.equals(pendingFile)) {
                            pendingFile = "";
                        }

                        lastChangeTime = System.currentTimeMillis();

                        broadcastLoaded(file);

                        loadingFile = "";
                    }
                }
            } else if ("com.ixlerel.dev483454.app692244.AudioCacheLoader.broadcast.CANCELLED".equals(action)) {
                String file = intent.getStringExtra("com.ixlerel.dev483454.app692244.extra.FILENAME");
                if ((file != null) && file.equals(loadingFile)) {
                    broadcastCancelled(file);

                    loadingFile = "";
                }
            } else if ("com.ixlerel.dev483454.app692244.AudioCacheLoader.broadcast.FILE_NOT_FOUND".equals(action)) {
                String file = intent.getStringExtra("com.ixlerel.dev483454.app692244.extra.FILENAME");

                boolean merge = intent.getBooleanExtra("com.ixlerel.dev483454.app692244.extra.MERGE_AND_DELETE", false);
                // For a preload, a missing file is flagged quietly so preload skips it next time;
                // a plain load reports an error.
                if (merge) {
                    markNotFound(AudioCacheService.this, file);
                } else {
                    if ((file != null) && file.equals(loadingFile)) {
                        broadcastError();

                        loadingFile = "";
                    }
                }
            } else if ("com.ixlerel.dev483454.app692244.AudioCacheLoader.broadcast.ERROR".equals(action)) {
                String file = intent.getStringExtra("com.ixlerel.dev483454.app692244.extra.FILENAME");

                boolean merge = intent.getBooleanExtra("com.ixlerel.dev483454.app692244.extra.MERGE_AND_DELETE", false);
                // A preload error is dropped without flagging the file, so a later preload tries
                // it again.
                if (!merge) {
                    if ((file != null) && file.equals(loadingFile)) {
                        broadcastError();

                        loadingFile = "";
                    }
                }
            }
        }
    }

    /**
     * Handles downloader broadcasts. A result is applied to currentMap when the download was
     * tagged with the current file or when currentMap already holds the key. DOWNLOADED results
     * tagged with another file are also passed to AudioCacheUpdater, so that file's cache records
     * them.
     */
    public class FileDownloaderReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            String file = intent.getStringExtra("com.ixlerel.dev483454.app692244.extra.AUDIO_CACHE_FILENAME");
            // The tag set by downloadFile is compared with the file current now, not the one
            // current at the start.
            boolean isCurrentFile = (file != null) && file.equals(currentFile);

            if ("com.ixlerel.dev483454.app692244.FileDownloader.broadcast.DOWNLOADING".equals(action)) {
                String key = intent.getStringExtra("com.ixlerel.dev483454.app692244.extra.FROM_URI");

                if ((key != null) && (key.length() > 0) && (isCurrentFile || currentMap.hasItem(key))) {
                    String path = intent.getStringExtra("com.ixlerel.dev483454.app692244.extra.TO_PATH");

                    currentMap.setStatus(key, CacheItem.CacheStatus.DOWNLOADING);

                    // Marks the key pending even for downloads this instance did not start, so
                    // later results count it.
                    addPendingDownload(key);

                    Intent broadcast = new Intent();
                    broadcast.setAction("com.ixlerel.dev483454.app692244.AudioCache.broadcast.DOWNLOADING");
                    broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                    broadcast.putExtra("com.ixlerel.dev483454.app692244.extra.FROM_URI", key);
                    broadcast.putExtra("com.ixlerel.dev483454.app692244.extra.TO_PATH", path);
                    broadcastManager.sendBroadcast(broadcast);
                }
            }

            // This is a separate if, but the action strings differ, so at most one branch runs per
            // broadcast.
            if ("com.ixlerel.dev483454.app692244.FileDownloader.broadcast.DOWNLOADED".equals(action)) {
                String key = intent.getStringExtra("com.ixlerel.dev483454.app692244.extra.FROM_URI");

                if ((key != null) && (key.length() > 0)) {
                    if (isCurrentFile || currentMap.hasItem(key)) {
                        String path = intent.getStringExtra("com.ixlerel.dev483454.app692244.extra.TO_PATH");

                        // These changes go through the status listener and stamp lastChangeTime,
                        // so the save made when the count reaches zero includes this download.
                        currentMap.setDownloaded(key, true);
                        currentMap.setStatus(key, CacheItem.CacheStatus.DOWNLOADED);

                        boolean autoplay = intent.getBooleanExtra("com.ixlerel.dev483454.app692244.extra.AUTOPLAY", false);
                        if (autoplay) {
                            PendingIntent pendingIntent = intent.getParcelableExtra("com.ixlerel.dev483454.app692244.extra.AUTOPLAY_INTENT");
                            if (pendingIntent != null) {
                                try {
                                    pendingIntent.send();
                                } catch (PendingIntent.CanceledException ce) {
                                }
                            }
                        }

                        // Read before the key is removed below; after that isDownloading would
                        // already be false.
                        boolean trackDownload = (isCurrentFile || (isDownloading(key)));

                        if (pendingDownloads != null) {
                            pendingDownloads.remove(key);
                            if (pendingDownloads.isEmpty()) {
                                pendingDownloads = null;
                            }
                        }

                        broadcastDownloaded(key, path);

                        if (trackDownload) {
                            activeDownloads--;
                            if (activeDownloads <= 0) {
                                activeDownloads = 0;
                                saveIfChanged();

                                stopForeground(true);
                            }
                        }
                    }

                    // Runs even when the key was also applied to currentMap through hasItem.
                    // Example: a download started under "a" finishes after a switch to "b"; if "b"
                    // lacks the key, only the updater records it.
                    if (!isCurrentFile) {
                        String path = intent.getStringExtra("com.ixlerel.dev483454.app692244.extra.TO_PATH");

                        // The download belongs to another cache file: let the updater record it there
                        if ((file != null) && (file.length() > 0) && (path != null) && (path.length() > 0)) {
                            Intent intentUpdater = new Intent("com.ixlerel.dev483454.app692244.AudioCacheUpdater.action.SET_DOWNLOADED", null, getApplicationContext(), AudioCacheUpdater.class);
                            if (intent != null) {
                                // Every downloader extra, including AUTOPLAY and AUTOPLAY_INTENT,
                                // is copied into the updater's intent before the file, key and
                                // path are set.
                                intentUpdater.putExtras(intent.getExtras());
                            }
                            intentUpdater.putExtra("com.ixlerel.dev483454.app692244.extra.AUDIO_CACHE_FILENAME", file);
                            intentUpdater.putExtra("com.ixlerel.dev483454.app692244.extra.KEY", key);
                            intentUpdater.putExtra("com.ixlerel.dev483454.app692244.extra.PATH", path);

                            // Started as a foreground service via ContextCompat, as the saver is.
                            ContextCompat.startForegroundService(AudioCacheService.this, intentUpdater);
                        }
                    }
                }
            } else if ("com.ixlerel.dev483454.app692244.FileDownloader.broadcast.PROGRESS".equals(action)) {
                String key = intent.getStringExtra("com.ixlerel.dev483454.app692244.extra.FROM_URI");

                if ((key != null) && (key.length() > 0) && (isCurrentFile || currentMap.hasItem(key))) {
                    long progressBytes = intent.getLongExtra("com.ixlerel.dev483454.app692244.extra.PROGRESS_BYTES", 0);
                    long totalBytes = intent.getLongExtra("com.ixlerel.dev483454.app692244.extra.TOTAL_BYTES", 0);

                    String path = intent.getStringExtra("com.ixlerel.dev483454.app692244.extra.TO_PATH");

                    // The notification text is the last path segment, with a backslash as fallback
                    // separator. Example: "/files/audio/track.mp3" becomes "track.mp3"; a null
                    // path leaves it empty.
                    String title = "";
                    if (path != null) {
                        title = path;

                        int idx = title.lastIndexOf('/');
                        if (idx < 0) {
                            idx = title.lastIndexOf('\\');
                        }
                        if (idx >= 0) {
                            title = title.substring(idx + 1);
                        }
                    }

                    Notification notification = getNotificationBuilder()
                            .setContentText(title)
                            .setProgress(
                                    (int) totalBytes,
                                    (int) progressBytes,
                                    false)
                            .build();

                    // The same id as startForeground, so the foreground notification is updated in
                    // place.
                    notificationManager.notify(R.id.audio_download_notification, notification);
                }
            }  else if ("com.ixlerel.dev483454.app692244.FileDownloader.broadcast.CANCELLED".equals(action)) {
                String key = intent.getStringExtra("com.ixlerel.dev483454.app692244.extra.FROM_URI");

                if ((key != null) && (key.length() > 0) && (isCurrentFile || currentMap.hasItem(key))) {
                    // The status change is stamped and broadcast before the counting below.
                    currentMap.setStatus(key, CacheItem.CacheStatus.CANCELLED);

                    if ((isCurrentFile) || (isDownloading(key))) {
                        if (pendingDownloads != null) {
                            pendingDownloads.remove(key);
                            if (pendingDownloads.isEmpty()) {
                                pendingDownloads = null;
                            }
                        }

                        activeDownloads--;
                        if (activeDownloads <= 0) {
                            activeDownloads = 0;
                            saveIfChanged();

                            stopForeground(true);
                        }
                    }
                }
            } else if ("com.ixlerel.dev483454.app692244.FileDownloader.broadcast.ERROR".equals(action)) {
                String key = intent.getStringExtra("com.ixlerel.dev483454.app692244.extra.FROM_URI");

                if ((key != null) && (key.length() > 0) && (isCurrentFile || currentMap.hasItem(key))) {
                    currentMap.setStatus(key, CacheItem.CacheStatus.ERROR);

                    // The downloader's message is forwarded when present, otherwise the generic
                    // error goes out.
                    String msg = intent.getStringExtra("com.ixlerel.dev483454.app692244.extra.ERROR_MESSAGE");
                    if ((msg != null) && (msg.length() > 0)) {
                        Intent broadcast = new Intent();
                        broadcast.setAction("com.ixlerel.dev483454.app692244.AudioCache.broadcast.ERROR");
                        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                        broadcast.putExtra("com.ixlerel.dev483454.app692244.extra.ERROR_MESSAGE", msg);
                        broadcast.putExtra("com.ixlerel.dev483454.app692244.extra.FILE", key);
                        broadcastManager.sendBroadcast(broadcast);
                    } else {
                        broadcastError();
                    }

                    // Same counting as for cancel: only tagged-current or pending downloads lower
                    // the counter.
                    if ((isCurrentFile) || (isDownloading(key))) {
                        if (pendingDownloads != null) {
                            pendingDownloads.remove(key);
                            if (pendingDownloads.isEmpty()) {
                                pendingDownloads = null;
                            }
                        }

                        activeDownloads--;
                        if (activeDownloads <= 0) {
                            activeDownloads = 0;
                            saveIfChanged();

                            stopForeground(true);
                        }
                    }
                }
            }
        }
    }

}
