/*
 * Opens the URI with MediaMetadataRetriever off the main thread and reads its tags through the
 * MetadataTask base. The resulting TrackInfo, or null, goes to the listener on the main thread.
 */
package com.ixlerel.dev483454.app692244;

import android.media.MediaMetadataRetriever;

import java.util.HashMap;

/**
 * Reads artist, album and year from a remote audio file.
 */
public class HttpMetadataTask extends MetadataTask<String, TrackInfo> {
    private final TrackInfoListener listener;

    public HttpMetadataTask(TrackInfoListener listener) {
        this.listener = listener;
    }

    @Override
    protected TrackInfo doInBackground(String... uris) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            // Only the first URI is read; the header map is empty.
            retriever.setDataSource(uris[0], new HashMap<String, String>());
            return readTags(retriever);
        } catch (RuntimeException e) {
            // A retriever failure becomes null, which the listener receives just as it would a
            // lookup with no info.
            return null;
        } finally {
            // The retriever is released on every path, including after a failure.
            release(retriever);
        }
    }

    @Override
    protected void onPostExecute(TrackInfo trackInfo) {
        listener.onTrackInfoLoaded(trackInfo);
    }
}
