/*
 * Keeps a guide's attendees in a database under that guide's bundle directory, keyed by each
 * attendee's legacy id.
 */
package com.sydato.android.cache;

import android.content.Context;

import com.sydato.android.rest.model.Attendee;
import com.sydato.android.rest.model.User;

import java.util.List;

public class AttendeeCache extends GuideSpecificCache {

    private final static String DB_NAME = "attendees";

    public AttendeeCache(Context context, String productIdentifier) {
        super(context, DB_NAME, productIdentifier, null);
    }

    public Attendee getAttendee(String id) {
        // id must be the legacy id, because generateKey stores attendees under getIdLegacy(). An
        // unknown id returns null.
        Object attendee = read(String.format("%s:%s", mDbName, id), Attendee.class);
        if (attendee != null && attendee instanceof Attendee) {
            return (Attendee) attendee;
        }
        return null;
    }

    public List<Attendee> getAttendees() {
        return readAll(Attendee.class);
    }

    @Override
    protected String generateKey(Object object) {
        User attendee = (User) object;
        return String.format("%s", attendee.getIdLegacy());
    }
}
