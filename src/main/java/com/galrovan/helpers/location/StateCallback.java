/*
 * Callback that receives the state name found by a location lookup.
 */
package com.galrovan.helpers.location;

public interface StateCallback {

    void onStateResolved(String stateName);
}
