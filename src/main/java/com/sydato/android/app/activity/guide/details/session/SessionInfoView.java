/*
 * Fills the session details block after inflation. It shows the time as a range, or as a date with
 * an all-day label; the HTML description, hidden when empty; and the first coloured track. Tapping
 * the track opens TracksDialog for the session. The view must be inflated in a
 * SessionDetailsContext.
 */
package com.sydato.android.app.activity.guide.details.session;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sydato.android.R;
import com.sydato.android.guide.GuideEvent;
import com.sydato.android.guide.GuideTrack;
import com.sydato.android.persistence.Persistence;
import com.sydato.android.util.ScheduleUtil;

import org.joda.time.LocalDate;

import java.util.List;

/**
 * The session's time, its description and its first track; a tap on the track lists all the
 * session's tracks.
 */
public class SessionInfoView extends LinearLayout implements TrackView.Listener {
    /**
     * Stays null only in the layout editor; every other path sets it in the constructor.
     */
    private SessionDetailsContext mContext;

    public SessionInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!isInEditMode()) {
            // The cast requires inflation through a SessionDetailsContext; any other context
            // throws ClassCastException here.
            mContext = (SessionDetailsContext) context;
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // In edit mode there is no session, so the children keep their layout defaults.
        if (mContext == null) {
            return;
        }
        GuideEvent session = mContext.session;
        TextView time = (TextView) findViewById(R.id.eventDetailsTime);
        // A session flagged all-day, or one with no end time, shows only its start date plus the
        // all-day label; a null flag counts as not all-day.
        if (Boolean.TRUE.equals(session.getAllDay()) || session.getLocalEndTime() == null) {
            time.setText(ScheduleUtil.getDateString(mContext, session.getLocalStartTime(), LocalDate.now())
                    + ", " + mContext.getString(R.string.ALL_DAY_EVENT));
        } else {
            time.setText(ScheduleUtil.getRangeStringWithDate(mContext, session.getLocalStartTime(), session.getLocalEndTime()));
        }

        TextView description = (TextView) findViewById(R.id.eventDetailsDescription);
        // Html.fromHtml renders the description's markup; an empty description is cleared and its
        // view removed from layout with GONE.
        description.setText(TextUtils.isEmpty(session.getDescription()) ? "" : Html.fromHtml(session.getDescription()));
        description.setVisibility(TextUtils.isEmpty(session.getDescription()) ? GONE : VISIBLE);

        TrackView track = (TrackView) findViewById(R.id.eventDetailsTrack);
        // Only tracks that ScheduleUtil.getColoredTracks returns are considered, and just the
        // first is shown; the dialog lists them all.
        List<GuideTrack> tracks = ScheduleUtil.getColoredTracks(session, Persistence.GUIDE_SESSION.get(mContext.guide.getId()).getGuideTrackDao());
        if (tracks.isEmpty()) {
            track.setVisibility(GONE);
        } else {
            track.setTrack(tracks.get(0));
            // The listener is set only when a track exists, so a hidden track view never opens the
            // dialog.
            track.setListener(this);
        }
    }

    @Override
    public void onClick(GuideTrack track) {
        // The base context of the details context is the activity, which must be a
        // FragmentActivity to host the dialog.
        TracksDialog.create(mContext.guide.getId(), mContext.getId())
                .show(((FragmentActivity) mContext.getBaseContext()).getSupportFragmentManager(), "TRACKS");
    }
}
