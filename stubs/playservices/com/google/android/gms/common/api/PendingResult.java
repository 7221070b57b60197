/*
 * Stand-in for Google Play services' PendingResult: a result on its way, handed to the callback
 * set on it.
 */
package com.google.android.gms.common.api;

public abstract class PendingResult<R> {

    public abstract void setResultCallback(ResultCallback<? super R> callback);
}
