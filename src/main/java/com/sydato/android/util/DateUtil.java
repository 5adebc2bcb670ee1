package com.sydato.android.util;

import android.content.Context;
import android.text.format.DateUtils;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.Days;
import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;
import org.joda.time.format.ISODateTimeFormat;

import java.text.DateFormat;
import java.util.Date;
import java.util.TimeZone;

public class DateUtil {

    /**
     * Whole days from start to end, where a day begins offsetHours after midnight.
     */
    public static int getDaysBetween(LocalDateTime start, LocalDateTime end, int offsetHours) {
        // Shifting both back makes an early hour count as the day before: with offset 4, 02:00 on
        // the 6th belongs to the 5th.
        LocalDate startDay = start.minusHours(offsetHours).toLocalDate();
        LocalDate endDay = end.minusHours(offsetHours).toLocalDate();
        // Negative when end falls on an earlier day.
        return Days.daysBetween(startDay, endDay).getDays();
    }

    public static String formatDateTime(Context context, Date date, int flags) {
        return DateUtils.formatDateTime(context, date.getTime(), flags);
    }

    public static String formatDate(Context context, Date date, int flags) {
        // The flags alone decide whether a time is shown.
        return formatDateTime(context, date, flags);
    }

    public static String getDateString(Date date) {
        // In the device's locale and default time zone.
        return DateFormat.getDateInstance(DateFormat.MEDIUM).format(date);
    }

    /**
     * The time of day in the device's 12 or 24 hour style.
     */
    public static String getLocalizedTimeString(Context context, Date date) {
        return android.text.format.DateFormat.getTimeFormat(context).format(date);
    }

    /**
     * A wall-clock time such as "2016-02-05T09:30:00", read in the given time zone.
     */
    public static Date iso8601WithT_ToDate(String localTime, TimeZone timeZone) {
        // Joda throws for a wall-clock time that falls in a daylight-saving gap in that zone.
        return LocalDateTime.parse(localTime).toDateTime(DateTimeZone.forTimeZone(timeZone)).toDate();
    }

    public static boolean isToday(Date date) {
        // Today in the device's time zone; a null date is never today.
        return date != null && DateUtils.isToday(date.getTime());
    }

    public static boolean isInNextHour(Date date) {
        long now = System.currentTimeMillis();
        // From now up to, but not including, an hour ahead; past times are excluded.
        return date != null && date.getTime() >= now && date.getTime() < now + DateUtils.HOUR_IN_MILLIS;
    }

    /**
     * How long ago the date was, such as "5 minutes ago"; empty for no date.
     */
    public static CharSequence getRelativeTimeSpanString(Context context, Date date) {
        if (date == null) {
            return "";
        }
        // Minutes are the smallest unit shown.
        return DateUtils.getRelativeTimeSpanString(date.getTime(), System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS);
    }

    /**
     * A session's local start time, such as "2016-02-05T09:30:00", as a moment on this device.
     */
    public static Date getLocalizedDate(Context context, String localTime) {
        // A space is accepted in place of the T. The time is read in the device's default zone,
        // not the event's, and null gives null.
        return localTime != null ? LocalDateTime.parse(localTime.replace(' ', 'T')).toDate() : null;
    }

    /**
     * A server timestamp such as "2016-02-05T01:45:19.577912Z"; null if it can't be read.
     */
    public static Date parseIsoTimestamp(String timestamp) {
        try {
            // The offset written in the string is kept. Only malformed text is caught.
            return DateTime.parse(timestamp).toDate();
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    public static String dateToIso8601String(Date date) {
        // Always in UTC with milliseconds, ending in Z, such as "2016-02-05T01:45:19.577Z".
        return new DateTime(date, DateTimeZone.UTC).toString(ISODateTimeFormat.dateTime());
    }

    /**
     * The form the builder's API takes times in, such as "2016-02-05T09:30:00Z".
     */
    public static String dateTimeToBuilderTimeString(DateTime dateTime) {
        // Keeps the DateTime's own offset, so only a UTC time ends in Z.
        return dateTime.toString(ISODateTimeFormat.dateTimeNoMillis());
    }
}
