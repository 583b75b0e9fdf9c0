/*
 * Tries each pattern in order and returns the first date that strictly parses the whole trimmed
 * text. Times without a zone are read as UTC.
 */
package com.ixlerel.dev483454.app692244;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Parses the dates of feeds and track tags: RFC 822 pubDates (with or without the day name or
 * seconds, zone as name or offset), ISO 8601 dates and a bare year. Null when none fits.
 */
public final class DateParser {

    /**
     * Order matters. "2020-05-01" fails the pattern with 'T', then matches yyyy-MM-dd. "2020"
     * fails every earlier pattern and matches only yyyy.
     */
    private static final String[] FORMATS = {
            "EEE, d MMM yyyy HH:mm:ss zzz", "EEE, d MMM yyyy HH:mm:ss Z", "EEE, d MMM yyyy HH:mm zzz",
            "d MMM yyyy HH:mm:ss zzz", "d MMM yyyy HH:mm:ss Z", "yyyy-MM-dd'T'HH:mm:ssXXX",
            "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd", "yyyy"};

    private DateParser() {
    }

    public static Date parse(String text) {
        if (text == null) {
            return null;
        }
        String s = text.trim();
        for (String format : FORMATS) {
            // A new SimpleDateFormat is made for each attempt, since the class is not thread-safe
            // and this method is static.
            SimpleDateFormat parser = new SimpleDateFormat(format, Locale.US);
            parser.setTimeZone(TimeZone.getTimeZone("UTC"));
            // Strict parsing rejects out-of-range fields such as month 13 instead of rolling them
            // into the next year.
            parser.setLenient(false);
            ParsePosition pos = new ParsePosition(0);
            Date date = parser.parse(s, pos);
            // The index must reach the end of the text; without this check "2020 abc" would pass
            // as the year 2020.
            if (date != null && pos.getIndex() == s.length()) {
                return date;
            }
        }
        return null;
    }
}
