/*
 * Holds one day in a fixed time zone and keeps a text view showing it. As the view's click
 * listener, it opens a date picker on the held day, or on today when none is held, and stores the
 * chosen day.
 */
package com.sydato.android.util;

import android.app.DatePickerDialog;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormatter;

/**
 * A day in a time zone, shown in a text view; a click picks another.
 */
public class DateHelper implements View.OnClickListener {

    private final TextView textView;
    private final DateTimeZone zone;
    private final DateTimeFormatter formatter;
    private DateTime date;

    public DateHelper(TextView textView, DateTimeZone zone, DateTimeFormatter formatter) {
        this.textView = textView;
        this.zone = zone;
        // The formatter prints in the helper's zone, so the text matches the stored day whatever
        // the device's zone.
        this.formatter = formatter.withZone(zone);
    }

    /**
     * The start of the day, in the helper's zone.
     */
    public DateTime getDate() {
        return date;
    }

    public void setDate(DateTime date) {
        // Converting to the zone before taking the start of day makes an instant give the day it
        // falls on in that zone.
        this.date = date.toDateTime(zone).withTimeAtStartOfDay();
        textView.setText(formatter.print(this.date));
    }

    @Override
    public void onClick(View view) {
        DateTime shown = date != null ? date : DateTime.now(zone);
        new DatePickerDialog(view.getContext(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker picker, int year, int month, int day) {
                // The picker counts months from 0 and Joda from 1, hence month + 1 here and
                // getMonthOfYear() - 1 when opening the picker.
                setDate(new DateTime(year, month + 1, day, 0, 0, zone));
            }
        }, shown.getYear(), shown.getMonthOfYear() - 1, shown.getDayOfMonth()).show();
    }
}
