/*
 * Stand-in for Google Play services' maps OnMapReadyCallback: given the GoogleMap once the map
 * fragment's view is there.
 */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
