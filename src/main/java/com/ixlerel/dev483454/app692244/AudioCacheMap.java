/*
 * Keeps one CacheItem per audio URL in an access-ordered LinkedHashMap, so every lookup or write
 * moves its key to the end and eviction always takes from the head. Setters create missing entries
 * through item(), which evicts at once when the size passes capacity; readers leave unknown keys
 * absent and return defaults. Every change to items happens under this map's lock. Status
 * listeners run outside that lock, and save and load work on copies, so disk I/O never holds it.
 */
package com.ixlerel.dev483454.app692244;

import android.content.Context;
import android.net.Uri;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The audio cache entries keyed by audio URL, least recently used first. Past its capacity the
 * oldest entry is dropped and its downloaded file deleted. Saved to and loaded from a file in the
 * app's files; used from the main thread and from worker threads, hence synchronized.
 */
public class AudioCacheMap {

    /**
     * Told of each file that evict() tried to delete, with the result of the delete, while the
     * map's lock is held.
     */
    public interface CacheDeleteCallback {
        void onFileDeleted(String key, String path, boolean result);
    }

    /** A shared map that stands for "none yet"; compared by identity. */
    public static final AudioCacheMap EMPTY = new AudioCacheMap();

    private static final int FILE_VERSION = 1;
    /**
     * Makes the names from createCachedName differ even within one millisecond.
     */
    private static final AtomicInteger nameCounter = new AtomicInteger();

    /**
     * Each is read once into a local before the null check, so a concurrent set to null cannot
     * land between the check and the call.
     */
    public volatile AudioCacheManager.StatusListener statusListener;
    public volatile CacheDeleteCallback deleteCallback;

    private final int capacity;
    /**
     * The true access-order flag makes get and put count as use; containsKey does not.
     */
    private final LinkedHashMap<String, CacheItem> items = new LinkedHashMap<>(16, 0.75f, true);
    private String directory;

    public AudioCacheMap() {
        this(AudioCacheService.getDefaultCapacity(), null);
    }

    public AudioCacheMap(int capacity, CacheDeleteCallback deleteCallback) {
        this.capacity = capacity;
        this.deleteCallback = deleteCallback;
    }

    /** The entry for key, made when missing; evicts the oldest entries over capacity. */
    private CacheItem item(String key) {
        CacheItem item = items.get(key);
        if (item == null) {
            item = new CacheItem();
            items.put(key, item);
            // Only a new key can raise the size, so this is the one setter path that evicts.
            evict();
        }
        return item;
    }

    /**
     * Example: with capacity 2 and keys A then B, a get of A followed by a new C orders the map B,
     * A, C. B is then removed and its file deleted if it exists. Removal goes on until the size
     * fits, so a capacity of 0 or less empties the map.
     */
    private void evict() {
        Iterator<Map.Entry<String, CacheItem>> it = items.entrySet().iterator();
        while (items.size() > capacity && it.hasNext()) {
            Map.Entry<String, CacheItem> eldest = it.next();
            it.remove();
            // An entry without a file name, or whose file is already gone, is dropped silently.
            // The callback hears only of attempted deletes, failed ones included.
            String name = eldest.getValue().fileName;
            if (name != null && name.length() > 0) {
                File file = new File(getDirectory(), name);
                if (file.exists()) {
                    boolean result = file.delete();
                    CacheDeleteCallback cb = deleteCallback;
                    if (cb != null) {
                        cb.onFileDeleted(eldest.getKey(), file.getPath(), result);
                    }
                }
            }
        }
    }

    private void notifyStatus(String key, CacheItem.CacheStatus status) {
        AudioCacheManager.StatusListener listener = statusListener;
        if (listener != null) {
            listener.onStatusChanged(key, status);
        }
    }

    /** Copies other's entries into this map; other's entries replace those of the same key. */
    public void mergeFrom(AudioCacheMap other) {
        // The snapshot is taken under other's lock, which is released before this lock is taken,
        // so the two maps' locks are never held together. Because it holds copies, the two maps
        // share no CacheItem.
        List<Map.Entry<String, CacheItem>> entries = other.snapshot();
        synchronized (this) {
            for (Map.Entry<String, CacheItem> e : entries) {
                // put on an existing key replaces that entry and moves it to the end, so merged
                // entries count as the most recently used.
                items.put(e.getKey(), e.getValue());
            }
            evict();
        }
    }

    /**
     * Each item is copied, so callers may read the list without the lock while the map changes.
     */
    private synchronized List<Map.Entry<String, CacheItem>> snapshot() {
        List<Map.Entry<String, CacheItem>> list = new ArrayList<>(items.size());
        for (Map.Entry<String, CacheItem> e : items.entrySet()) {
            list.add(new java.util.AbstractMap.SimpleEntry<>(e.getKey(), e.getValue().copy()));
        }
        return list;
    }

    public synchronized int getPosition(String key) {
        // The get also marks the key as used, moving it to the end.
        CacheItem item = items.get(key);
        return item != null ? item.position : -1;
    }

    public synchronized void setPosition(String key, int position) {
        item(key).position = position;
    }

    /**
     * Position and status change within one hold of the lock, so no reader sees one without the
     * other. The listener runs after the lock is released.
     */
    public void setPositionAndStatus(String key, int position, CacheItem.CacheStatus status) {
        synchronized (this) {
            CacheItem item = item(key);
            item.position = position;
            item.status = status;
        }
        notifyStatus(key, status);
    }

    public void setStatus(String key, CacheItem.CacheStatus status) {
        synchronized (this) {
            item(key).status = status;
        }
        notifyStatus(key, status);
    }

    public synchronized CacheItem.CacheStatus getStatus(String key) {
        CacheItem item = items.get(key);
        return item != null ? item.status : CacheItem.CacheStatus.NONE;
    }

    public synchronized boolean isDownloaded(String key) {
        CacheItem item = items.get(key);
        return item != null && item.downloaded;
    }

    public synchronized void setDownloaded(String key, boolean downloaded) {
        item(key).downloaded = downloaded;
    }

    public synchronized boolean hasItem(String key) {
        // containsKey leaves the order alone, and a null key is answered false without a lookup.
        return key != null && items.containsKey(key);
    }

    /** A copy of the entry, or an empty one for an unknown key. */
    public synchronized CacheItem getItem(String key) {
        CacheItem item = items.get(key);
        // Changes to the returned item never reach the map.
        return item != null ? item.copy() : CacheItem.empty();
    }

    public synchronized String getCachedName(String key) {
        CacheItem item = items.get(key);
        return item != null && item.fileName != null ? item.fileName : "";
    }

    public synchronized void setCachedName(String key, String name) {
        item(key).fileName = name;
    }

    /** Records the file a download wrote; the map keeps its name, in this map's directory. */
    public synchronized void setPath(String key, String path) {
        // Only the last path part is kept: "/x/audio/a-1-2.mp3" stores "a-1-2.mp3". getFilePath
        // later joins that name with getDirectory(), whatever directory the path named.
        item(key).fileName = new File(path).getName();
    }

    /** The cached file's path, or "" when the entry has no file name. */
    public synchronized String getFilePath(String key) {
        String name = getCachedName(key);
        return name.length() > 0 ? new File(getDirectory(), name).getPath() : "";
    }

    /**
     * The directory of the audio files: the app's external files dir "audio", or "audio" in its
     * files dir without external storage. Resolved on first use, since maps are made before the
     * service has a Context.
     */
    public synchronized String getDirectory() {
        // Needs AndromoApplication.getInstance() to be set. getExternalFilesDir gives null when
        // shared storage is unavailable, hence the fallback to internal storage.
        if (directory == null) {
            AndromoApplication app = AndromoApplication.getInstance();
            File dir = app.getExternalFilesDir("audio");
            if (dir == null) {
                dir = new File(app.getFilesDir(), "audio");
            }
            directory = dir.getAbsolutePath();
        }
        return directory;
    }

    /**
     * A new file name for a download of key, different on every call: the URL's file name with a
     * time stamp and a counter before its extension.
     */
    public String createCachedName(String key) {
        String name = key != null ? Uri.parse(key).getLastPathSegment() : null;
        if (name == null || name.length() == 0) {
            name = "audio";
        }
        name = name.replaceAll("[^A-Za-z0-9._-]", "_");
        int dot = name.lastIndexOf('.');
        // Because the test is dot > 0, a leading dot stays in the stem, so ".mp3" gives
        // ".mp3-<millis>-<n>" with no extension. A name without any dot gets no extension either.
        String ext = dot > 0 ? name.substring(dot) : "";
        String stem = dot > 0 ? name.substring(0, dot) : name;
        return stem + "-" + System.currentTimeMillis() + "-" + nameCounter.incrementAndGet() + ext;
    }

    /**
     * Writes the entries to fileName in the app's files, through a temporary file so a cancelled
     * or failed save leaves the previous file in place.
     */
    public void save(Context context, String fileName, CancelableTask task) throws IOException {
        // The snapshot comes first, so the lock is not held while writing.
        List<Map.Entry<String, CacheItem>> entries = snapshot();
        String tmpName = fileName + ".tmp";
        File tmp = context.getFileStreamPath(tmpName);
        try (DataOutputStream out = new DataOutputStream(new BufferedOutputStream(
                context.openFileOutput(tmpName, Context.MODE_PRIVATE)))) {
            // Layout: an int version and an int count, then for each entry the key, the file name
            // ("" for none), the downloaded flag, the status name and the position. load reads
            // them back in the same order.
            out.writeInt(FILE_VERSION);
            // The count is written before the loop, so a cancelled write holds fewer entries than
            // it claims. That file is deleted below and never renamed.
            out.writeInt(entries.size());
            for (Map.Entry<String, CacheItem> e : entries) {
                if (task != null && task.isCancelled()) {
                    break;
                }
                CacheItem item = e.getValue();
                // writeUTF throws UTFDataFormatException for text over 65535 encoded bytes, and
                // the catch below then removes the temporary file.
                out.writeUTF(e.getKey());
                out.writeUTF(item.fileName != null ? item.fileName : "");
                out.writeBoolean(item.downloaded);
                out.writeUTF(item.status.name());
                out.writeInt(item.position);
            }
        } catch (IOException e) {
            // By this point try-with-resources has closed the stream, so the partial file can be
            // deleted before the error goes on.
            tmp.delete();
            throw e;
        }
        if (task != null && task.isCancelled()) {
            tmp.delete();
        } else if (!tmp.renameTo(context.getFileStreamPath(fileName))) {
            tmp.delete();
            throw new IOException("Unable to write " + fileName);
        }
    }

    /**
     * Replaces the entries with those in fileName; FileNotFoundException when there is no such
     * file. A cancelled load stops early and leaves the entries read so far.
     */
    public void load(Context context, String fileName, CancelableTask task) throws IOException {
        // Entries are read into a separate map, so an exception part way through leaves the
        // current entries untouched.
        LinkedHashMap<String, CacheItem> loaded = new LinkedHashMap<>();
        try (DataInputStream in = new DataInputStream(new BufferedInputStream(context.openFileInput(fileName)))) {
            if (in.readInt() != FILE_VERSION) {
                throw new IOException("Unknown cache file version: " + fileName);
            }
            int count = in.readInt();
            // The count comes from the file; a file shorter than it claims ends in EOFException.
            for (int i = 0; i < count && (task == null || !task.isCancelled()); i++) {
                String key = in.readUTF();
                CacheItem item = new CacheItem();
                item.fileName = in.readUTF();
                item.downloaded = in.readBoolean();
                // A status name that matches no constant makes valueOf throw
                // IllegalArgumentException, which is not an IOException.
                item.status = CacheItem.CacheStatus.valueOf(in.readUTF());
                item.position = in.readInt();
                loaded.put(key, item);
            }
        }
        synchronized (this) {
            items.clear();
            // save wrote entries least recent first and putAll keeps that order, so recency
            // survives a save and a load. evict trims a file that was written with a larger
            // capacity.
            items.putAll(loaded);
            evict();
        }
    }
}
