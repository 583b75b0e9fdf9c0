/*
 * A read-only view of the cache that screens query by audio URL. StatusListener receives each
 * status change together with its key.
 */
package com.ixlerel.dev483454.app692244;

/**
 * What the screens read from the audio cache: the saved playback position and the status of an
 * entry, keyed by its URL.
 */
public interface AudioCacheManager {

    /** The saved position in milliseconds, or -1 when the key is unknown. */
    int getPosition(String key);

    /** NONE when the key is unknown. */
    CacheItem.CacheStatus getStatus(String key);

    interface StatusListener {
        void onStatusChanged(String key, CacheItem.CacheStatus status);
    }
}
