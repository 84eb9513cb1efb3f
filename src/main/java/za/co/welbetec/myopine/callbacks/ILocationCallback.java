/*
 * Receives the result of a location lookup through a single callback.
 */
package za.co.welbetec.myopine.callbacks;

import android.location.Location;

public interface ILocationCallback {

    /**
     * location is null when it is off, not allowed or not known.
     */
    void onLocationResult(Location location);
}
