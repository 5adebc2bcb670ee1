/*
 * A list row that shows one Session's name and time range, and opens the admin edit screen for
 * that session when tapped. onFinishInflate finds the two text views, reads the Guide from the
 * hosting Activity's intent and registers the click handler; bindObject then fills the row. The
 * guide's time zone decides how start and end are shown, so while no guide is found, rows are not
 * filled and taps do nothing.
 */
package com.sydato.android.admin.sessions.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sydato.android.R;
import com.sydato.android.admin.sessions.activity.AdminEditSessionActivity;
import com.sydato.android.admin.sessions.util.Session;
import com.sydato.android.model.GuideParams;
import com.sydato.android.ui.recyclerview.Bindable;
import com.sydato.android.util.Guide;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class SessionListItemView extends LinearLayout implements View.OnClickListener, Bindable<Session> {

    /**
     * Time only, e.g. 9:05 in the morning prints as "9:05AM"; used when start and end fall on the
     * same day.
     */
    private final DateTimeFormatter timeFormatter = DateTimeFormat.forPattern("h':'mmaa");
    /**
     * Adds the abbreviated month and the day before the time; used when the range crosses into a
     * later day.
     */
    private final DateTimeFormatter dateTimeFormatter = DateTimeFormat.forPattern("MMM' 'd' 'h':'mmaa");

    private Session session;
    private Guide guide;

    private TextView title;
    private TextView subtitle;

    public SessionListItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        this.title = (TextView) findViewById(R.id.title);
        this.subtitle = (TextView) findViewById(R.id.subtitle);

        extractIntentExtras();

        this.setOnClickListener(this);
    }

    @Override
    public void bindObject(Session data) {
        this.session = data;
        // If either is null the row's text is left as it was.
        if (this.session != null && this.guide != null) {
            this.title.setText(this.session.getName().getWithDefaultLocale());
            // Start and end strings are parsed as ISO instants and moved into the guide's time
            // zone, so the day comparison below uses the guide's local calendar.
            DateTime startDateTime = DateTime.parse(this.session.getStartTime()).toDateTime(this.guide.getSummary().dateTimeZone);
            DateTime endDateTime = DateTime.parse(this.session.getEndTime()).toDateTime(this.guide.getSummary().dateTimeZone);
            if (this.session.isAllDay()) {
                this.subtitle.setText(R.string.ALL_DAY);
            } else if (endDateTime.withTimeAtStartOfDay().isAfter(startDateTime.withTimeAtStartOfDay())) {
                this.subtitle.setText(String.format("%s - %s", dateTimeFormatter.print(startDateTime), dateTimeFormatter.print(endDateTime)));
            } else {
                this.subtitle.setText(String.format("%s - %s", timeFormatter.print(startDateTime), timeFormatter.print(endDateTime)));
            }
        }
    }

    @Override
    public void onClick(View view) {
        if (this.session != null && this.guide != null) {
            // Passes the guide id and the bound session so the edit screen can work on this
            // session.
            AdminEditSessionActivity.start(getContext(), this.guide.getGuideId(), this.session);
        }
    }

    private void extractIntentExtras() {
        // Same intent reading as in ScheduleRecyclerView; a failure is logged and guide stays
        // null.
        if (((Activity)getContext()).getIntent() != null) {
            Bundle bundle = ((Activity)getContext()).getIntent().getExtras();
            if (bundle != null) {
                try {
                    GuideParams params = new GuideParams(bundle);
                    this.guide = params.getGuide();
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
