package com.ixlerel.dev483454.app692244;

import android.content.Context;

/**
 * The app's own name.
 */
public class AppHelper {

    public static int getAppLabelId(Context context) {
        return context.getApplicationInfo().labelRes;
    }

    public static String getAppLabel(Context context, int labelId) {
        return labelId != 0 ? context.getString(labelId) : String.valueOf(context.getApplicationInfo().nonLocalizedLabel);
    }
}
