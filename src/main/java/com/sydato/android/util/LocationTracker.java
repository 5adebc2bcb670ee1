/*
 * Registers itself with the system location service for every enabled provider while tracking, and
 * keeps the latest fix it is handed. When asked for a location, it picks the newest fix among that
 * stored one and each enabled provider's cached fix. Calls to startLocationTracking and
 * stopLocationTracking go in pairs. getLastKnownLocation also works without tracking, using only
 * the providers' cached fixes.
 */
package com.sydato.android.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

/**
 * Follows the device's location while tracking, and gives the newest fix from any provider.
 */
public class LocationTracker implements LocationListener {

    private final LocationManager locationManager;
    /**
     * Set by onLocationChanged, it is null until the first update arrives and is kept after
     * tracking stops.
     */
    private Location lastLocation;

    public LocationTracker(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Needs the location permission, which the caller checks.
     */
    @SuppressLint("MissingPermission")
    public void startLocationTracking() {
        for (String provider : locationManager.getProviders(true)) {
            // Each provider sends updates at most once a minute (60000 ms) and only after a move
            // of 50 metres, all to this one listener.
            locationManager.requestLocationUpdates(provider, 60000, 50, this);
        }
    }

    public void stopLocationTracking() {
        // Removes every provider registration at once, since each one used this same listener.
        locationManager.removeUpdates(this);
    }

    @SuppressLint("MissingPermission")
    public Location getLastKnownLocation() {
        Location best = lastLocation;
        try {
            for (String provider : locationManager.getProviders(true)) {
                Location location = locationManager.getLastKnownLocation(provider);
                // The newest fix wins by time. A cached fix with time 5000 replaces a stored one
                // with time 3000, and an equal time keeps the earlier choice.
                if (location != null && (best == null || location.getTime() > best.getTime())) {
                    best = location;
                }
            }
        } catch (SecurityException e) {
            // Without the permission only fixes already received count.
        }
        return best;
    }

    @Override
    public void onLocationChanged(Location location) {
        lastLocation = location;
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
