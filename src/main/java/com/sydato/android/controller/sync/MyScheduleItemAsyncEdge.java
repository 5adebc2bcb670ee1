/*
 * getInstance gives one edge per application, and the single-thread executor from AsyncEdge runs
 * its ups and downs strictly in turn. Up selects items whose version is above the synced-up mark,
 * sends them as Records, and moves the mark to the highest version sent only after a successful
 * response. Down asks for changes since the synced-down version, writes each record over its local
 * item unless that item's version is above the synced-up mark, then saves the server's version and
 * broadcasts "MY_SCHEDULE_ITEM". Both marks are kept by MyScheduleItemVersionManager.
 */
package com.sydato.android.controller.sync;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.sydato.android.MyScheduleItem;
import com.sydato.android.MyScheduleItemDao;
import com.sydato.android.core.messaging.BroadcastMessageManager;
import com.sydato.android.persistence.GuidebookDatabase;
import com.sydato.android.persistence.SessionState;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;

/**
 * Keeps the user's My Schedule in step with the server, one sync at a time in the background. Up
 * sends the items changed here since the last upload; down takes the items changed on the server
 * since the last download, except those changed here and not sent yet.
 */
public class MyScheduleItemAsyncEdge extends AsyncEdge {

    /**
     * The server's JSON form of one item; the boxed fields come out null when the JSON leaves them
     * out.
     */
    static class Record {
        @SerializedName("event_id")
        long eventId;
        @SerializedName("guide_id")
        Long guideId;
        @SerializedName("product_identifier")
        String productIdentifier;
        @SerializedName("prior")
        Long prior;
        @SerializedName("hidden")
        Boolean hidden;
        @SerializedName("updated")
        Long updated;
        @SerializedName("registration_status")
        Integer registrationStatus;
    }

    private static MyScheduleItemAsyncEdge instance;

    private final MyScheduleItemVersionManager versions = new MyScheduleItemVersionManager();

    private MyScheduleItemAsyncEdge(Context context) {
        super(context, "MyScheduleSync");
    }

    public static synchronized MyScheduleItemAsyncEdge getInstance(Context context) {
        // A context from a different application object, as after a process restart, gets a new
        // edge, because the old one is bound to the previous application context.
        if (instance == null || !instance.servesApplicationOf(context)) {
            instance = new MyScheduleItemAsyncEdge(context);
        }
        return instance;
    }

    private MyScheduleItemDao dao() {
        // Opens a new database session on each call; down takes one DAO and uses it for the whole
        // batch.
        return new GuidebookDatabase(context).newAppSession().getMyScheduleItemDao();
    }

    @Override
    protected void up() throws IOException {
        long syncedUp = versions.getLastSyncedUp(context);
        List<MyScheduleItem> changed = dao().queryBuilder().where(MyScheduleItemDao.Properties.Version.gt(syncedUp)).list();
        if (changed.isEmpty()) {
            return;
        }
        List<Record> records = new ArrayList<>();
        // Starting from the mark keeps it from ever moving back, e.g. mark 5 and changed versions
        // 7 and 9 give 9.
        long highest = syncedUp;
        for (MyScheduleItem item : changed) {
            Record record = new Record();
            record.eventId = item.getId();
            record.guideId = item.getGuideId();
            record.productIdentifier = item.getProductIdentifier();
            record.prior = item.getPrior();
            record.hidden = item.getHidden();
            record.updated = item.getUpdated();
            record.registrationStatus = item.getRegistrationStatus();
            records.add(record);
            highest = Math.max(highest, item.getVersion());
        }
        // Only a successful response moves the mark; after a failing status the same items are
        // selected and sent again next time, and an IOException propagates to AsyncEdge, which
        // logs it.
        Response<SyncApi.Changes<Record>> response = api().putMyScheduleItems(SessionState.getInstance(context).getData(), records).execute();
        if (response.isSuccessful()) {
            versions.setLastSyncedUp(context, highest);
        }
    }

    @Override
    protected void down() throws IOException {
        Response<SyncApi.Changes<Record>> response = api()
                .getMyScheduleItems(SessionState.getInstance(context).getData(), versions.getLastSyncedDown(context)).execute();
        if (!response.isSuccessful() || response.body() == null) {
            return;
        }
        MyScheduleItemDao dao = dao();
        long syncedUp = versions.getLastSyncedUp(context);
        for (Record record : response.body().items) {
            MyScheduleItem local = dao.load(record.eventId);
            // A local version above the up mark means changes not yet sent, so the server's record
            // is skipped to keep them, e.g. mark 9 and local version 11.
            if (local != null && local.getVersion() != null && local.getVersion() > syncedUp) {
                continue;
            }
            dao.insertOrReplace(new MyScheduleItem(record.eventId, record.guideId, record.productIdentifier,
                    record.prior, record.hidden, 0L, record.updated, record.registrationStatus));
        }
        // The down mark moves to the server's version even when some records were skipped.
        versions.setLastSyncedDown(context, response.body().version);
        // Sent after every successful down, even when the response held no items.
        new BroadcastMessageManager(context).sendMessage("MY_SCHEDULE_ITEM");
    }
}
