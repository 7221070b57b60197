/*
 * Stand-in for Google Play services' maps BitmapDescriptor: the image a marker is drawn with. The
 * stand-in map draws no markers, so it carries nothing.
 */
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

    BitmapDescriptor() {
    }
}
