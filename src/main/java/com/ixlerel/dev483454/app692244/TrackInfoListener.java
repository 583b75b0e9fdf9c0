/*
 * A single-method callback; implementations must treat a null argument as tags that could not be
 * read.
 */
package com.ixlerel.dev483454.app692244;

/**
 * Receives a file's tags on the main thread; null when they could not be read.
 */
public interface TrackInfoListener {
    void onTrackInfoLoaded(TrackInfo trackInfo);
}
