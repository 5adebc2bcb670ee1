/*
 * Loads one row from the app database's My Schedule table, or takes a row given by the caller, and
 * writes changes to its hidden flag back through the DAO. Every change gets a fresh sync version
 * and update time, which is how the class documentation's "sync sends it" is met.
 */
package com.sydato.android.persistence;

import android.content.Context;

import com.sydato.android.MyScheduleItem;
import com.sydato.android.MyScheduleItemDao;
import com.sydato.android.controller.sync.MyScheduleItemVersionManager;
import com.sydato.android.controller.sync.SystemTimestampProvider;

/**
 * A session's My Schedule item, which may not exist. Hiding or showing it stores the change under a
 * new version, so that sync sends it.
 */
public class MyScheduleItemWrapper {

    private final Context context;
    private final MyScheduleItemDao dao;
    private final MyScheduleItem item;

    public MyScheduleItemWrapper(Context context, long eventId) {
        this.context = context;
        // A new app session per wrapper; GuidebookDatabase opens the database only once, so this
        // stays cheap after the first call.
        this.dao = new GuidebookDatabase(context).newAppSession().getMyScheduleItemDao();
        // The key is the event id because MyScheduleItemCreator uses the event's id as the item's
        // id; item is null when the session isn't in My Schedule.
        this.item = dao.load(eventId);
    }

    public MyScheduleItemWrapper(Context context, MyScheduleItem item) {
        this.context = context;
        this.dao = new GuidebookDatabase(context).newAppSession().getMyScheduleItemDao();
        this.item = item;
    }

    public boolean exists() {
        return item != null;
    }

    public boolean getHidden() {
        // A null hidden flag counts as visible; call exists() first, since a missing item throws
        // here.
        return item.getHidden() != null && item.getHidden();
    }

    public void setHidden(boolean hidden) {
        item.setHidden(hidden);
        // The version and time are stamped before the update, so the stored row carries them.
        item.setVersion(new MyScheduleItemVersionManager().getNextVersion(context));
        item.setUpdated(new SystemTimestampProvider().currentTimeMillis());
        dao.update(item);
    }
}
