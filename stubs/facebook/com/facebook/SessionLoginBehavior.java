/*
 * Stand-in for the Facebook SDK 3.x SessionLoginBehavior: how an open request would log in. The
 * stand-in session opens at once without a login screen, so it changes nothing.
 */
package com.facebook;

public enum SessionLoginBehavior {
    SSO_WITH_FALLBACK
}
