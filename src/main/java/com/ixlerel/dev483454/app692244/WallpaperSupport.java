/*
 * Answers through WallpaperManager on the application instance, so callers need no context of
 * their own.
 */
package com.ixlerel.dev483454.app692244;

import android.app.WallpaperManager;
import android.os.Build;

/** Whether this device lets apps set the wallpaper. */
public class WallpaperSupport {

    public static boolean isDisabled() {
        // isSetWallpaperAllowed needs API 24, so earlier devices are always reported as not
        // disabled.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return false;
        }
        WallpaperManager manager = WallpaperManager.getInstance(AndromoApplication.getInstance());
        return !manager.isWallpaperSupported() || !manager.isSetWallpaperAllowed();
    }
}
