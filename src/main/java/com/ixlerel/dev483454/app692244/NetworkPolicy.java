/*
 * Answers from live device state whether the network is connected and whether shared storage is
 * mounted, read-only or writable. It combines these answers into the checks used before
 * downloading, deleting or checking cached audio. Every check queries the system at call time, and
 * no result is stored between calls.
 */
package com.ixlerel.dev483454.app692244;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

/**
 * When the audio cache may use the network and the storage. Reads the device state through the
 * application, so callers need no Context.
 */
public class NetworkPolicy {

    private static ConnectivityManager connectivity() {
        // Goes through the application singleton, so this works only after the application
        // instance exists.
        return (ConnectivityManager) AndromoApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /** A network connection is up. */
    public static boolean isNetworkAvailable() {
        ConnectivityManager cm = connectivity();
        // A missing ConnectivityManager and no active network both count as offline.
        NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
        return info != null && info.isConnected();
    }

    /** The shared external storage is mounted and writable. */
    public static boolean isExternalStorageAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /** The cache service may start downloads and deletes: the network is up. */
    public static boolean isAllowed() {
        return isNetworkAvailable();
    }

    /** Cached files may be checked against the storage: it is at least readable. */
    public static boolean isUpdateAllowed() {
        String state = Environment.getExternalStorageState();
        // Read-only storage is enough here, because checking cached files reads the storage but
        // does not write to it.
        return Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
    }

    /** A queued download may be resumed: the network is up and the storage is writable. */
    public static boolean isDownloadAllowed() {
        return isNetworkAvailable() && isExternalStorageAvailable();
    }

    /** Downloads may start on their own: as for isDownloadAllowed, on an unmetered network. */
    public static boolean isAutoDownloadAllowed() {
        ConnectivityManager cm = connectivity();
        // A null manager makes this false, so no download starts on its own when metering cannot
        // be checked.
        return isDownloadAllowed() && cm != null && !cm.isActiveNetworkMetered();
    }
}
