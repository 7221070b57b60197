/*
 * Stand-in for Google Play services' location LocationListener: told of each location the fused
 * location stand-in hands on.
 */
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {
    void onLocationChanged(Location location);
}
