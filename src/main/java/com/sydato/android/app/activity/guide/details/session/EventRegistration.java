package com.sydato.android.app.activity.guide.details.session;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.sydato.android.MyScheduleItem;
import com.sydato.android.MyScheduleItemDao;
import com.sydato.android.core.messaging.BroadcastMessageManager;
import com.sydato.android.guide.GuideEvent;
import com.sydato.android.network.ApiUtil;
import com.sydato.android.network.Task;
import com.sydato.android.persistence.GuidebookDatabase;
import com.sydato.android.persistence.SessionState;
import com.sydato.android.util.ScheduleUtil;

import retrofit.RetrofitError;

/**
 * Registration for sessions of limited capacity. Adding such a session to My Schedule registers
 * for it, or puts the user on its wait list; removing it gives the place back. The request runs in
 * the background; until it answers, the schedule item says it is registering or unregistering.
 */
public class EventRegistration {

    /**
     * These codes are stored on schedule items in the database, so renumbering them misreads items
     * already saved.
     */
    public static final int NONE = 0;
    public static final int REGISTERING = 1;
    public static final int REGISTERED = 2;
    public static final int WAITLISTED = 3;
    public static final int UNREGISTERING = 4;
    public static final int FULL = 5;

    public static class RegistrationResponse {
        @SerializedName("status")
        String status;
    }

    /**
     * Sets the item registering; the caller stores it.
     */
    public void registerSession(Context context, MyScheduleItem item, GuideEvent event) {
        // Only limited sessions register. For any other session the item is left unchanged.
        if (item != null && event != null && new EventLimitedData(event).getIsLimited()) {
            item.setRegistrationStatus(REGISTERING);
            // The schedule item's id serves as the event id, both in the request and when the item
            // is loaded back.
            new Request(context, item.getId(), true).queue();
        }
    }

    /**
     * Sets the item unregistering; the caller stores it.
     */
    public void unregisterSession(Context context, MyScheduleItem item, GuideEvent event) {
        // A null item reads as NONE here, so it is not dereferenced below.
        int status = getRegistrationStatus(item);
        if (event != null && new EventLimitedData(event).getIsLimited()
                && (status == REGISTERED || status == WAITLISTED || status == REGISTERING)) {
            // REGISTERING counts as well, so an add undone before its answer still sends the
            // unregistration.
            item.setRegistrationStatus(UNREGISTERING);
            new Request(context, item.getId(), false).queue();
        }
    }

    public int getRegistrationStatus(MyScheduleItem item) {
        // A null item or a null status reads as NONE.
        return item != null && item.getRegistrationStatus() != null ? item.getRegistrationStatus() : NONE;
    }

    public int getRegistrationStatus(Context context, long eventId) {
        return getRegistrationStatus(new GuidebookDatabase(context).newAppSession().getMyScheduleItemDao().load(eventId));
    }

    /**
     * Asks the server, then records its answer on the schedule item, syncs it and tells the views. A
     * failed registration takes the session back out of My Schedule; a failed unregistration keeps
     * it.
     */
    private static class Request extends Task<Integer> {
        private final Context context;
        private final long eventId;
        private final boolean register;

        Request(Context context, long eventId, boolean register) {
            // The application context is kept, so the request does not hold the screen that
            // started it.
            this.context = context.getApplicationContext();
            this.eventId = eventId;
            this.register = register;
        }

        @Override
        protected Integer execute() {
            String token = SessionState.getInstance(context).getData();
            try {
                if (register) {
                    RegistrationResponse response = ApiUtil.newApi(context).register(token, eventId);
                    // Any answer other than "waitlisted" counts as registered.
                    return "waitlisted".equals(response.status) ? WAITLISTED : REGISTERED;
                }
                ApiUtil.newApi(context).unregister(token, eventId);
                return NONE;
            } catch (RetrofitError e) {
                // HTTP 409 on registering means the session is full. Without a response, for
                // example with no network, it is not treated as full.
                boolean full = e.getResponse() != null && e.getResponse().getStatus() == 409;
                // A failed registration becomes NONE, or FULL on a 409. A failed unregistration
                // falls back to REGISTERED.
                return register ? (full ? FULL : NONE) : REGISTERED;
            }
        }

        @Override
        protected void onPostExecute() {
            MyScheduleItemDao dao = new GuidebookDatabase(context).newAppSession().getMyScheduleItemDao();
            // The item may have been deleted in the meantime. Then only the broadcast goes out.
            MyScheduleItem item = dao.load(eventId);
            if (item != null) {
                int status = getResult();
                item.setRegistrationStatus(status);
                // NONE and FULL hide the item, which takes the session out of My Schedule while
                // keeping its row.
                item.setHidden(status == NONE || status == FULL);
                // A new version, so that the final status reaches the synced record.
                item.setVersion(ScheduleUtil.getNextVersion(context));
                dao.update(item);
                ScheduleUtil.syncUp(context);
            }
            // The broadcast is sent even when the item was gone, so the views refresh either way.
            new BroadcastMessageManager(context).sendMessage("MY_SCHEDULE_ITEM");
        }
    }
}
