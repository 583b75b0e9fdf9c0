/*
 * Two play modes; the preference stores a constant's name, so renaming one breaks values already
 * saved.
 */
package com.ixlerel.dev483454.app692244;

/**
 * How a remote track is played: streamed from its URL, or downloaded into the cache first. The
 * names are the values of the DEFAULT_PLAY_MODE preference.
 */
public enum StreamSource {
    STREAM, DOWNLOAD
}
