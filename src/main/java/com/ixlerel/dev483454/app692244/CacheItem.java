/*
 * Holds the state of each audio cache entry as plain public fields. Each status carries the string
 * resource that labels it on screen.
 */
package com.ixlerel.dev483454.app692244;

import android.content.Context;

/**
 * One audio cache entry: the cached file's name, whether its download completed, its status and
 * the saved playback position in milliseconds.
 */
public class CacheItem {

    /**
     * The statuses cover both downloading (queued, downloading, downloaded, cancelled, error) and
     * playback (playing, paused, stopped, streaming).
     */
    public enum CacheStatus {
        NONE(R.string.status_none),
        READY(R.string.status_ready),
        QUEUED(R.string.status_queued),
        DOWNLOADING(R.string.status_downloading),
        DOWNLOADED(R.string.status_downloaded),
        CANCELLED(R.string.status_cancelled),
        ERROR(R.string.status_error),
        PLAYING(R.string.status_playing),
        PAUSED(R.string.status_paused),
        STOPPED(R.string.status_stopped),
        STREAMING(R.string.status_streaming);

        private final int labelResId;

        CacheStatus(int labelResId) {
            this.labelResId = labelResId;
        }

        /** The text the screens show for this status. */
        public String getLabel(Context context) {
            return context.getString(labelResId);
        }
    }

    public String fileName;
    public boolean downloaded;
    /**
     * A new entry starts with status NONE, downloaded false, position 0 and a null fileName.
     */
    public CacheStatus status = CacheStatus.NONE;
    public int position;

    public static CacheItem empty() {
        return new CacheItem();
    }

    /**
     * Field-by-field copy into a separate object, so changing the copy's status or position leaves
     * this entry unchanged.
     */
    CacheItem copy() {
        CacheItem item = new CacheItem();
        item.fileName = fileName;
        item.downloaded = downloaded;
        item.status = status;
        item.position = position;
        return item;
    }
}
