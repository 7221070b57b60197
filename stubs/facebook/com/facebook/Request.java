/*
 * Stand-in for the Facebook SDK 3.x Request: only the /me request. Run on the main thread, it
 * answers an opened session with a stand-in GraphUser (made here, no Graph API behind it) and
 * any other session with no user.
 */
package com.facebook;

import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphUser;

public class Request {

    private final Session session;
    private final GraphUserCallback callback;

    private Request(Session session, GraphUserCallback callback) {
        this.session = session;
        this.callback = callback;
    }

    public static Request newMeRequest(Session session, GraphUserCallback callback) {
        return new Request(session, callback);
    }

    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                GraphUser user = null;
                if (session != null && session.isOpened()) {
                    user = new GraphUser("100000000000001", "Facebook", "User", "facebook.user@example.com");
                }
                callback.onCompleted(user, new Response());
            }
        });
    }

    public interface GraphUserCallback {
        void onCompleted(GraphUser user, Response response);
    }
}
