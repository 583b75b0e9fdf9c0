/*
 * Decides how a wallpaper gets set: the set-as chooser is never preferred, and the system
 * wallpaper picker is used as a fallback when one exists, opened through a chooser titled from
 * resources.
 */
package com.ixlerel.dev483454.app692244;

import android.app.Activity;
import android.content.Intent;

/** Device differences in how a wallpaper is set. */
public class DeviceHelper {

    /** Only devices before Gingerbread stream the wallpaper directly; none of them prefers the chooser. */
    public static boolean prefersSetAsChooser() {
        return false;
    }

    /** True when the device has a wallpaper picker to fall back on. */
    public static boolean hasWallpaperFallback() {
        // resolveActivity gives null when no installed activity handles ACTION_SET_WALLPAPER.
        return new Intent(Intent.ACTION_SET_WALLPAPER)
                .resolveActivity(AndromoApplication.getInstance().getPackageManager()) != null;
    }

    public static void showWallpaperFallback(Activity activity) {
        activity.startActivity(Intent.createChooser(new Intent(Intent.ACTION_SET_WALLPAPER),
                activity.getString(R.string.set_as_chooser_title)));
    }
}
