/*
 * Stand-in for Google Play services' Api: names a service a GoogleApiClient is built with
 * (LocationServices.API). The stand-in client needs nothing from it.
 */
package com.google.android.gms.common.api;

public final class Api {
}
