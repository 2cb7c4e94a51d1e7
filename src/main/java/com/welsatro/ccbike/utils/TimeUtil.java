package com.welsatro.ccbike.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Durations are in seconds. Formatters are made per call, since SimpleDateFormat is not thread
 * safe.
 */
public class TimeUtil {

    /**
     * Seconds as "HH:mm:ss", e.g. 125 gives "00:02:05". Hours go past 24; negatives count as 0.
     */
    public static String getFormatHHMMSSBySecond(int seconds) {
        seconds = Math.max(seconds, 0);
        return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }

    public static Date getCurrentDate() {
        return new Date();
    }

    /**
     * Whole seconds from start to end, positive when end is later. 0 if either is null.
     */
    public static int getDatesInterval(Date end, Date start) {
        if (end == null || start == null) {
            return 0;
        }
        return (int) ((end.getTime() - start.getTime()) / 1000L);
    }

    /**
     * Parses the server's "yyyy-MM-dd HH:mm:ss" time. Null for null or unparseable text.
     */
    public static Date string2Date(String text) {
        return parse(text, "yyyy-MM-dd HH:mm:ss");
    }

    public static String date2yyyyMM(Date date) {
        return format(date, "yyyyMM");
    }

    public static String date2MMddHHmm(Date date) {
        return format(date, "MM-dd HH:mm");
    }

    /**
     * Parses "yyyyMMddHHmmss"; null for null or unparseable text.
     */
    public static Date yyyyMMddHHmmss2Date(String text) {
        return parse(text, "yyyyMMddHHmmss");
    }

    private static Date parse(String text, String pattern) {
        if (text == null) {
            return null;
        }
        try {
            return new SimpleDateFormat(pattern, Locale.US).parse(text.trim());
        } catch (ParseException e) {
            return null;
        }
    }

    /** "" for a null date. */
    private static String format(Date date, String pattern) {
        return date == null ? "" : new SimpleDateFormat(pattern, Locale.US).format(date);
    }
}
