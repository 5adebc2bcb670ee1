/*
 * Turns the current position of a guide event cursor into one ScheduleRowData for a schedule list.
 * The constructor fixes the viewed day, hour offset and time zone, and builds three provider
 * factories from them once, so each row only picks a provider for its event and asks it for
 * header, start-time and description text. Other row fields come from DAO queries for attendee
 * connections and event locations and from ScheduleUtil helpers. fromEventCursor is the single
 * public entry point and reads every field from the cursor's current row, so the cursor must stay
 * on that row for the whole call.
 */
package com.sydato.android.model;

import android.content.Context;
import android.database.sqlite.SQLiteException;
import android.text.TextUtils;

import com.crashlytics.android.Crashlytics;
import com.sydato.android.EventConnectionDao;
import com.sydato.android.MyScheduleItemDao;
import com.sydato.android.R;
import com.sydato.android.app.activity.guide.details.session.EventLimitedData;
import com.sydato.android.app.activity.guide.details.session.LimitedEvent;
import com.sydato.android.guide.GuideEventLocation;
import com.sydato.android.guide.GuideEventLocationDao;
import com.sydato.android.guide.GuideLocation;
import com.sydato.android.guide.GuideTrackDao;
import com.sydato.android.util.CrashlyticsUtil;
import com.sydato.android.util.DateUtil;
import com.sydato.android.util.ScheduleUtil;

import de.greenrobot.dao.query.WhereCondition;

import java.util.List;

import org.joda.time.DateTimeZone;
import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;

public class ScheduleRowDataFactory {
    /**
     * Day whose schedule is shown; passed to every provider and to the end-day check in getAllDay.
     */
    public final LocalDate currentDate;
    public final DateTimeZone timeZone;

    /**
     * Shared by the three provider factories and the multi-day checks, so header, time and all-day
     * values use the same day boundary.
     */
    private final int hourOffset;
    private final HeaderProvider.Factory headerProviderFactory;
    private final StartTimeStringProvider.Factory startTimeProviderFactory;
    private final DescriptionProvider.Factory descriptionProviderFactory;
    private final Context context;
    private final GuideTrackDao trackDao;
    private final EventConnectionDao eventConnectionDao;
    private final GuideEventLocationDao eventLocationDao;

    public ScheduleRowDataFactory(LocalDate currentDate, int hourOffset, DateTimeZone timeZone, Context context,
                                  GuideTrackDao trackDao, EventConnectionDao eventConnectionDao,
                                  GuideEventLocationDao eventLocationDao) {
        this.currentDate = currentDate;
        this.hourOffset = hourOffset;
        // All three factories get the same date, offset and context, so their providers agree on
        // which day an event belongs to.
        this.headerProviderFactory = new HeaderProvider.Factory(currentDate, hourOffset, context);
        this.startTimeProviderFactory = new StartTimeStringProvider.Factory(currentDate, hourOffset, context);
        this.descriptionProviderFactory = new DescriptionProvider.Factory(currentDate, hourOffset, context);
        this.timeZone = timeZone;
        this.context = context;
        this.trackDao = trackDao;
        this.eventConnectionDao = eventConnectionDao;
        this.eventLocationDao = eventLocationDao;
    }

    /**
     * The factory picks a provider that suits this event, and that provider builds the section
     * header from the event's local start and end times relative to the viewed day and time zone.
     */
    private Header getHeader(GuideEventCursor eventCursor) {
        final HeaderProvider provider = headerProviderFactory.get(eventCursor);
        final LocalDateTime localStartTime = eventCursor.getLocalStartTime();
        final LocalDateTime localEndTime = eventCursor.getLocalEndTime();
        return provider.get(localStartTime, localEndTime, currentDate, timeZone);
    }

    private String getStartTimeText(GuideEventCursor eventCursor) {
        final StartTimeStringProvider provider = startTimeProviderFactory.get(eventCursor);
        final LocalDateTime localStartTime = eventCursor.getLocalStartTime();
        final LocalDateTime localEndTime = eventCursor.getLocalEndTime();
        return provider.get(localStartTime, localEndTime, currentDate, timeZone);
    }

    /**
     * Built the same way as the header and start text; getAllDay also calls it and compares the
     * result with the all-day string.
     */
    private String getDescriptionText(GuideEventCursor eventCursor) {
        final DescriptionProvider provider = descriptionProviderFactory.get(eventCursor);
        final LocalDateTime localStartTime = eventCursor.getLocalStartTime();
        final LocalDateTime localEndTime = eventCursor.getLocalEndTime();
        return provider.get(localStartTime, localEndTime, currentDate, timeZone);
    }

    /**
     * Looks the event up by its id in the given DAO; the two flags are passed unchanged to
     * ScheduleUtil.getAlarmText.
     */
    private String getAlarmText(GuideEventCursor eventCursor, MyScheduleItemDao myScheduleItemDao) {
        final long guidebookEventId = eventCursor.getId();

        return ScheduleUtil.getAlarmText(guidebookEventId, myScheduleItemDao, context, false, true);
    }

    private List<Integer> getTrackColors(GuideEventCursor eventCursor) {
        return ScheduleUtil.getTrackColors(eventCursor, trackDao);
    }

    /**
     * Counts connection rows whose EventId matches this event; a count of 0 gives an empty string
     * rather than "0", so 3 connections show "3" and none show nothing.
     */
    private String getConnectedAttendeesCount(GuideEventCursor eventCursor) {
        final Long id = eventCursor.getId();
        final WhereCondition where = EventConnectionDao.Properties.EventId.eq(id);

        final long count = eventConnectionDao.queryBuilder().where(where).count();

        final String result;

        if (count > 0) {
            result = String.valueOf(count);
        } else {
            result = "";
        }

        return result;
    }

    private EventLimitedData getEventLimitedData(GuideEventCursor eventCursor) {
        EventLimitedData eventLimitedData;

        try {
            eventLimitedData = new EventLimitedData(eventCursor);

        } catch (IllegalStateException e) {
            CrashlyticsUtil.sendDatabaseDebugReportForEvent(trackDao.getDatabase(), e, eventCursor.getGuideId(),
                    eventCursor.getId());

            // Fallback data when the event's limited-capacity fields can't be read
            eventLimitedData = new EventLimitedData(new LimitedEvent() {
                @Override
                public Integer getMaxCapacity() {
                    return -1;
                }

                @Override
                public Integer getRegisteredAttendees() {
                    return -1;
                }

                @Override
                public Boolean getWaitlist() {
                    return null;
                }

                @Override
                public Boolean getRequireLogin() {
                    return null;
                }

                @Override
                public LocalDateTime getLocalRegistrationStartTime() {
                    return null;
                }
            });
        }

        return eventLimitedData;
    }

    private boolean getIsAdded(GuideEventCursor eventCursor) {
        return ScheduleUtil.isAddedToMySchedule(context, eventCursor.getId());
    }

    /**
     * Because && binds tighter than ||, this is (description equals the all-day string) OR
     * (multi-day event AND the viewed day is not its end day). For example, a three-day event
     * viewed on its first day is all-day, but on its last day it is only all-day if its
     * description text says so.
     */
    private boolean getAllDay(GuideEventCursor eventCursor) {
        final String descriptionText = getDescriptionText(eventCursor);
        return !TextUtils.isEmpty(descriptionText)
                        && descriptionText.equals(context.getString(R.string.ALL_DAY_EVENT))
                        || ScheduleUtil.isMultiDayEvent(hourOffset, eventCursor)
                        && !ScheduleUtil.isEndDay(currentDate, hourOffset, eventCursor);
    }

    private boolean getAllowAdd(GuideEventCursor eventCursor) {
        return eventCursor.getAddToSchedule();
    }

    /**
     * Gives "" when the cursor is null, has no locations text, has no DAO, the query throws
     * SQLiteException (logged), no location rows exist, or the single row has no location. Two or
     * more rows give the multiple-locations string, and exactly one gives that location's name.
     */
    private String getLocationText(GuideEventCursor eventCursor) {
        final String locationText;

        if (eventCursor == null || TextUtils.isEmpty(eventCursor.getLocations())) {
            locationText = "";

        } else {
            final GuideEventLocationDao daoOrNull = eventLocationDao;
            final List<GuideEventLocation> list;

            if (daoOrNull != null) {
                final Long id = eventCursor.getId();

                try {
                    list = daoOrNull.queryBuilder()
                            .where(GuideEventLocationDao.Properties.EventId.eq(id)).list();

                } catch (SQLiteException e) {
                    Crashlytics.logException(e);
                    return "";
                }
            } else {
                list = null;
            }

            if (list != null && !list.isEmpty()) {
                if (list.size() > 1) {
                    locationText = context.getString(R.string.MULTIPLE_LOCATIONS);

                } else {
                    final GuideEventLocation galsGuideEventLocation = list.get(0);
                    final GuideLocation galsLocation = galsGuideEventLocation != null? galsGuideEventLocation.getLocation(): null;

                    if (galsLocation != null) {
                        locationText = galsLocation.getName();

                    } else {
                        locationText = "";
                    }
                }
            } else {
                locationText = "";
            }
        }

        return locationText;
    }

    /**
     * In the multi-day list view, time texts come straight from the start and end times, the end
     * falling back to the description when the end is null, and the header is the formatted start
     * date with the day of month as its id. Otherwise the providers supply both texts and the
     * header. getHeader runs either way, and the multi-day branch needs a non-null start time
     * because it calls toDate on it.
     */
    public ScheduleRowData fromEventCursor(GuideEventCursor eventCursor,
                                           MyScheduleItemDao myScheduleItemDao,
                                           boolean isMultiDayListView) {
        final Header header = getHeader(eventCursor);

        return new ScheduleRowData(
                eventCursor.getId(),
                eventCursor.getName(),
                isMultiDayListView
                        ? DateUtil.getLocalizedTimeString(
                        context,
                        eventCursor.getLocalStartTime().toDate())
                        : getStartTimeText(eventCursor),
                isMultiDayListView
                        && eventCursor.getLocalEndTime() != null
                        ? DateUtil.getLocalizedTimeString(
                        context,
                        eventCursor.getLocalEndTime().toDate())
                        : getDescriptionText(eventCursor),
                getAlarmText(eventCursor, myScheduleItemDao),
                getTrackColors(eventCursor),
                isMultiDayListView
                        ? DateUtil.formatDate(
                        context,
                        eventCursor.getLocalStartTime().toLocalDate().toDate(),
                        22)
                        : header.text,
                isMultiDayListView
                        ? eventCursor.getLocalStartTime().toDate().getDate()
                        : header.id,
                getConnectedAttendeesCount(eventCursor),
                getEventLimitedData(eventCursor),
                getIsAdded(eventCursor),
                getAllDay(eventCursor),
                getAllowAdd(eventCursor),
                getLocationText(eventCursor));
    }
}
