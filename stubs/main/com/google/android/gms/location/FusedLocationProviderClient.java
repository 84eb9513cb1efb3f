// Stand-in for Google Play services' FusedLocationProviderClient: the last location is the newest
// last known location of the device's enabled providers, from Android's LocationManager.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.tasks.Task;

public class FusedLocationProviderClient {

    private final LocationManager mLocationManager;

    FusedLocationProviderClient(Context context) {
        mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Succeeds with null when no provider knows a location; fails where LocationManager throws,
     * as it does without location permission.
     */
    public Task<Location> getLastLocation() {
        try {
            Location last = null;
            for (String provider : mLocationManager.getProviders(true)) {
                Location location = mLocationManager.getLastKnownLocation(provider);
                if (location != null && (last == null || location.getTime() > last.getTime())) {
                    last = location;
                }
            }
            // The task is complete on return; Play services' task usually completes later and
            // calls its listeners on the main thread.
            return Task.succeeded(last);
        } catch (RuntimeException e) {
            return Task.failed(e);
        }
    }
}
