/*
 * Parses the hub's timestamp strings into Date objects and formats dates as text relative to the
 * current time.
 */
package com.pelnenix.util.date;

import android.text.format.DateUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateUtility {

    // The hub's timestamps, such as "2026-12-17T09:30:00Z", in UTC.
    public static Date stringToDate(String value) {
        if (value == null) {
            return null;
        }
        // A new formatter is made on each call because SimpleDateFormat holds mutable state and is
        // not thread-safe.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        // The quoted 'Z' is matched only as a literal, so this line is what makes the parsed time
        // UTC.
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            return format.parse(value);
        } catch (ParseException e) {
            return null;
        }
    }

    // For example "5 minutes ago"; a null date gives "".
    public static String getElapsedTimeInSmartFormat(Date date) {
        if (date == null) {
            return "";
        }
        return DateUtils.getRelativeTimeSpanString(date.getTime(), System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS).toString();
    }
}
