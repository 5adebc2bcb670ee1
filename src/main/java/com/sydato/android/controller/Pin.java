package com.sydato.android.controller;

/**
 * A place of the guide to mark on its map: a location, by id and name.
 */
public class Pin {

    private final long locationId;
    private final String name;

    public Pin(long locationId, String name) {
        this.locationId = locationId;
        this.name = name;
    }

    public long getLocationId() {
        return locationId;
    }

    public String getName() {
        return name;
    }
}
