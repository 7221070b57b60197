/*
 * Stand-in for the Facebook SDK 3.x Session: a plain sign-in session with no Facebook service
 * behind it. Opening it for read opens it at once, with an access token made on this device, and
 * tells its status callbacks; closing it clears the token. One session at a time is the active one.
 */
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class Session {

    static final String SAVED_TOKEN_KEY = "com.facebook.Session.token";

    private static Session activeSession;

    private SessionState state = SessionState.CREATED;
    private String accessToken;
    private final List<StatusCallback> callbacks = new ArrayList<>();

    public Session(Context context) {
    }

    public static Session getActiveSession() {
        return activeSession;
    }

    public static void setActiveSession(Session session) {
        activeSession = session;
    }

    /**
     * Brings back the token that UiLifecycleHelper.onSaveInstanceState put into the bundle, as a
     * session in state CREATED_TOKEN_LOADED. Gives null when the bundle holds none. No caching
     * strategy is stood in for: the one passed is not used.
     */
    public static Session restoreSession(Context context, Object cachingStrategy, StatusCallback callback, Bundle bundle) {
        String token = bundle.getString(SAVED_TOKEN_KEY);
        if (token == null) {
            return null;
        }
        Session session = new Session(context);
        session.accessToken = token;
        session.state = SessionState.CREATED_TOKEN_LOADED;
        session.addCallback(callback);
        return session;
    }

    /**
     * Makes a new session the active one and opens it for read with the given permissions.
     */
    public static Session openActiveSession(Activity activity, boolean allowLoginUI, List<String> permissions, StatusCallback callback) {
        Session session = new Session(activity);
        setActiveSession(session);
        session.openForRead(new OpenRequest(activity).setPermissions(permissions).setCallback(callback));
        return session;
    }

    public SessionState getState() {
        return state;
    }

    public boolean isOpened() {
        return state == SessionState.OPENED;
    }

    public boolean isClosed() {
        return state == SessionState.CLOSED;
    }

    public String getAccessToken() {
        return accessToken;
    }

    /**
     * Opens the session at once. A token loaded earlier is kept; otherwise one is made here. The
     * request's callback stays with the session and hears of later changes too.
     */
    public void openForRead(OpenRequest request) {
        addCallback(request.callback);
        if (accessToken == null) {
            accessToken = "stand-in-" + UUID.randomUUID();
        }
        setState(SessionState.OPENED);
    }

    public void closeAndClearTokenInformation() {
        accessToken = null;
        setState(SessionState.CLOSED);
    }

    public void removeCallback(StatusCallback callback) {
        callbacks.remove(callback);
    }

    void addCallback(StatusCallback callback) {
        if (callback != null && !callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    private void setState(SessionState newState) {
        state = newState;
        for (StatusCallback callback : new ArrayList<>(callbacks)) {
            callback.call(this, state, null);
        }
    }

    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }

    /**
     * What to open a session with. The stand-in opens every session the same way, so only the
     * callback is kept; audience, permissions and login behaviour are taken and change nothing.
     */
    public static class OpenRequest {
        private StatusCallback callback;

        public OpenRequest(Activity activity) {
        }

        public OpenRequest setCallback(StatusCallback callback) {
            this.callback = callback;
            return this;
        }

        public OpenRequest setDefaultAudience(SessionDefaultAudience defaultAudience) {
            return this;
        }

        public OpenRequest setPermissions(List<String> permissions) {
            return this;
        }

        public OpenRequest setLoginBehavior(SessionLoginBehavior loginBehavior) {
            return this;
        }
    }
}
