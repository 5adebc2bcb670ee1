/*
 * Turns a list of pins into extras and starts MapActivity with them and the guide id. The public
 * key constants are the extra names the map reads back.
 */
package com.sydato.android.controller;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

/**
 * Opens the guide's map with pins dropped on the given places.
 */
public class PinDropper {

    public static final String GUIDE_ID = "guideId";
    public static final String LOCATION_IDS = "locationIds";
    public static final String NAMES = "names";

    private final long guideId;

    public PinDropper(long guideId, Context context) {
        this.guideId = guideId;
    }

    /**
     * Does nothing without pins.
     */
    public void dropPins(List<Pin> pins, Context context) {
        if (pins == null || pins.isEmpty()) {
            return;
        }
        // Both arrays share indexes, e.g. pins (7, "Hall A") and (9, "Hall B") give location ids
        // [7, 9] and names ["Hall A", "Hall B"].
        long[] locationIds = new long[pins.size()];
        ArrayList<String> names = new ArrayList<>();
        for (int i = 0; i < pins.size(); i++) {
            locationIds[i] = pins.get(i).getLocationId();
            names.add(pins.get(i).getName());
        }
        context.startActivity(new Intent(context, MapActivity.class)
                .putExtra(GUIDE_ID, guideId)
                .putExtra(LOCATION_IDS, locationIds)
                .putStringArrayListExtra(NAMES, names));
    }
}
