package com.ixlerel.dev483454.app692244;

import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;

/** Screen facts used for layout. */
public class DisplayUtils {

    public static boolean isLandscape(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /** The screen's width in portrait, i.e. its shorter side, in pixels. */
    public static int getScreenWidth(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return Math.min(metrics.widthPixels, metrics.heightPixels);
    }
}
