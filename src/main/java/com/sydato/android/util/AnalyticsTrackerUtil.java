/*
 * Static helpers over the tracker that AnalyticsTrackerFactory holds. Each helper asks the factory
 * for the tracker at call time and does nothing when it is null. The organization variant rebuilds
 * the event with one more property and sends it through the plain trackEvent. The
 * persistent-property helpers pass names and values on unchanged, and a static map gives each feed
 * interaction type a lower-case name.
 */
package com.sydato.android.util;

import android.content.Context;

import com.sydato.android.controller.analytics.AnalyticsTracker;
import com.sydato.android.controller.analytics.AnalyticsTrackerFactory;
import com.sydato.android.controller.analytics.TrackerEvent;
import com.sydato.android.controller.analytics.TrackerEventBuilder;

import java.util.EnumMap;
import java.util.Map;

/**
 * Sends analytics through the tracker the application set; without one, nothing is sent.
 */
public class AnalyticsTrackerUtil {

    public enum FEED_INTERACTION_TYPE {
        CHECK_IN,
        VIEW_ATTENDEES,
        VIEW_MY_SCHEDULE,
        VIEW_PHOTOS_ALBUM,
        VIEW_PHOTOS_DETAIL,
        VIEW_POST_DETAIL,
        VIEW_SCHEDULE,
        VIEW_SESSION_DETAIL,
        VIEW_USER_PROFILE
    }

    /**
     * The value that analytics receive for each feed interaction.
     */
    public static final Map<FEED_INTERACTION_TYPE, String> FEED_INTERACTION_TYPE_MAP = new EnumMap<>(FEED_INTERACTION_TYPE.class);

    static {
        for (FEED_INTERACTION_TYPE type : FEED_INTERACTION_TYPE.values()) {
            // Each value is the constant's name in lower case, for example VIEW_MY_SCHEDULE gives
            // "view_my_schedule"; toLowerCase uses the default locale.
            FEED_INTERACTION_TYPE_MAP.put(type, type.name().toLowerCase());
        }
    }

    public static void trackEvent(TrackerEvent event) {
        // The tracker is fetched on each call rather than kept, so a tracker that is set later is
        // used from then on.
        AnalyticsTracker tracker = AnalyticsTrackerFactory.getInstance().getTracker();
        if (tracker != null) {
            tracker.trackEvent(event);
        }
    }

    /**
     * Tracks the event with the id of the organization that owns the guide.
     */
    public static void trackEvent(TrackerEvent event, long organizationId) {
        // Copies the name and every property of the given event into a new builder rather than
        // adding to the given event.
        TrackerEventBuilder builder = new TrackerEventBuilder().setEvent(event.getName());
        for (Map.Entry<String, Object> property : event.getProperties().entrySet()) {
            builder.addProperty(property.getKey(), property.getValue());
        }
        // Sends through trackEvent(TrackerEvent), so the null-tracker check applies here too.
        trackEvent(builder.addProperty("organization_id", organizationId).build());
    }

    public static void registerPersistentProperty(String name, Object value) {
        AnalyticsTracker tracker = AnalyticsTrackerFactory.getInstance().getTracker();
        if (tracker != null) {
            tracker.registerPersistentProperty(name, value);
        }
    }

    public static void registerPersistentPropertyOnce(String name, Object value) {
        AnalyticsTracker tracker = AnalyticsTrackerFactory.getInstance().getTracker();
        if (tracker != null) {
            tracker.registerPersistentPropertyOnce(name, value);
        }
    }

    public static void unregisterPersistentProperty(String name) {
        AnalyticsTracker tracker = AnalyticsTrackerFactory.getInstance().getTracker();
        if (tracker != null) {
            tracker.unregisterPersistentProperty(name);
        }
    }

    public static void setDeviceIdProperty(Context context) {
        // Like the other helpers, this does nothing when no tracker is set.
        registerPersistentProperty("device_id", DeviceUtil.getDeviceId(context));
    }
}
