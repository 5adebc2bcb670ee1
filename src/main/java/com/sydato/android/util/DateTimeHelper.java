/*
 * Holds a date and time in a fixed time zone and shows it in a text view. As a click listener, it
 * opens a date picker and then a time picker, both seeded with the held time or with now. Two
 * helpers can be linked with requireTimeAfter. Setting either one makes the later one re-apply its
 * own time, and the later one's setter pushes any time not after the earlier one to an hour past
 * it.
 */
package com.sydato.android.util;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormatter;

/**
 * A time in a time zone, shown in a text view; a click picks a day and then a time. A helper tied
 * to an earlier one stays after it: an hour after it when it would not.
 */
public class DateTimeHelper implements View.OnClickListener {

    private final TextView textView;
    private final DateTimeZone zone;
    private final DateTimeFormatter formatter;
    private DateTime dateTime;
    private DateTimeHelper earlier;
    private DateTimeHelper later;

    public DateTimeHelper(TextView textView, DateTimeZone zone, DateTimeFormatter formatter) {
        this.textView = textView;
        this.zone = zone;
        this.formatter = formatter.withZone(zone);
    }

    public DateTime getDateTime() {
        return dateTime;
    }

    public void setDateTime(DateTime dateTime) {
        this.dateTime = dateTime.toDateTime(zone);
        // With an earlier time of 10:00, setting 09:30 or 10:00 gives 11:00, while 10:01 is kept.
        // A null earlier time applies no limit.
        if (earlier != null && earlier.dateTime != null && !this.dateTime.isAfter(earlier.dateTime)) {
            this.dateTime = earlier.dateTime.plusHours(1);
        }
        textView.setText(formatter.print(this.dateTime));
        // The later helper re-sets its own value, so moving this time to or past it pushes it
        // forward. This repeats down a chain of linked helpers.
        if (later != null && later.dateTime != null) {
            later.setDateTime(later.dateTime);
        }
    }

    public void requireTimeAfter(DateTimeHelper earlier) {
        this.earlier = earlier;
        // The link goes both ways, since each side's setter reads the other.
        earlier.later = this;
    }

    /**
     * The next top of the hour, the given number of hours ahead.
     */
    public void setTimeTopOfHour(int hoursAhead) {
        // At 14:20 with 1 hour ahead this gives 15:00; with 0 it gives 14:00, the start of the
        // current hour.
        setDateTime(DateTime.now(zone).withMinuteOfHour(0).withSecondOfMinute(0).withMillisOfSecond(0).plusHours(hoursAhead));
    }

    @Override
    public void onClick(final View view) {
        final DateTime shown = dateTime != null ? dateTime : DateTime.now(zone);
        new DatePickerDialog(view.getContext(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker picker, final int year, final int month, final int day) {
                // The chosen day is kept in final parameters so the time callback can combine it
                // with the time. The time picker opens in 12-hour style.
                new TimePickerDialog(view.getContext(), new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker picker, int hour, int minute) {
                        setDateTime(new DateTime(year, month + 1, day, hour, minute, zone));
                    }
                }, shown.getHourOfDay(), shown.getMinuteOfHour(), false).show();
            }
        }, shown.getYear(), shown.getMonthOfYear() - 1, shown.getDayOfMonth()).show();
    }
}
