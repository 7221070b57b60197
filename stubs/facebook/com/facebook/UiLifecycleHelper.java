/*
 * Stand-in for the Facebook SDK 3.x UiLifecycleHelper: ties the active Session to an activity's
 * lifecycle. While the activity is resumed its status callback hears of session changes; the
 * session's token is kept in the saved state for Session.restoreSession. The stand-in starts no
 * login screen, so there is no activity result to take.
 */
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class UiLifecycleHelper {

    private final Session.StatusCallback callback;

    public UiLifecycleHelper(Activity activity, Session.StatusCallback callback) {
        this.callback = callback;
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
        Session session = Session.getActiveSession();
        if (session != null) {
            session.addCallback(callback);
        }
    }

    public void onPause() {
        Session session = Session.getActiveSession();
        if (session != null) {
            session.removeCallback(callback);
        }
    }

    public void onStop() {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onSaveInstanceState(Bundle outState) {
        Session session = Session.getActiveSession();
        if (session != null && session.getAccessToken() != null) {
            outState.putString(Session.SAVED_TOKEN_KEY, session.getAccessToken());
        }
    }
}
