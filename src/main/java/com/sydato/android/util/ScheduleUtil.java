/*
 * Static helpers behind the schedule screens: they filter events by track, decide single-day
 * versus multi-day events, format times and ranges, and persist per-guide view state. They also
 * detect My Schedule time conflicts and manage event reminder alarms. Shared state lives in the
 * static date formatters set up by initialize, in the "SCHEDULE" SharedPreferences keyed by guide
 * id, and in string keys of a screen's argument Bundle such as "track", "tracks" and "filterMode".
 * Adding an event goes setAlarm, then database insert, then reminder alarm, then sync. Removing
 * goes removeSchedule, which hides the row and cancels the alarm with the same request code.
 */
package com.sydato.android.util;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteException;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.crashlytics.android.Crashlytics;
import com.sydato.android.Alert;
import com.sydato.android.MyScheduleItem;
import com.sydato.android.MyScheduleItemDao;
import com.sydato.android.R;
import com.sydato.android.app.activity.ScheduleActivity;
import com.sydato.android.app.activity.guide.details.session.EventRegistration;
import com.sydato.android.app.receiver.EventAlertAlarm;
import com.sydato.android.controller.Now;
import com.sydato.android.controller.sync.MyScheduleItemAsyncEdge;
import com.sydato.android.controller.sync.MyScheduleItemVersionManager;
import com.sydato.android.controller.sync.SystemTimestampProvider;
import com.sydato.android.guide.GuideEvent;
import com.sydato.android.guide.GuideEventDao;
import com.sydato.android.guide.GuideMenuItem;
import com.sydato.android.guide.GuideMenuItemDao;
import com.sydato.android.guide.GuideTrack;
import com.sydato.android.guide.GuideTrackDao;
import com.sydato.android.model.GuideEventCursor;
import com.sydato.android.model.MyScheduleData;
import com.sydato.android.persistence.AlarmUpdater;
import com.sydato.android.persistence.GuidebookDatabase;
import com.sydato.android.persistence.MenuItemsPersistence;
import com.sydato.android.persistence.MyScheduleItemWrapper;
import com.sydato.android.persistence.Persistence;
import com.sydato.android.persistence.SessionState;
import com.sydato.android.persistence.migration.GuideGuideProvider;
import com.sydato.android.persistence.migration.GuideProvider;
import com.sydato.android.persistence.migration.MyScheduleItemCreator;

import de.greenrobot.dao.query.QueryBuilder;
import de.greenrobot.dao.query.WhereCondition;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/**
 * A collection of utility methods for Schedule functionality.
 */
public class ScheduleUtil {
    private static final String TAG = "ScheduleUtil";

    /**
     * Key prefixes are joined with a guide id, so each guide keeps its own flag and date in the
     * shared preferences file, e.g. "lastViewedDate_42".
     */
    private static final String SHOW_MY_SCHEDULE_KEY = "showMySchedule_";
    private static final String LAST_VIEWED_DATE_KEY_PREFIX = "lastViewedDate_";
    private static final String PREFERENCE_NAME = "SCHEDULE";
    /**
     * Stays null until initialize runs, so the deprecated getDateTimeString overload needs
     * initialize to have been called first.
     */
    private static DateFormat FORMAT_TIME;
    /**
     * Starts with the JVM default locale; initialize later swaps it for the locale of the
     * context's configuration.
     */
    private static DateTimeFormatter FORMAT_MONTH_DAY = DateTimeFormat.forPattern("MMM d").withLocale(Locale.getDefault());
    private static DateTimeFormatter FORMAT_MONTH_DAY_YEAR = DateTimeFormat.mediumDate().withLocale(Locale.getDefault());
    private static final String START_DATE = "startDate";

    /**
     * Only the first call builds the time format, because of the null check. Every call
     * re-localizes the two Joda formatters, so calling again after a locale change refreshes month
     * names but not the time format.
     */
    public static void initialize(Context context){
        if (FORMAT_TIME == null){
            FORMAT_TIME = android.text.format.DateFormat.getTimeFormat(context);
        }
        FORMAT_MONTH_DAY = FORMAT_MONTH_DAY.withLocale(context.getResources().getConfiguration().locale);
        FORMAT_MONTH_DAY_YEAR = FORMAT_MONTH_DAY_YEAR.withLocale(context.getResources().getConfiguration().locale);
    }

    /**
     * Add a title parameter to a url
     */
    public static String addTitle(String title, String url) {
        // The title is concatenated as given, without URL encoding.
        String appendTitle = "title=" + title;
        // A url ending in "?" gets the parameter directly, e.g. "page?" becomes "page?title=X";
        // otherwise it is joined with "&", e.g. "page?a=1" becomes "page?a=1&title=X".
        return url.endsWith("?") ? url  + appendTitle : url + "&" + appendTitle;
    }

    /**
     * A null event never matches. An empty filter array matches every event, so "no tracks
     * selected" means "show all".
     */
    public static boolean matchesTracks(GuideEvent event, long[] trackIds) {
        if (event == null){
            return false;
        }
        if (trackIds.length == 0) {
            return true;
        } else {
            return Util.intersects(getTracks(event), trackIds);
        }
    }

    /**
     * Splits the event's pipe-separated track string and skips empty pieces, so "|3|7|" yields [3,
     * 7]. A piece that is not a number is reported to Crashlytics with guide and event ids and
     * then dropped, so one bad id does not hide the event's other tracks.
     */
    private static long[] getTracks(GuideEvent event) {
        List<Long> tracks = new ArrayList<Long>();
        for (String id : event.getTracks().split("\\|")) {
            if (!TextUtils.isEmpty(id)) {
                try {
                    tracks.add(Long.parseLong(id));
                } catch (NumberFormatException e) {
                    CrashlyticsUtil.setKeyGuideId(event.getGuideId().intValue());
                    CrashlyticsUtil.setKeyEventId(event.getId());
                    Crashlytics.logException(e);
                    e.printStackTrace();
                }
            }
        }
        // Copies into a primitive array because Util.intersects takes long[].
        long[] trackArray = new long[tracks.size()];
        for (int i=0; i<tracks.size(); i++) {
            trackArray[i] = tracks.get(i);
        }
        return trackArray;
    }

    /**
     * Subtracting offsetFrom2AM hours before taking the date moves early-morning times back onto
     * the previous day. With an offset of 2, a 01:30 start counts as the day before.
     */
    public static boolean isFirstDay(LocalDate localDate, int offsetFrom2AM, GuideEventCursor localEvent) {
        LocalDate eventDate = localEvent.getLocalStartTime().minusHours(offsetFrom2AM).toLocalDate();
        return localDate.isEqual(eventDate);
    }

    public static boolean isEndDay(LocalDate localDate, int offsetFrom2AM, GuideEventCursor localEvent) {
        // Standard events have no end time, so asking for their end day is rejected with an
        // exception instead of returning false.
        if (localEvent.getLocalEndTime() == null) {
            throw new RuntimeException("isEndDay is undefined for standard events.");
        } else  {
            LocalDate eventDate = localEvent.getLocalEndTime().minusHours(offsetFrom2AM).toLocalDate();
            return localDate.isEqual(eventDate);
        }
    }

    /**
     * Events missing either time are never multi-day. The day count comes from
     * DateUtil.getDaysBetween with the same offset, and any result of one or more counts as
     * multi-day.
     */
    public static boolean isMultiDayEvent(int offsetFrom2AM, GuideEventCursor localEvent) {
        LocalDateTime startTime = localEvent.getLocalStartTime();
        LocalDateTime endTime = localEvent.getLocalEndTime();
        if (startTime == null || endTime == null) {
            return false;
        }
        boolean isSingleDay = DateUtil.getDaysBetween(startTime, endTime, offsetFrom2AM) < 1;
        return !isSingleDay;
    }

    public static boolean isStandardEvent(GuideEvent event, int offsetFrom2AM) {
        return isStandardEvent(event.getLocalStartTime(), event.getLocalEndTime(),
                offsetFrom2AM);
    }

    public static boolean isStandardEvent(GuideEventCursor localEvent, int offsetFrom2AM) {
        return isStandardEvent(localEvent.getLocalStartTime(), localEvent.getLocalEndTime(),
                offsetFrom2AM);
    }

    /**
     * An event without an end time is always standard. Otherwise both ends are shifted back by the
     * offset before comparing dates. Example with offset 2: 22:00 on day D to 01:30 on day D+1
     * becomes 20:00 D to 23:30 D, so it is still standard.
     */
    public static boolean isStandardEvent(LocalDateTime localStartTime,
                                          LocalDateTime localEndTime, int offsetFrom2AM) {
        if (localEndTime == null) {
            return true;
        } else  {
            LocalDate startDate = localStartTime.minusHours(offsetFrom2AM).toLocalDate();
            LocalDate endDate = localEndTime.minusHours(offsetFrom2AM).toLocalDate();
            return startDate.isEqual(endDate);
        }
    }

    /**
     * Returns true for data with no positions. An event starting exactly now counts as past,
     * because only a start strictly after now returns false.
     */
    public static boolean isAllEventsInPast(MyScheduleData data) {
        for (Integer position : data.getPositions()) {
            if (data.getStartDate(position).compareTo(DateTime.now().toDate()) > 0) {
                return false;
            }
        }
        return true;
    }

    @Deprecated
    public static String getRangeString(LocalDateTime startTime, LocalDateTime endTime) {
        // Each end is formatted against the other end's date, so the date appears only when start
        // and end fall on different days; this overload relies on FORMAT_TIME from initialize.
        return getDateTimeString(startTime, endTime.toLocalDate()) + " - " +
                getDateTimeString(endTime, startTime.toLocalDate());
    }

    public static String getRangeString(Context context, LocalDateTime startTime, LocalDateTime endTime) {
        // Same-day ranges print only times, e.g. "10:00 AM - 11:00 AM". When the days differ, both
        // sides carry their own date.
        return getDateTimeString(context, startTime, endTime.toLocalDate()) + " - " +
                getDateTimeString(context, endTime, startTime.toLocalDate());
    }

    public static String getRangeStringWithDate(Context context, LocalDateTime startTime, LocalDateTime endTime) {
        // The start is compared with today instead of the end, so its date is shown unless the
        // event starts today; the end still shows a date only if it falls on another day than the
        // start.
        return getDateTimeString(context, startTime, LocalDate.now()) + " - " +
                getDateTimeString(context, endTime, startTime.toLocalDate());
    }

    /**
     * @param startTime Event start time
     * @param endTime Event end time
     * @return Formatted event date range
     */
    public static String getDateRangeString(Context context, LocalDateTime startTime, LocalDateTime endTime) {
        // Always prints both dates. The year is added to either side only when the two years
        // differ.
        return getDateString(context, startTime, endTime.toLocalDate()) + " - " +
                getDateString(context, endTime, startTime.toLocalDate());
    }
    @Deprecated
    public static String getDateTimeString(LocalDateTime dateTime, LocalDate lastDate) {
        StringBuilder str;
        // The date part is produced only when dateTime falls on a different calendar day than
        // lastDate; otherwise the result is just the time.
        if (needsDateString(dateTime, lastDate)) {
            str = getDateString(dateTime, lastDate);
        } else {
            str = new StringBuilder();
        }
        if (str.length() != 0) {
            str.append(", ");
        }
        str.append(FORMAT_TIME.format(dateTime.toDate()));
        return str.toString();
    }
    /**
     * Builds "date, time" or just "time". The time text comes from DateUtil.formatDateTime with
     * FORMAT_SHOW_TIME.
     */
    public static String getDateTimeString(Context context, LocalDateTime dateTime, LocalDate lastDate) {
        String formattedDate = "";

        if (needsDateString(dateTime, lastDate)) {
            formattedDate = getDateString(context, dateTime, lastDate);
        }

        if (formattedDate.length() != 0) {
            formattedDate += ", ";
        }

        formattedDate += DateUtil.formatDateTime(context, dateTime.toDate(), DateUtils.FORMAT_SHOW_TIME);

        // Capitalizes the word "noon" if the platform time formatting produced it.
        return formattedDate.replace("noon", "Noon");
    }

    public static String getScheduleLocalizedDateTime(Context context, Date date){
        // Joins DateUtil's date text, the localized separator resource, a space and the localized
        // time.
        return DateUtil.getDateString(date) +
                context.getString(R.string.DATE_TIME_SEPARATOR_TEXT) +
                " " + DateUtil.getLocalizedTimeString(context, date);
    }

    /**
     * Only the same-day test uses the shifted time: with offset 2, 01:00 on D+1 against lastDate D
     * counts as the same day and prints just the time. When a date is printed, it is the unshifted
     * date.
     */
    public static String getDateTimeString(Context context, LocalDateTime dateTime, LocalDate lastDate, int offset) {
        String formattedDate = "";

        if (needsDateString(dateTime.minusHours(offset), lastDate)) {
            formattedDate = getDateString(context, dateTime, lastDate);
        }

        if (formattedDate.length() != 0) {
            formattedDate += ", ";
        }

        formattedDate += DateUtil.formatDateTime(context, dateTime.toDate(), DateUtils.FORMAT_SHOW_TIME);

        return formattedDate.replace("noon", "Noon");
    }

    /**
     * Unlike the other overloads, the date is always requested here; getDateString never returns
     * an empty string, so the separator is always added.
     */
    public static String getDateTimeStringWithDate(Context context, LocalDateTime dateTime, LocalDate referenceDate) {
        String formattedDate = getDateString(context, dateTime, referenceDate);

        if (formattedDate.length() != 0) {
            formattedDate += ", ";
        }

        formattedDate += DateUtil.formatDateTime(context, dateTime.toDate(), DateUtils.FORMAT_SHOW_TIME);

        return formattedDate;
    }

    private static boolean needsDateString(LocalDateTime dateTime, LocalDate lastDate) {
        return !dateTime.toLocalDate().isEqual(lastDate);
    }

    public static String getDateString(Context context, LocalDateTime dateTime, LocalDate lastDate) {
        return getDateString(context, dateTime.toLocalDate(), lastDate);
    }

    public static String getDateString(Context context, LocalDate date, LocalDate lastDate) {
        // The year is shown only when it differs from the reference date's year; both branches
        // show an abbreviated weekday and month.
        if (date.getYear() != lastDate.getYear()) {
            return DateUtil.formatDateTime(context, date.toDate(), DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_WEEKDAY | DateUtils.FORMAT_ABBREV_MONTH);
        } else {
            return DateUtil.formatDateTime(context, date.toDate(), DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_NO_YEAR | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_WEEKDAY | DateUtils.FORMAT_ABBREV_MONTH);
        }
    }

    @Deprecated
    public static StringBuilder getDateString(LocalDateTime dateTime, LocalDate lastDate) {
        // Joda counterpart of the Context overload: "MMM d" within the same year, the locale's
        // medium date otherwise.
        if (dateTime.getYear() != lastDate.getYear()) {
            return new StringBuilder(FORMAT_MONTH_DAY_YEAR.print(dateTime));
        } else {
            return new StringBuilder(FORMAT_MONTH_DAY.print(dateTime));
        }
    }

    // Intent extras
    public static boolean hasStartDate(Activity activity) {
        return activity.getIntent().hasExtra(START_DATE);
    }
    /**
     * The extra is expected to hold an ISO date string as produced by LocalDate.toString.
     */
    public static LocalDate getStartDate(Activity activity) {
        return LocalDate.parse(activity.getIntent().getStringExtra(START_DATE));
    }
    public static void clearStartDate(Activity activity) {
        activity.getIntent().removeExtra(START_DATE);
    }

    private static String getLastViewedDateKey(int guideId) {
        return LAST_VIEWED_DATE_KEY_PREFIX + guideId;
    }

    public static boolean hasLastViewedDate(Context context, int guideId) {
        return context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE).contains(getLastViewedDateKey(guideId));
    }

    /**
     * Returns null when nothing was saved for the guide; the value is the ISO string written by
     * setLastViewedDate.
     */
    public static LocalDate getLastViewedDate(Context context, int guideId) {
        String dateString = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE).getString(getLastViewedDateKey(guideId), null);
        if (dateString != null) {
            return LocalDate.parse(dateString);
        } else {
            return null;
        }
    }

    public static void setLastViewedDate(Context context, LocalDate lastViewedDate, int guideId) {
        String dateString = lastViewedDate.toString();
        // commit writes synchronously, so a following read in the same process sees the new date.
        context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE).edit().putString(getLastViewedDateKey(guideId), dateString).commit();
    }

    private static String getMyScheduleVisibilityKey(int guideId) {
        return SHOW_MY_SCHEDULE_KEY + guideId;
    }

    public static boolean shouldShowMySchedule(Context context, int guideId) {
        // Defaults to false for a guide that never stored the flag.
        return context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE).getBoolean(getMyScheduleVisibilityKey(guideId), false);
    }

    public static void setShowMySchedule(Context context, boolean showMySchedule, int guideId) {
        context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE).edit().putBoolean(getMyScheduleVisibilityKey(guideId), showMySchedule).commit();
    }

    /**
     * The "original_saved" marker makes this a one-time snapshot: later calls keep the first
     * values, even if "track", "tracks" or "filterMode" changed in between.
     */
    public static void saveOriginalArguments(Bundle arguments) {
        if (!arguments.getBoolean("original_saved", false)) {
            arguments.putString("original_track", arguments.getString("track"));
            arguments.putString("original_tracks", arguments.getString("tracks"));
            arguments.putString("original_filterMode", arguments.getString("filterMode"));
            arguments.putBoolean("original_saved", true);
        }
    }

    /**
     * Restores only the track keys; filterMode keeps its current value.
     */
    public static void restoreTracksToOriginal(Bundle arguments) {
        arguments.putString("track", arguments.getString("original_track"));
        arguments.putString("tracks", arguments.getString("original_tracks"));
    }

    public static boolean isAttending(Bundle arguments) {
        if (arguments == null) {
            return false;
        }
        // "has_alert" in filterMode is the marker for showing only events the user attends; a
        // missing Bundle means not attending.
        return "has_alert".equals(arguments.getString("filterMode"));
    }

    public static void setIsAttending(Bundle arguments, boolean isAttending) {
        // Turning it off stores an empty string rather than removing the key.
        arguments.putString("filterMode", isAttending ? "has_alert" : "");
    }

    /**
     * Different from enableScheduleFilter as this tells whether we should show the MySchedule.
     */
    public static boolean enableMyScheduleToggle(Bundle arguments) {
        // An explicit argument wins: any value except the exact string "false" enables the toggle.
        if (arguments != null && arguments.containsKey("enableMyScheduleToggle")) {
            return !"false".equals(arguments.getString("enableMyScheduleToggle"));
        }

        // Falls back to the menu items of the current guide, and only when the persistence exists
        // and GlobalsUtil.GUIDE_ID is positive. Otherwise the toggle is disabled.
        MenuItemsPersistence menuItemSet = Persistence.MENU_ITEMS_PERSISTENCE != null && GlobalsUtil.GUIDE_ID > 0 ? Persistence.MENU_ITEMS_PERSISTENCE.get(GlobalsUtil.GUIDE_ID) : null;

        if (menuItemSet != null) {
            List<GuideMenuItem> menuItems = menuItemSet.getCurrentItems();
            return shouldEnableScheduleToggle(menuItemSet.getCurrentItem(), menuItems);
        }

        return false;
    }

    /**
     * The toggle appears only when a counterpart menu item exists. A Schedule or Schedule Track
     * screen needs a "My Schedule" item, and a My Schedule screen needs a "Schedule" item. A null
     * current item or an empty list gives false.
     */
    public static boolean shouldEnableScheduleToggle(GuideMenuItem currentItem, List<GuideMenuItem> menuItems) {
        if (currentItem != null && menuItems != null && !menuItems.isEmpty()) {
            for (GuideMenuItem menuItem : menuItems) {
                if (("Schedule".equals(currentItem.getPurpose()) || "Schedule Track".equals(currentItem.getPurpose())) &&
                        "My Schedule".equals(menuItem.getPurpose())) {
                    return true;
                }
                if ("My Schedule".equals(currentItem.getPurpose()) &&
                        "Schedule".equals(menuItem.getPurpose())) {
                    return true;
                }
            }
        }
        return false;
    }

    private static final String PURPOSE_SCHEDULE = "Schedule";
    private static final String PURPOSE_SCHEDULE_TRACK = "Schedule Track";

    public static boolean isScheduleAvailable(Context context) {
        // True if either purpose has at least one menu item. Each check calls
        // GuideUtil.getMenuItemsWithPurpose twice, once for the null test and once for the size.
        return (GuideUtil.getMenuItemsWithPurpose(context, PURPOSE_SCHEDULE) != null
                && GuideUtil.getMenuItemsWithPurpose(context, PURPOSE_SCHEDULE).size() > 0)
                || (GuideUtil.getMenuItemsWithPurpose(context, PURPOSE_SCHEDULE_TRACK) != null
                && GuideUtil.getMenuItemsWithPurpose(context, PURPOSE_SCHEDULE_TRACK).size() > 0);
    }

    /**
     * Lists the visible (not hidden) My Schedule rows of the guide in GlobalsUtil.GUIDE_ID.
     * Returns null rather than an empty list when no DAO is available.
     */
    public static List<MyScheduleItem> loadMyScheduleItems(Context context) {
        MyScheduleItemDao dao = new GuidebookDatabase(context).newAppSession().getMyScheduleItemDao();

        QueryBuilder<MyScheduleItem> queryBuilder = null;

        if (dao != null) {
            queryBuilder = dao.queryBuilder();
        }

        return queryBuilder != null ? queryBuilder
                .where(
                        queryBuilder.and(
                                MyScheduleItemDao.Properties.GuideId.eq(GlobalsUtil.GUIDE_ID),
                                MyScheduleItemDao.Properties.Hidden.eq(false)
                        )
                ).list() : null;
    }

    public static boolean enableScheduleFilter(Context context, Bundle arguments, Guide guide) {
        // An explicit argument wins, and only the exact string "true" enables the filter.
        if (arguments.containsKey("enableScheduleFilter")) {
            return "true".equals(arguments.getString("enableScheduleFilter"));
        } else {
            boolean hasTracks = guide.getDatabase(context).getSession().getGuideTrackDao().count() > 0;

            boolean isAttending = "has_alert".equals(arguments.getString("filterMode"));

            int numTracks = 0;

            if (!isAttending) {
                // Counts the saved original tracks, so the answer depends on saveOriginalArguments
                // having run. Without it the count is 0, and the filter is enabled whenever the
                // guide has tracks.
                numTracks = getOriginalTrackArray(arguments).size();

            }

            // The filter needs tracks in the guide database, no attending mode, and a screen not
            // fixed to one track. Example: original_track "5" with no original_tracks gives a
            // count of 1, so the filter stays off.
            return hasTracks && ((numTracks != 1) && !isAttending);
        }
    }

    /**
     * The title always shows, whatever getTitle chooses.
     */
    public static void setTitle(ScheduleActivity activity) {
        ActionBar actionBar = activity.getSupportActionBar();

        String title = getTitle(activity);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setTitle(title);
    }

    /**
     * Picks the title in order: explicit "title" extra, then the matching menu item, then the
     * generic schedule string resource when both are empty.
     */
    private static String getTitle(ScheduleActivity activity) {
        String title;
        Bundle arguments = activity.getIntent().getExtras();
        if (arguments != null && arguments.containsKey("title")) {
            //use title of triggering menu item, i.e. "My Agenda", "Conference Agenda", etc
            title = arguments.getString("title");
        } else {
            title = getTitleFromMenuItem(activity);
        }
        if (TextUtils.isEmpty(title)) {
            title = activity.getString(R.string.GUIDE_OPTIONS_SCHEDULE_TITLE);
        }
        return title;
    }

    private static String getTitleFromMenuItem(ScheduleActivity activity) {
        String title = null;
        GuideMenuItemDao guideMenuItemDao = activity.getGuide().getDatabase(activity).getSession().getGuideMenuItemDao();
        List<GuideMenuItem> scheduleMenuItems = guideMenuItemDao.loadAll();

        Bundle arguments = activity.getIntent().getExtras();

        // For a track screen, looks for a Schedule Track menu item whose url contains
        // "track=<id>". The loop has no break, so the last matching item wins.
        if (arguments != null && arguments.containsKey("track") && !TextUtils.isEmpty(arguments.getString("track"))) {
            // use the track menu item name
            String track = arguments.getString("track");
            String trackParameter = "track=" + track;
            for (GuideMenuItem menuItem : scheduleMenuItems) {
                if (PURPOSE_SCHEDULE_TRACK.equals(menuItem.getPurpose())
                        && menuItem.getUrl().contains(trackParameter)) {
                    title = menuItem.getName();
                }
            }
        }
        // With no track match, falls back to a Schedule menu item; again the last one in load
        // order wins.
        if (title == null) {
            // use the schedule menu item name
            for (GuideMenuItem menuItem : scheduleMenuItems) {
                if (PURPOSE_SCHEDULE.equals(menuItem.getPurpose())) {
                    title = menuItem.getName();
                }
            }
        }
        return title;
    }
    /**
     * The position will be the one pointing to the date at-or-before-now.
     */
    public static int getNowPosition(Collection<LocalDate> dates, DateTimeZone timeZone) {
        // An empty collection is treated as "before the event", the same as a time before the
        // first day.
        if (dates.isEmpty()) {
            throw new Now.BeforeEventException();
        }

        DateTime now = DateTime.now();
        return getCurrentPosition(dates, timeZone, now);
    }


    /**
     * True only when now falls before the end of one of the dates and not before the first date's
     * start. Empty or null collections give false, and both out-of-range exceptions are swallowed.
     */
    public static boolean isEventHappening(Collection<LocalDate> dates, DateTimeZone timeZone) {
        boolean returnValue = false;
        if (dates != null && !dates.isEmpty()) {
            try {
                getCurrentPosition(dates, timeZone, DateTime.now());
                returnValue = true;
            } catch (Now.BeforeEventException | Now.AfterEventException e) {
                // Expected, returnValue stays false
            }
        }

        return returnValue;
    }

    /**
     * Walks the dates in the collection's order, which is expected to be ascending. Only the first
     * date can raise BeforeEventException. The result is the index of the first date whose day has
     * not yet ended in timeZone. Example with days D0, D1, D2 and now at midday of D1: D0 has
     * ended, so the index is 1. If every day has ended, AfterEventException is thrown.
     */
    private static int getCurrentPosition(Collection<LocalDate> dates, DateTimeZone timeZone, DateTime date) {
        int position = 0;
        for (LocalDate localEventDate : dates) {
            if (position == 0 && isBeforeStartOfDay(date, localEventDate, timeZone)) {
                throw new Now.BeforeEventException();
            }
            if (isBeforeEndOfDay(date, localEventDate, timeZone)) {
                return position;
            }
            ++position;
        }

        throw new Now.AfterEventException();
    }

    /**
     * The given time is before the end of the event date.
     */
    private static boolean isBeforeEndOfDay(DateTime dateTime, LocalDate localEventDate, DateTimeZone timeZone) {
        // The end of a day is taken as the start of the next day in the event's zone, so the test
        // is strict: exactly midnight already belongs to the next date.
        return dateTime.isBefore(localEventDate.plusDays(1).toDateTimeAtStartOfDay(timeZone));
    }

    /**
     * The current date is before the event date.
     */
    private static boolean isBeforeStartOfDay(DateTime dateTime, LocalDate localEventDate, DateTimeZone timeZone) {
        return dateTime.isBefore(localEventDate.toDateTimeAtStartOfDay(timeZone));
    }

    /**
     * Merges the single "track" value with the "tracks" list, so duplicates are kept. A null
     * Bundle gives an immutable empty list; otherwise the list is mutable.
     */
    public static List<Long> getTrackArray(Bundle arguments) {
        if (arguments == null) {
            return Collections.emptyList();
        }
        String trackString = arguments.getString("track");
        String tracksString = arguments.getString("tracks");
        List<Long> trackArray = getTrackArray(trackString);
        trackArray.addAll(getTrackArray(tracksString));
        return trackArray;
    }

    /**
     * Same merge over the snapshot keys written by saveOriginalArguments.
     */
    public static List<Long> getOriginalTrackArray(Bundle arguments) {
        if (arguments == null) {
            return Collections.emptyList();
        }
        String trackString = arguments.getString("original_track");
        String tracksString = arguments.getString("original_tracks");
        List<Long> trackArray = getTrackArray(trackString);
        trackArray.addAll(getTrackArray(tracksString));
        return trackArray;
    }

    /**
     * Primitive form of getTrackArray for matchesTracks and similar callers.
     */
    public static long[] getTracks(Bundle arguments) {
        List<Long> ids = getTrackArray(arguments);
        long[] trackArray = new long[ids.size()];
        for (int i=0; i<trackArray.length; i++) {
            trackArray[i] = ids.get(i);
        }
        return trackArray;
    }

    public static List<Integer> getTrackColors(GuideEventCursor localEvent, GuideTrackDao guideTrackDao) {
        List<GuideTrack> tracks = getTracks(localEvent, guideTrackDao);
        return getTrackColors(tracks);
    }

    /**
     * Loads the GuideTrack rows whose ids appear in the event's track string. An OutOfMemoryError
     * or SQLiteException during the query yields an empty list, so callers show no track colors
     * instead of failing.
     */
    public static List<GuideTrack> getTracks(GuideEventCursor event,
                                              GuideTrackDao guideTrackDao) {
        List<Long> trackArray = getTrackArray(event.getTracks());
        List<GuideTrack> tracks;
        try {
            tracks = guideTrackDao.queryBuilder().where(GuideTrackDao.Properties.Id.in(trackArray)).list();
        } catch (OutOfMemoryError error) {
            tracks = new ArrayList<GuideTrack>();
        } catch (SQLiteException ex) {
            tracks = new ArrayList<GuideTrack>();
        }
        return tracks;
    }

    /**
     * Like getTracks but keeps only tracks with a non-null, non-empty hex value; unlike getTracks
     * it does not catch query errors.
     */
    public static List<GuideTrack> getColoredTracks(GuideEvent event, GuideTrackDao dao) {
        List<Long> trackArray = getTrackArray(event.getTracks());
        QueryBuilder<GuideTrack> qb = dao.queryBuilder();
        return dao.queryBuilder().where(
                qb.and(
                        GuideTrackDao.Properties.Id.in(trackArray),
                        GuideTrackDao.Properties.HexValue.isNotNull(), //not null
                        GuideTrackDao.Properties.HexValue.notEq("") //not empty
                )
        ).list();
    }

    /**
     * Tracks whose color is missing or unparsable are skipped, so the result can be shorter than
     * the input.
     */
    public static List<Integer> getTrackColors(List<GuideTrack> tracks) {
        List<Integer> trackColors = new ArrayList<Integer>();
        for (GuideTrack guideTrack : tracks) {
            addTrackColors(guideTrack, trackColors);
        }
        return trackColors;
    }

    /**
     * Accepts comma- or pipe-separated ids. A null input gives an empty mutable list, and empty or
     * non-numeric pieces are silently dropped, e.g. "4,x,,9" gives [4, 9].
     */
    private static List<Long> getTrackArray(String track) {
        if (track == null) {
            return new ArrayList<Long>();
        }
        String[] split = track.split(getDelimiter(track, ",", "\\|"));
        List<Long> trackArray = new ArrayList<Long>();
        for (String trackID : split) {
            try {
                if (!TextUtils.isEmpty(trackID)) {
                    trackArray.add(Long.parseLong(trackID));
                }
            } catch (NumberFormatException ex) {

            }
        }
        return trackArray;
    }

    /**
     * Tries the delimiters in the order given and returns the first that appears. With ("," ,
     * "\\|"): "12,34" picks ",", "5|6" picks "\\|", and "7" falls through to the pipe default. The
     * delimiters are inserted into a regex, so they must already be escaped.
     */
    private static String getDelimiter(String string, String ... delimiters) {
        for (String delimiter : delimiters) {
            if (string.matches(String.format(".*%s.*", delimiter))) {
                return delimiter;
            }
        }
        return "\\|";
    }

    private static void addTrackColors(GuideTrack guideTrack, List<Integer> trackColors) {
        Integer color = getColor(guideTrack);
        if (color != null) {
            trackColors.add(color);
        }
    }

    /**
     * Color.parseColor accepts forms such as "#RRGGBB" and "#AARRGGBB"; anything it rejects gives
     * null instead of an exception.
     */
    public static Integer getColor(GuideTrack guideTrack) {
        Integer color = null;
        String trackHexValue = guideTrack.getHexValue();
        if (!TextUtils.isEmpty(trackHexValue)) {
            try {
                color = Color.parseColor(trackHexValue);
            } catch (IllegalArgumentException ex) {
                //invalid color; just skip
            }
        }
        return color;
    }

    /**
     * Returns null for a missing or hidden row. The stored prior is in milliseconds and is
     * converted to minutes, e.g. 900000 ms becomes 15. When noneMeansNone is true, a zero prior
     * gives null instead of the "None" text.
     */
    public static String getAlarmText(long id, MyScheduleItemDao listDao, Context context, boolean noneMeansNone, boolean shortened) {
        String alarmText = null;
        MyScheduleItem item = listDao.load(id);
        if (item != null && !item.getHidden()) {
            long prior = TimeUnit.MILLISECONDS.toMinutes(item.getPrior());
            if (!noneMeansNone || prior != 0) {
                if (shortened) {
                    alarmText = getAlarmTextShortened((int) prior, context);
                } else {
                    alarmText = getAlarmText((int) prior, context);
                }
            }
        }
        return alarmText;
    }

    /**
     * prior is in minutes and is shown in the largest unit that fits, with integer division
     * dropping the remainder. Example: 90 gives "1 hour", 2880 gives "2 days" and 20160 gives "2
     * weeks".
     */
    public static String getAlarmText(int prior, Context context) {
        String alarmText;
        if (prior == 0) {
            alarmText = context.getString(R.string.NONE);
        } else if (prior < 60) {
            alarmText = context.getResources().getQuantityString(R.plurals.TIME_MINUTES, prior, prior);
        } else if (prior < 1440) {
            int hours = prior / 60;
            alarmText = context.getResources().getQuantityString(R.plurals.TIME_HOURS, hours, hours);
        } else if (prior < 10080) {
            int days = prior / 1440;
            alarmText = context.getResources().getQuantityString(R.plurals.TIME_DAYS, days, days);
        } else {
            int weeks = prior / 10080;
            alarmText = context.getResources().getQuantityString(R.plurals.TIME_WEEKS, weeks, weeks);
        }
        return alarmText;
    }

    /**
     * Uses the same thresholds as getAlarmText, with abbreviated strings for minutes, hours and
     * weeks, but the plural days text for the day range.
     */
    public static String getAlarmTextShortened(int prior, Context context) {
        String alarmText;
        if (prior == 0) {
            alarmText = context.getString(R.string.NONE);
        } else if (prior < 60) {
            alarmText = context.getString(R.string.TIME_MINUTES_ABBREVIATION, prior);
        } else if (prior < 1440) {
            alarmText = context.getString(R.string.TIME_HOURS_ABBREVIATION, prior / 60);
        }  else if (prior < 10080) {
            int days = prior / 1440;
            alarmText = context.getResources().getQuantityString(R.plurals.TIME_DAYS, days, days);
        } else {
            alarmText = context.getString(R.string.TIME_WEEKS_ABBREVIATION, prior / 10080);
        }
        return alarmText;
    }

    public static List<GuideEvent> getMyScheduleConflict(Context context, GuideEvent event, com.sydato.android.guide.Guide guide){
        // Resolves the downloaded Guide that has this guide's id through GuideSet and delegates to
        // the overload below.
        return getMyScheduleConflict(context, event, GuideSet.get().getDownloadedWithId((int)(long)guide.getId()));
    }

    /**
     * Returns the visible My Schedule events of the guide whose intervals overlap the given event,
     * sorted by rank. The My Schedule row id serves as the event id for loading.
     */
    public static List<GuideEvent> getMyScheduleConflict(Context context, GuideEvent event, Guide guide) {
        MyScheduleItemDao myScheduleListDao = new GuidebookDatabase(context).newAppSession().getMyScheduleItemDao();
        QueryBuilder<MyScheduleItem> queryBuilder = myScheduleListDao.queryBuilder();
        List<MyScheduleItem> myScheduleList = queryBuilder.where(
                queryBuilder.and(
                        MyScheduleItemDao.Properties.GuideId.eq(guide.getGuideId()),
                        MyScheduleItemDao.Properties.Hidden.eq(false)
                )
        ).list();
        // setDates applies the guide's time zone; getInterval is read after it, so both the event
        // and each candidate must be dated before hasTimeConflict.
        event.setDates(guide.getSummary().dateTimeZone);
        GuideEventDao guideEventDao = guide.getDatabase(context).getSession().getGuideEventDao();
        List<GuideEvent> conflictList = new ArrayList<GuideEvent>();
        for (MyScheduleItem listItem : myScheduleList){
            GuideEvent check = guideEventDao.load(listItem.getId());
            // All-day events are skipped and never reported as conflicts.
            if (check != null && !check.getAllDay()) {
                check.setDates(guide.getSummary().dateTimeZone);
                if (hasTimeConflict(event, check)) conflictList.add(check);
            }
        }
        ScheduleUtil.sortGuideEventList(conflictList);
        return conflictList;
    }

    /**
     * Runs the single-event conflict check for every position in data and merges the results. The
     * tracked id set keeps an event that conflicts with several items from appearing more than
     * once.
     */
    public static List<GuideEvent> getMyScheduleConflict(Context context, MyScheduleData data, Guide guide){
        List<GuideEvent> conflictList = new ArrayList<GuideEvent>();
        GuideEventDao guideEventDao = guide.getDatabase(context).getSession().getGuideEventDao();
        Set<Long> tracked = new HashSet<Long>();
        for (int position : data.getPositions()){
            GuideEvent event = guideEventDao.load(data.getEventId(position));
            event.setDates(guide.getSummary().dateTimeZone);
            List<GuideEvent> events = getMyScheduleConflict(context, event, guide);
            for (GuideEvent e : events){
                if (!tracked.contains(e.getId())){
                    tracked.add(e.getId());
                    conflictList.add(e);
                }
            }
        }
        ScheduleUtil.sortGuideEventList(conflictList);
        return conflictList;
    }

    public static void sortGuideEventList(List<GuideEvent> guideEventList){
        Collections.sort(guideEventList, guideEventComparator);
    }
    /**
     * Orders events by ascending rank; shared by both conflict lookups.
     */
    public static Comparator<GuideEvent> guideEventComparator = new Comparator<GuideEvent>() {
        @Override
        public int compare(GuideEvent lhs, GuideEvent rhs) {
            return lhs.getRank().compareTo(rhs.getRank());
        }
    };

    /**
     * Intervals are compared in milliseconds as half-open ranges. The first test catches the
     * second event starting inside the first: 10:00–11:00 against 10:30–12:00 conflicts. When the
     * second event has no end time string, only that test applies.
     */
    public static boolean hasTimeConflict(GuideEvent event, GuideEvent compare){
        long startOne = event.getInterval().getStartMillis();
        long endOne = event.getInterval().getEndMillis();
        long startTwo = compare.getInterval().getStartMillis();
        long endTwo =  compare.getInterval().getEndMillis();
        if ((startOne <= startTwo && startTwo < endOne)){
            return true;
        } else {
            if (TextUtils.isEmpty(compare.getLocalEndTimeString())){
                return false;
            }
            // These tests catch the second event ending inside the first, or the first starting
            // inside the second. Example: 10:00–11:00 against 09:00–10:30 conflicts through the
            // end check.
            if (startOne < endTwo && endTwo <= endOne) return true;
            if (startTwo <= startOne && startOne < endTwo) return true;
            if (endTwo <= endOne && endOne <= endTwo) return true;
        }
        return false;
    }

    /**
     * The order matters: a versioned row is built, the session is registered, the row is stored,
     * and only a stored row gets an alarm. Sync runs last, so it sees the new row.
     */
    public static void setAlarm(int prior, GuideEvent event, GuideProvider guideProvider, Context context) {

        // Insert alert row into db
        MyScheduleItemDao myScheduleListDao = new GuidebookDatabase(context).newAppSession().getMyScheduleItemDao();
        // The version comes from MyScheduleItemVersionManager and is stamped on the new row for
        // syncing.
        long nextVersion = getNextVersion(context);
        MyScheduleItemCreator myScheduleItemCreator = new MyScheduleItemCreator(prior, event, guideProvider,
                new SystemTimestampProvider(), nextVersion);
        MyScheduleItem listItem = myScheduleItemCreator.toMyScheduleItem();

        EventRegistration eventRegistration = new EventRegistration();

        eventRegistration.registerSession(context, listItem, event);

        // insertOrReplace keys on the row id, so adding the same event again replaces its row
        // instead of duplicating it.
        long insertedIndex = (Long) myScheduleListDao.insertOrReplace(listItem);

        if (insertedIndex != -1 && event != null) {
            // Create alarm
            createEventAlertAlarm(context, prior, event, guideProvider.getProductIdentifier(), guideProvider.getGuideId());
        }

        // Sync changes up
        syncUp(context);

    }

    /**
     * Converts a stored Alert into a reminder. An empty event id becomes -1, which
     * createEventAlarm rejects, and a non-numeric id returns early without scheduling.
     */
    public static void createEventAlertAlarm(Context activity, Alert alert, TimeZone tz, int guideDbIdentifier) {
        Date date = DateUtil.iso8601WithT_ToDate(alert.getEventLocalStartString(), tz);
        int eventDbId;
        try {
            eventDbId = TextUtils.isEmpty(alert.getEventIdString()) ? -1 : Integer.valueOf(alert.getEventIdString());
        } catch (NumberFormatException e) {
            return;
        }

        createEventAlarm(activity, eventDbId, alert.getEventTitle(), alert.getProductIdentifier(), date, alert.getAlertTime(), guideDbIdentifier);
    }

    public static void createEventAlertAlarm(Context context, int prior, GuideEvent event, String productIdentifier, int guideDbIdentifier){
        // The event's start is read from its interval, so the event must already be dated with its
        // time zone.
        createEventAlarm(context, event.getId().intValue(), event.getName(), productIdentifier, event.getInterval().getStart().toDate(), prior, guideDbIdentifier);
    }

    public static void createEventAlarm(Context context, int eventDbId, String eventTitle, String productIdentifier,
                                        java.util.Date eventDate, int prior, Integer guideDbIdentifier) {
        // Captured once, so the "has not started" test uses a single instant.
        DateTime dateTime = DateTime.now();
        // Skips the alarm when any id is zero or less, the event has no date or has already
        // started, the title or product is empty, or prior is zero or less.
        if (prior > 0 && guideDbIdentifier > 0 && eventDbId > 0 &&
                (eventDate != null && dateTime.toDate().compareTo(eventDate)<=0) && !TextUtils.isEmpty(eventTitle) &&
                !TextUtils.isEmpty(productIdentifier)) {
            // Create intent to be called on alarm

            Intent intent = new Intent(context, EventAlertAlarm.class);

            intent.putExtra("eventTitle", eventTitle);
            intent.putExtra("productIdentifier", productIdentifier);
            intent.putExtra("eventDbId", eventDbId);
            intent.putExtra("guideId", guideDbIdentifier);

            // Add event id as string as notificationIds
            intent.putExtra("id", String.valueOf(eventDbId));
            // The event id is the request code and FLAG_UPDATE_CURRENT is set, so scheduling the
            // same event again updates the existing PendingIntent with the new extras instead of
            // adding a second one.
            PendingIntent sender = PendingIntent.getBroadcast(context, eventDbId, intent, PendingIntent.FLAG_UPDATE_CURRENT);

            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

            // prior is in minutes before the event start. Example: a 14:00 start with prior 15
            // fires at 13:45.
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(eventDate);

            // Set alarm at time before meeting
            if (prior != 60) {
                calendar.add(Calendar.MINUTE, -prior);
            } else {
                // Subtracting one hour gives the same instant as subtracting 60 minutes.
                calendar.add(Calendar.HOUR_OF_DAY, -1);
            }

            // RTC_WAKEUP uses wall-clock time and wakes the device when the alarm fires.
            am.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), sender);
        }
    }

    /**
     * Registration changes are applied and saved first; then the wrapper marks the row hidden, so
     * the row stays for syncing and stops counting as added. Last, the reminder alarm is
     * cancelled.
     */
    public static void removeSchedule(Context context, GuideEvent event, String productIdentifier) {
        // Mark schedule list item as hidden
        MyScheduleItemDao myScheduleListDao = new GuidebookDatabase(context).newAppSession().getMyScheduleItemDao();
        MyScheduleItem listItem = myScheduleListDao.load(event.getId());

        EventRegistration eventRegistration = new EventRegistration();

        eventRegistration.unregisterSession(context, listItem, event);

        myScheduleListDao.updateInTx(listItem);
        new MyScheduleItemWrapper(context, listItem).setHidden(true);

        // Cancel alarm
        cancelEventAlertAlarm(context, event.getId(), event.getName(), productIdentifier);
    }

    /**
     * PendingIntent matching ignores extras, so the same receiver class and the event id as
     * request code find the alarm made by createEventAlarm. The shown notification is removed too,
     * and any exception is only printed.
     */
    public static void cancelEventAlertAlarm(Context context, long eventId, String eventTitle, String productIdentifier){
        try {
            // Cancel intent to be called on alarm
            Intent intent = new Intent(context, EventAlertAlarm.class);
            intent.putExtra("eventTitle", eventTitle);
            intent.putExtra("productIdentifier", productIdentifier);
            intent.putExtra("id", eventId);
            PendingIntent sender = PendingIntent.getBroadcast(context, (int) eventId, intent, 0);

            EventAlertAlarm.removeEventNotificationAtBar(context, (int) eventId);

            //Cancel alarm
            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            am.cancel(sender);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Cancels the alarm of an Alert, using the alert id as request code.
     */
    public static void cancelOldEventAlertAlarm(Context context, Alert alert){
        try {
            // Cancel intent to be called on alarm
            Intent intent = new Intent(context, EventAlertAlarm.class);
            intent.putExtra("eventTitle", alert.getEventTitle());

            // Uses the alert's own id as the request code, which reaches alarms that were keyed by
            // alert id.
            PendingIntent sender = PendingIntent.getBroadcast(context, alert.getId().intValue(), intent, 0);

            EventAlertAlarm.removeEventNotificationAtBar(context, alert.getId().intValue());

            //Cancel alarm
            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            am.cancel(sender);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Returns the list of event ids for the active for my Schedule (not hidden)
     */
    public static Set<Long> getMyScheduleItemEventIds(MyScheduleItemDao listDao, int guideIdentifier) {
        List<MyScheduleItem> beforeList = listDao.queryBuilder()
                .where(listDao.queryBuilder().and(
                        MyScheduleItemDao.Properties.GuideId.eq(guideIdentifier),
                        MyScheduleItemDao.Properties.Hidden.eq(false)
                )).list();
        //list of event ids
        Set<Long> ids = new HashSet<Long>();
        for (MyScheduleItem item : beforeList) {
            ids.add(item.getId());
        }
        return ids;
    }

    public static boolean isReminderInFuture(GuideEvent event, DateTimeZone timezone, long alarmOffsetMillis) {
        // This changes the event's dates as a side effect before its interval start is read.
        event.setDates(timezone); // need to apply timezone
        long eventStart = event.getInterval().getStartMillis();
        // The reminder time is the start minus the offset in milliseconds. Example: an event an
        // hour away with a 30-minute offset is still in the future; with a two-hour offset it is
        // not.
        return eventStart - alarmOffsetMillis > System.currentTimeMillis();
    }

    /**
     * Clear MyScheduleItem DB
     */
    public static void clearMyScheduleItemSyncDb(Context context) {
        // Deletes every My Schedule row of every guide, hidden or not.
        new GuidebookDatabase(context).newAppSession().getMyScheduleItemDao().deleteAll();
    }

    /**
     * Gets the next My Schedule item version.
     */
    public static long getNextVersion(Context context) {
        return new MyScheduleItemVersionManager().getNextVersion(context);
    }

    /**
     * Returns true if the event is currently added to the user's
     * My Schedule.
     */
    public static boolean isAddedToMySchedule(Context context, long eventId) {
        // An event counts as added only when its row exists and is not hidden, so rows hidden by
        // removeSchedule count as not added.
        MyScheduleItemWrapper item = new MyScheduleItemWrapper(context, eventId);
        return item.exists() && !item.getHidden();
    }

    public static void syncUp(Context context) {
        // Sync runs only for a logged-in user; otherwise local changes stay in the database.
        SessionState state = SessionState.getInstance(context);
        if (state.isUserLoggedIn()) {
            // The application context is passed, so the shared sync instance does not hold on to a
            // short-lived Activity.
            MyScheduleItemAsyncEdge asyncEdge = MyScheduleItemAsyncEdge.getInstance(context.getApplicationContext());
            asyncEdge.syncUp();
        }
    }

    public static void syncDown(Context context) {
        SessionState state = SessionState.getInstance(context);
        if (state.isUserLoggedIn()) {
            MyScheduleItemAsyncEdge asyncEdge = MyScheduleItemAsyncEdge.getInstance(context.getApplicationContext());
            asyncEdge.syncDown();
        }
    }

    /**
     * Covers every guide in GuideSet, each through its own AlarmUpdater.
     */
    public static void cancelAllAlarms(Context context) {
        for (Guide guide : GuideSet.get()) {
            new AlarmUpdater(context, new GuideGuideProvider(guide)).cancelAll();
        }
    }

    /**
     * Runs AlarmUpdater.update for each guide in GuideSet, in the set's order.
     */
    public static void updateAllAlarms(Context context) {
        for (Guide guide : GuideSet.get()) {
            new AlarmUpdater(context, new GuideGuideProvider(guide)).update();
        }
    }

    public static void clearEventConnectionDb(Context context) {
        // Removes every event connection row from the app database.
        new GuidebookDatabase(context).newAppSession().getEventConnectionDao().deleteAll();
    }

}
