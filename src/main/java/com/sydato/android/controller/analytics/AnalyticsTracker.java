package com.sydato.android.controller.analytics;

/**
 * An analytics service: events, and properties sent along with every later event.
 */
public interface AnalyticsTracker {

    void trackEvent(TrackerEvent event);

    void registerPersistentProperty(String name, Object value);

    /**
     * Like registerPersistentProperty, but keeps a value registered before.
     */
    void registerPersistentPropertyOnce(String name, Object value);

    void unregisterPersistentProperty(String name);
}
