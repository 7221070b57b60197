/*
 * Stand-in for the Facebook SDK 3.x SessionState: the states a stand-in Session passes through.
 */
package com.facebook;

public enum SessionState {
    CREATED,
    CREATED_TOKEN_LOADED,
    OPENED,
    CLOSED
}
