/*
 * Turns coordinates into a one-line address by reverse geocoding in the device locale, joining the
 * address lines of the first match with commas.
 */
package com.sydato.android.util;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.text.TextUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LocationUtil {

    /**
     * The street address at the coordinates, or the coordinates themselves when none is found.
     */
    public static String getAddressFromLocation(Context context, double latitude, double longitude) {
        try {
            List<Address> addresses = new Geocoder(context, Locale.getDefault()).getFromLocation(latitude, longitude, 1);
            if (addresses != null && !addresses.isEmpty()) {
                Address address = addresses.get(0);
                List<String> lines = new ArrayList<>();
                for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
                    lines.add(address.getAddressLine(i));
                }
                return TextUtils.join(", ", lines);
            }
        } catch (IOException | IllegalArgumentException e) {
            // Falls back to the coordinates.
        }
        // Locale.US keeps the decimal point a dot, printing "52.500000, 13.400000" whatever the
        // device language.
        return String.format(Locale.US, "%f, %f", latitude, longitude);
    }
}
