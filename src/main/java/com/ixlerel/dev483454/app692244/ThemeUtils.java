/*
 * Static helpers for reading the current theme. One resolves an attribute to a resource id; the
 * other pair reads a style's primary text colour. Each TypedArray from obtainStyle must go to
 * getTextColor exactly once, because it is recycled there.
 */
package com.ixlerel.dev483454.app692244;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.TypedValue;

/** Reads values from the current theme and from styles it references. */
public final class ThemeUtils {

    private ThemeUtils() {
    }

    /** The resource id a theme attribute points to, or 0 when the theme does not set it. */
    public static int getAttributeResourceId(Context context, int attr) {
        TypedValue value = new TypedValue();
        // The true argument follows references, so an attribute that points to another attribute
        // resolves to the final resource.
        if (context.getTheme().resolveAttribute(attr, value, true)) {
            // resourceId is 0 when the attribute holds a literal value, such as an inline colour,
            // rather than a resource.
            return value.resourceId;
        }
        return 0;
    }

    /** The style's text colours; {@link #getTextColor} reads and recycles it. */
    public static TypedArray obtainStyle(Context context, int styleRes) {
        return context.obtainStyledAttributes(styleRes, new int[] {android.R.attr.textColorPrimary});
    }

    public static int getTextColor(TypedArray style) {
        // Index 0 is textColorPrimary, the only attribute requested; the colour falls back to
        // white when the style doesn't set it.
        int color = style.getColor(0, Color.WHITE);
        style.recycle();
        return color;
    }
}
