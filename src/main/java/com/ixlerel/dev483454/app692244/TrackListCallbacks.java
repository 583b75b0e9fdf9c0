/*
 * Both nested interfaces declare no methods and serve only as types a screen implements to mark
 * its roles.
 */
package com.ixlerel.dev483454.app692244;

/**
 * Roles of a screen that shows a playlist: it owns the list the adapter shows, and it acts on
 * the list's rows.
 */
public class TrackListCallbacks {
    public interface PlaylistChangeListener {
    }

    public interface PlaylistItemListener {
    }
}
