/*
 * Binds a session card for upcoming sessions (type 9) or the user's schedule (type 11). configure
 * picks the session ids, from the card for type 9 and from FeedUtil's my-schedule list for type
 * 11. It looks each id up in the guide's local database and shows a title, a button and the
 * relative start time of the first event found. SessionCardViewHelper then does the rest of the
 * binding. Both buttons open ScheduleActivity for the current guide and record today as the last
 * viewed date.
 */
package com.sydato.android.feed.ui;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sydato.android.R;
import com.sydato.android.app.activity.ScheduleActivity;
import com.sydato.android.controller.Now;
import com.sydato.android.feed.model.card.SessionCard;
import com.sydato.android.guide.DaoSession;
import com.sydato.android.guide.GuideEvent;
import com.sydato.android.guide.GuideEventDao;
import com.sydato.android.util.AnalyticsTrackerUtil;
import com.sydato.android.util.DateUtil;
import com.sydato.android.util.FeedUtil;
import com.sydato.android.util.GlobalsUtil;
import com.sydato.android.util.ScheduleUtil;


import java.util.ArrayList;
import java.util.List;

import org.joda.time.LocalDate;

public class ViewHolderUpcomingSession extends RecyclerView.ViewHolder {

    public ViewHolderUpcomingSession(View v) {
        super(v);
    }

    public static ViewHolderUpcomingSession create(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.feed_card_upcoming_session, parent, false);
        return new ViewHolderUpcomingSession(view);
    }

    // cardType 9: upcoming sessions, 11: my schedule
    public static void configure(final RecyclerView.ViewHolder holder, final SessionCard sessionCard, int cardType) {
        // Type 11 needs a non-empty my-schedule list; every other type needs non-empty card ids.
        // For example, type 11 with no card ids but two scheduled sessions still binds.
        if (sessionCard == null || ((cardType != 11 &&
                (sessionCard.getSessionIds() == null || sessionCard.getSessionIds().isEmpty()))) || //don't do anything unless we know something is going on
                (cardType == 11 &&
                        (FeedUtil.getMyScheduleSessionIds() == null || FeedUtil.getMyScheduleSessionIds().isEmpty()))) return;
        Context context = holder.itemView.getContext();
        DaoSession daoSession = GlobalsUtil.GUIDE.getDatabase(holder.itemView.getContext()).getSession();
        List<GuideEvent> events = new ArrayList<GuideEvent>();
        TextView sessionTitle = (TextView) holder.itemView.findViewById(R.id.sessionTitle);
        TextView sessionTime = (TextView) holder.itemView.findViewById(R.id.sessionTime);
        TextView buttonText = (TextView) holder.itemView.findViewById(R.id.viewButtonText);

        // For types other than 9 and 11 the event list stays empty, so the time is computed from
        // null.
        if (cardType == 9) {
            // The count in the title is the number of ids, including ids with no matching event.
            sessionTitle.setText(String.format(sessionTitle.getContext().getResources().getString(R.string.UPCOMING_SESSION),
                sessionCard.getSessionIds().size()));
            buttonText.setText(context.getString(R.string.VIEW_ALL_SESSIONS));
            buttonText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FeedUtil.trackCardInteraction(sessionCard.getCardType(), AnalyticsTrackerUtil.FEED_INTERACTION_TYPE.VIEW_SCHEDULE);
                    viewAllSessions(v.getContext());
                }
            });
            // getEvents appends to the passed list and returns that same list.
            events = getEvents(sessionCard.getSessionIds(), events, daoSession);
        } else if (cardType == 11) {
            sessionTitle.setText(sessionTitle.getContext().getResources().getString(R.string.MY_SCHEDULE_HEADER));
            buttonText.setText(context.getString(R.string.VIEW_MY_SCHEDULE));
            buttonText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FeedUtil.trackCardInteraction(sessionCard.getCardType(), AnalyticsTrackerUtil.FEED_INTERACTION_TYPE.VIEW_MY_SCHEDULE);
                    viewMySchedule(v.getContext());
                }
            });
            events = getEvents(FeedUtil.getMyScheduleSessionIds(), events, daoSession);
        }

        // Uses the first entry, which matches the first id. It falls back to null when the list is
        // empty or that lookup found no event.
        sessionTime.setText(DateUtil.getRelativeTimeSpanString(context,
                events != null && !events.isEmpty() && events.get(0) != null ?
                DateUtil.getLocalizedDate(context, events.get(0).getLocalStartTimeString()) : null));

        new SessionCardViewHelper(context, holder, sessionCard, cardType);
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK is needed because the context comes from a view and may not be an
     * Activity. After starting, it records today as last viewed and sets the Now time to today.
     */
    private static void viewAllSessions(Context context) {
        Intent intent = new Intent(context, ScheduleActivity.class);
        intent.putExtra("guideId", (int) GlobalsUtil.GUIDE_ID);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        ScheduleUtil.setLastViewedDate(context, LocalDate.now(), (int)GlobalsUtil.GUIDE_ID);
        Now.showNowTime(LocalDate.now());
    }

    /**
     * The show-my-schedule setting is written before the activity starts. Unlike viewAllSessions,
     * it does not update the Now time.
     */
    private static void viewMySchedule(Context context) {
        ScheduleUtil.setShowMySchedule(context, true, (int) GlobalsUtil.GUIDE_ID);

        Intent intent = new Intent(context, ScheduleActivity.class);
        intent.putExtra("guideId", (int) GlobalsUtil.GUIDE_ID);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);

        ScheduleUtil.setLastViewedDate(context, LocalDate.now(), (int) GlobalsUtil.GUIDE_ID);
    }

    /**
     * Adds one unique() result per id, in id order, so events.get(0) belongs to the first id. Null
     * ids are skipped, and a null DAO returns the list unchanged.
     */
    private static List<GuideEvent> getEvents(List<Integer> sessionIds, final List<GuideEvent> events, final DaoSession daoSession) {
        GuideEventDao guideEventDao = daoSession.getGuideEventDao();
        if (guideEventDao != null) {
            for (Integer sessionId : sessionIds) {
                if (sessionId == null) continue;
                events.add(guideEventDao.queryBuilder().where(GuideEventDao.Properties.Id.eq(sessionId)).unique());
            }
        }
        return events;
    }
}
