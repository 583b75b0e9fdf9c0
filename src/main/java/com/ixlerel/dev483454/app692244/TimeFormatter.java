/*
 * Static formatting for playback times and for download sizes and progress. Times are computed in
 * whole seconds; sizes go through Android's short file size formatter, which uses the context's
 * locale.
 */
package com.ixlerel.dev483454.app692244;

import android.content.Context;
import android.text.format.Formatter;

import java.util.Locale;

/**
 * Milliseconds as "m:ss", or "h:mm:ss" from one hour on; download sizes as short byte counts.
 */
public class TimeFormatter {
    public static String format(int millis) {
        // Negative input counts as zero and fractions of a second are dropped, so 3,725,999 ms
        // becomes 3725 s.
        int seconds = Math.max(millis, 0) / 1000;
        // For 3725 s, the hours are 3725/3600 = 1 and the minutes are 3725/60 = 62, then 62%60 =
        // 2. The seconds are 3725%60 = 5, so the result is 1:02:05; 125 s gives 2:05.
        int hours = seconds / 3600;
        int minutes = seconds / 60 % 60;
        seconds %= 60;
        // Locale.US keeps ASCII digits whatever the device locale.
        return hours > 0 ? String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds)
                : String.format(Locale.US, "%d:%02d", minutes, seconds);
    }

    public static String formatSeconds(int seconds) {
        // Valid up to 2,147,483 s, beyond which seconds * 1000 exceeds the int range.
        return format(seconds * 1000);
    }

    /** The format string takes the done and total sizes, e.g. "Downloading %1$s of %2$s". */
    public static String formatProgress(Context context, long done, long total, String format) {
        return String.format(format, Formatter.formatShortFileSize(context, done), Formatter.formatShortFileSize(context, total));
    }

    public static String formatSize(Context context, long bytes, String format) {
        return String.format(format, Formatter.formatShortFileSize(context, bytes));
    }

    /** Byte counts in kilobytes, so that a ProgressBar's int holds them. */
    public static int toProgressUnits(long bytes) {
        // Integer division drops the remainder, so 1536 bytes gives 1 and 1023 gives 0.
        return (int) (bytes / 1024);
    }
}
