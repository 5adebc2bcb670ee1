package com.sydato.android.controller.analytics;

/**
 * Holds the analytics tracker that the app uses; none until the application sets one.
 */
public class AnalyticsTrackerFactory {

    private static final AnalyticsTrackerFactory INSTANCE = new AnalyticsTrackerFactory();

    private AnalyticsTracker tracker;

    public static AnalyticsTrackerFactory getInstance() {
        return INSTANCE;
    }

    public void setTracker(AnalyticsTracker tracker) {
        this.tracker = tracker;
    }

    public AnalyticsTracker getTracker() {
        return tracker;
    }
}
