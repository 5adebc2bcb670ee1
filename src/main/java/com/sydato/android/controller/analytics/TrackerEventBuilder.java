/*
 * Collects an event name and properties through chained calls, then builds a TrackerEvent from
 * them.
 */
package com.sydato.android.controller.analytics;

import java.util.LinkedHashMap;
import java.util.Map;

public class TrackerEventBuilder {

    private String event;
    /**
     * Keeps properties in insertion order; adding a name again replaces its value but keeps its
     * first position.
     */
    private final Map<String, Object> properties = new LinkedHashMap<>();

    public TrackerEventBuilder setEvent(String event) {
        this.event = event;
        return this;
    }

    public TrackerEventBuilder addProperty(String name, Object value) {
        properties.put(name, value);
        return this;
    }

    public TrackerEvent build() {
        // The copy lets the builder be reused after build without changing the events already
        // built.
        return new TrackerEvent(event, new LinkedHashMap<>(properties));
    }
}
