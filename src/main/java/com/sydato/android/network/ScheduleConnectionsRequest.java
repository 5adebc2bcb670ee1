/*
 * execute fetches the records in the background for a signed-in user, and onPostExecute on the
 * main thread replaces what is stored. It deletes every stored connection of the guide's events,
 * inserts one row per record, then broadcasts "MY_SCHEDULE_ITEM" so listeners can reload. A
 * missing guide, a signed-out user or a failed call throws Cancelled, which skips onPostExecute
 * and leaves the stored connections as they were.
 */
package com.sydato.android.network;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.sydato.android.EventConnection;
import com.sydato.android.EventConnectionDao;
import com.sydato.android.core.messaging.BroadcastMessageManager;
import com.sydato.android.guide.GuideEvent;
import com.sydato.android.persistence.GuidebookDatabase;
import com.sydato.android.persistence.SessionState;
import com.sydato.android.util.Guide;

import java.util.ArrayList;
import java.util.List;

import retrofit.RetrofitError;

/**
 * Fetches which of the user's connections have which of the guide's sessions in their My Schedule,
 * and keeps them as the guide's event connections.
 */
public class ScheduleConnectionsRequest extends Task<List<ScheduleConnectionsRequest.EventConnectionRecord>> {

    /**
     * One user with one session, so a user with several sessions arrives as several records.
     */
    public static class EventConnectionRecord {
        @SerializedName("event_id")
        long eventId;
        @SerializedName("user_id")
        String userId;
    }

    private final Context context;
    private final Guide guide;

    public ScheduleConnectionsRequest(Context context, Guide guide) {
        // The application context is kept, so a slow request holds on to no activity.
        this.context = context.getApplicationContext();
        this.guide = guide;
    }

    @Override
    protected List<EventConnectionRecord> execute() throws Cancelled {
        SessionState state = SessionState.getInstance(context);
        if (guide == null || !state.isUserLoggedIn()) {
            // Cancelled skips onPostExecute, which reads guide and getResult.
            throw new Cancelled();
        }
        try {
            return ApiUtil.newApi(context).getEventConnections(state.getData(), guide.getGuideId());
        } catch (RetrofitError e) {
            // A failed fetch also cancels, which keeps the old connections rather than wiping
            // them.
            throw new Cancelled();
        }
    }

    @Override
    protected void onPostExecute() {
        // The ids of all the guide's events scope the delete, so connections stored for other
        // guides survive.
        List<Long> eventIds = new ArrayList<>();
        for (GuideEvent event : guide.getDatabase(context).getSession().getGuideEventDao().loadAll()) {
            eventIds.add(event.getId());
        }
        EventConnectionDao dao = new GuidebookDatabase(context).newAppSession().getEventConnectionDao();
        dao.queryBuilder().where(EventConnectionDao.Properties.EventId.in(eventIds)).buildDelete()
                .executeDeleteWithoutDetachingEntities();
        for (EventConnectionRecord record : getResult()) {
            // A null first argument leaves the row's own id for the database to assign.
            dao.insert(new EventConnection(null, record.eventId, record.userId));
        }
        new BroadcastMessageManager(context).sendMessage("MY_SCHEDULE_ITEM");
    }
}
