/*
 * Static lookups of the app's id, its label and the start-screen titles, read from the package
 * name, the application info and string-array resources.
 */
package com.ixlerel.dev483454.app692244;

import android.content.Context;

/**
 * The app's own id and name.
 */
public class AppHelper {

    /** The app's numeric id, the number the package name ends with ("...app692244" gives 692244); -1 if none. */
    public static int getAppId(Context context) {
        String name = context.getPackageName();
        // Only the last dot-separated part counts, with its non-digits stripped. A last part with
        // no digit gives -1, and more digits than an int holds make parseInt throw
        // NumberFormatException.
        String digits = name.substring(name.lastIndexOf('.') + 1).replaceAll("\\D", "");
        return digits.isEmpty() ? -1 : Integer.parseInt(digits);
    }

    public static int getAppLabelId(Context context) {
        return context.getApplicationInfo().labelRes;
    }

    /** The title of the start screen entry at parentIndex; "" when there is none. */
    public static String getParentName(Context context, int parentIndex) {
        String[] titles = context.getResources().getStringArray(R.array.activity_000_titles);
        return parentIndex >= 0 && parentIndex < titles.length ? titles[parentIndex] : "";
    }

    public static String getAppLabel(Context context, int labelId) {
        // labelRes is 0 when the manifest gives the label as plain text; that text is then read
        // from nonLocalizedLabel.
        return labelId != 0 ? context.getString(labelId) : String.valueOf(context.getApplicationInfo().nonLocalizedLabel);
    }
}
