/*
 * Stand-in for Google Play services' maps BitmapDescriptor: the image a marker is drawn with, kept
 * as the drawable resource it comes from.
 */
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

    final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
