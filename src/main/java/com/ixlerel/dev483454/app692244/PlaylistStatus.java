/*
 * Groups the states of loading, expanding and saving a playlist, each stage with its own running,
 * done, error and (for loading and expanding) cancelled states; renaming a constant makes valueOf
 * fail on names already stored.
 */
package com.ixlerel.dev483454.app692244;

/**
 * Lifecycle of a playlist manager's work. The names are stored in preferences and sent in
 * broadcasts, and read back with valueOf.
 */
public enum PlaylistStatus {
    UNKNOWN, LOADING, FRESH, STALE, NOT_FOUND, ERROR_LOADING, CANCELLED_LOADING,
    EXPANDING, EXPANDED, ERROR_EXPANDING, CANCELLED_EXPANDING, SAVING, SAVED, ERROR_SAVING
}
