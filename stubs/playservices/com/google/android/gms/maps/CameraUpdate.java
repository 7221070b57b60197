/*
 * Stand-in for Google Play services' maps CameraUpdate: where a camera move goes. The stand-in map
 * has no camera, so it carries nothing.
 */
package com.google.android.gms.maps;

public final class CameraUpdate {

    CameraUpdate() {
    }
}
