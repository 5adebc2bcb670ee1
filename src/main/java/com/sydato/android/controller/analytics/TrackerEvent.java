/*
 * Holds an event's name and properties; the constructor is package-private, so code outside this
 * package builds events with TrackerEventBuilder.
 */
package com.sydato.android.controller.analytics;

import java.util.Collections;
import java.util.Map;

public class TrackerEvent {

    private final String name;
    private final Map<String, Object> properties;

    TrackerEvent(String name, Map<String, Object> properties) {
        this.name = name;
        // The map is wrapped, not copied; TrackerEventBuilder hands in a fresh copy, so later
        // builder changes never reach a built event.
        this.properties = Collections.unmodifiableMap(properties);
    }

    public String getName() {
        return name;
    }

    public Map<String, Object> getProperties() {
        return properties;
    }
}
