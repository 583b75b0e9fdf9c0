package com.ixlerel.dev483454.app692244;

import android.content.Context;

/**
 * The app's own name.
 */
public class AppHelper {

    public static int getAppLabelId(Context context) {
        return context.getApplicationInfo().labelRes;
    }

    /** The title of the start screen entry at parentIndex; "" when there is none. */
    public static String getParentName(Context context, int parentIndex) {
        String[] titles = context.getResources().getStringArray(R.array.activity_000_titles);
        return parentIndex >= 0 && parentIndex < titles.length ? titles[parentIndex] : "";
    }

    public static String getAppLabel(Context context, int labelId) {
        return labelId != 0 ? context.getString(labelId) : String.valueOf(context.getApplicationInfo().nonLocalizedLabel);
    }
}
