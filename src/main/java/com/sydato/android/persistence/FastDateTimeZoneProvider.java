package com.sydato.android.persistence;

import org.joda.time.DateTimeZone;
import org.joda.time.tz.Provider;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps every time zone that Joda has loaded, so that after its first use a zone is a map lookup
 * instead of a read of the zone data.
 */
public class FastDateTimeZoneProvider implements Provider {

    private final Provider source;
    private final Map<String, DateTimeZone> zones = new ConcurrentHashMap<>();

    private FastDateTimeZoneProvider(Provider source) {
        this.source = source;
    }

    /**
     * Puts itself in front of the provider Joda has now.
     */
    public static void initialize() {
        // Wraps whichever provider Joda has when this is called, so that provider stays the source
        // of every first lookup.
        DateTimeZone.setProvider(new FastDateTimeZoneProvider(DateTimeZone.getProvider()));
    }

    @Override
    public DateTimeZone getZone(String id) {
        // A null id returns null without asking the source.
        if (id == null) {
            return null;
        }
        DateTimeZone zone = zones.get(id);
        // Only zones found are kept, so an unknown id goes to the source on every call.
        if (zone == null) {
            zone = source.getZone(id);
            if (zone != null) {
                zones.put(id, zone);
            }
        }
        return zone;
    }

    @Override
    public Set<String> getAvailableIDs() {
        return source.getAvailableIDs();
    }
}
