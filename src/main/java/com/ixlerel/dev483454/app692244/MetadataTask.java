/*
 * Shared helpers for the background lookups. They read artist, album and year from a
 * MediaMetadataRetriever and release the retriever without letting a failure escape.
 */
package com.ixlerel.dev483454.app692244;

import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

import java.io.IOException;

/**
 * Base of the background lookups behind the track info dialog: a stream's status or a file's tags.
 */
public abstract class MetadataTask<P, R> extends AsyncTask<P, Void, R> {

    /**
     * Any key missing from the source leaves its field null, since extractMetadata returns null
     * for it.
     */
    static TrackInfo readTags(MediaMetadataRetriever retriever) {
        TrackInfo info = new TrackInfo();
        info.artist = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
        info.album = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM);
        info.year = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR);
        return info;
    }

    static void release(MediaMetadataRetriever retriever) {
        try {
            // Release failures are swallowed, so a call from a finally block never replaces the
            // caller's own result or exception.
            retriever.release();
        } catch (RuntimeException | IOException e) {
            // Nothing left to free.
        }
    }
}
