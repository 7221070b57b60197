/*
 * Callback contract through which a finished server request hands back its error, if any, and its
 * parsed result object.
 */
package com.galrovan.models;

public interface ServerResponseListener {
    public void handleResponse(LocalError error, Object response);
}
