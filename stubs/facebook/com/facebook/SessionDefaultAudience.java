/*
 * Stand-in for the Facebook SDK 3.x SessionDefaultAudience: the audience named in an open request.
 * The stand-in session publishes nothing, so it changes nothing.
 */
package com.facebook;

public enum SessionDefaultAudience {
    FRIENDS
}
