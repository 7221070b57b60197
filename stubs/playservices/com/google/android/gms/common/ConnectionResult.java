/*
 * Stand-in for Google Play services' ConnectionResult: the outcome of a connection or an
 * availability check. Only SUCCESS is ever given by the stand-ins.
 */
package com.google.android.gms.common;

public final class ConnectionResult {

    public static final int SUCCESS = 0;
}
