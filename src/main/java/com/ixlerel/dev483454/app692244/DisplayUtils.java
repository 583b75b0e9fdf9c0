/*
 * Static helpers: orientation and the shorter screen side for layout, plus colours and resource
 * ids resolved from theme attributes, optionally through a context wrapped in another theme.
 */
package com.ixlerel.dev483454.app692244;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.support.v7.view.ContextThemeWrapper;
import android.util.DisplayMetrics;
import android.util.TypedValue;

/**
 * Screen facts used for layout, and colours and themes read from theme attributes.
 */
public class DisplayUtils {

    public static boolean isLandscape(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /** The screen's width in portrait, i.e. its shorter side, in pixels. */
    public static int getScreenWidth(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Using min gives the same result whichever way the device is held; 1080x1920 and
        // 1920x1080 both give 1080.
        return Math.min(metrics.widthPixels, metrics.heightPixels);
    }

    public static int getAttrColor(Context context, int attr) {
        TypedArray values = context.obtainStyledAttributes(new int[]{attr});
        // Gives 0 when the theme does not set the attribute, which getSubtitleColor treats as
        // missing.
        int color = values.getColor(0, 0);
        // recycle must come after getColor, because the array cannot be read once it has been
        // returned.
        values.recycle();
        return color;
    }

    /** The resource an attribute points to, or 0 when the theme does not set it. */
    public static int getAttrResourceId(Context context, int attr) {
        TypedValue value = new TypedValue();
        // With resolveRefs false the first reference is not followed, so data holds the resource
        // id the attribute names; an attribute holding a literal value such as a colour gives 0.
        return context.getTheme().resolveAttribute(attr, value, false) && value.type == TypedValue.TYPE_REFERENCE ? value.data : 0;
    }

    public static Context getThemedContext(Context context, int themeRes) {
        // Layers themeRes over the context's own theme.
        return new ContextThemeWrapper(context, themeRes);
    }

    /** The title text colour of a (toolbar-)themed context. */
    public static int getTitleColor(Context context) {
        return getAttrColor(context, android.R.attr.textColorPrimary);
    }

    /** The secondary text colour of a themed context, or the fallback when it has none. */
    public static int getSubtitleColor(Context context, int fallback) {
        int color = getAttrColor(context, android.R.attr.textColorSecondary);
        // A secondary colour of transparent black also reads as 0 and so gets the fallback.
        return color != 0 ? color : fallback;
    }
}
