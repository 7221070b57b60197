/*
 * Adds Facebook sign-in and push-notification handling to each activity that extends this class.
 * onCreate registers for push, then creates or restores the shared Facebook session, and then
 * passes the launch intent to onNewIntent, which either opens a PDF or records notification data
 * in preferences and tracking. A single SessionStatusCallback goes to the lifecycle helper, to
 * session restore and to every open request, and whenever the session is open it starts a /me
 * request. fetchUserInfo then reports the result to the listener saved by signIn. Lifecycle events
 * are forwarded to the UiLifecycleHelper, so facebookHelper must be built in onCreate before the
 * later lifecycle methods run.
 */
package com.galrovan.controllers.common.baseControllers;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.galrovan.R;
import com.galrovan.analytics.Tracker;
import com.galrovan.controllers.common.gcm.GcmRegistrar;
import com.galrovan.models.authentication.SocialUserInfo;
import com.galrovan.ui.header.navigation.PermissionPromptView;
import com.galrovan.utils.AppUtils;
import com.galrovan.utils.DebugLog;
import com.galrovan.utils.PrefsUtils;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionDefaultAudience;
import com.facebook.SessionLoginBehavior;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.model.GraphUser;

import java.util.Arrays;

public class FacebookBaseActivity extends FragmentActivity {

    /**
     * One callback instance is shared by the lifecycle helper, session restore and every open
     * request, so every session state change ends in SessionStatusCallback.call.
     */
    private Session.StatusCallback callback = new SessionStatusCallback();
    private UiLifecycleHelper         facebookHelper;
    /**
     * Set only in initFacebookSession; signIn, signOut, logSessionStatus and fetchUserInfo read
     * Session.getActiveSession() instead.
     */
    private Session             session;
    /**
     * Listener for the sign-in in progress; fetchUserInfo clears it after notifying it once, while
     * onActivityResult notifies it without clearing it.
     */
    private SocialSignInListener signInListener;

    Bundle savedState;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        savedState = savedInstanceState;
        registerForPush();
        // initFacebookSession must run here because onResume, onPause, onStop, onSaveInstanceState
        // and onActivityResult call facebookHelper without a null check.
        initFacebookSession(savedInstanceState);
        // Process any notification data
        onNewIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Find the extras attached to the intent (if any)
        Bundle extras = intent.getExtras();
        // Runs on every intent, with or without extras, so Tracker is ready before any tracking
        // call below.
        Tracker.initialize(this);

        if (extras != null) {
            String pageId = extras.getString("value_page_id");
            String pageType = extras.getString("value_page_type");
            String tag = extras.getString("value_tag");
            String url = extras.getString("value_content_url");
            String fileName = extras.getString("FILE_NAME");
            String valueId = extras.getString("value_id");


            // A FILE_NAME extra means the intent only opens a PDF, and the page data and
            // notification tracking are skipped.
            if (fileName != null) {
                AppUtils.openPdf(this, fileName);

            } else {

                // Page id, type and URL are persisted through PrefsUtils, while the tag and value
                // id are used only for the tracking calls below.
                PrefsUtils.setString("value_page_id", pageId);
                PrefsUtils.setString("value_page_type", pageType);
                PrefsUtils.setString("value_content_url", url);
                Tracker.trackScreen(this, getString(R.string.GCMSeen));
                // notif_id_seen is a format string that receives the value id, so each
                // notification id produces its own event name.
                String seenId = String.format(getString(R.string.notif_id_seen), valueId);
                Tracker.trackEvent(this, seenId);


                String abandonement = getString(R.string.cart_abandonment);
                String expiry=getString(R.string.deal_expiry);
                // Tags are compared with resource strings: a tag equal to cart_abandonment sends
                // that event, a tag equal to deal_expiry sends the expiry event, and any other tag
                // or a missing tag sends neither.
                if (tag != null && tag.equals(abandonement)) {
                    Tracker.trackEvent(this, abandonement);
                }
                else
                    if (tag != null && tag.equals(expiry))
                        Tracker.trackEvent(this,expiry);


            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Detaches the shared callback from whichever session is active at start; sessions opened
        // later through signIn or initFacebookSession get it again through their open requests.
        Session.getActiveSession().removeCallback(callback);
    }


    @Override
    protected void onResume() {
        super.onResume();
        facebookHelper.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        facebookHelper.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        facebookHelper.onStop();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The check ignores requestCode, so a non-OK result from any started activity reports an
        // error with a null message to a pending sign-in listener, and the listener is not cleared
        // here.
        if (resultCode != Activity.RESULT_OK && signInListener != null) {
            signInListener.onSignInError(null);
        }
        // The result then goes to the Facebook helper, which completes a login flow it started,
        // and to the permission prompt view.
        facebookHelper.onActivityResult(requestCode, resultCode, data);
        PermissionPromptView.getInstance(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        facebookHelper.onSaveInstanceState(outState);
    }

    private void registerForPush() {
        GcmRegistrar gcmRegistrar = new GcmRegistrar(this);
        gcmRegistrar.register();
    }

    private void initFacebookSession(Bundle savedInstanceState) {
        // start Facebook Login
        facebookHelper = new UiLifecycleHelper(this, callback);
        // The helper receives onCreate first, to match the later forwarding of onResume, onPause,
        // onStop, onSaveInstanceState and onActivityResult.
        facebookHelper.onCreate(savedInstanceState);


        session = Session.getActiveSession();
        // An active session that already exists is reused as it is; otherwise a session saved in
        // the bundle is restored, and if there is none, a new one is created and made active.
        if (session == null) {
            if (savedInstanceState != null) {
                session = Session.restoreSession(this, null, callback, savedInstanceState);
            }
            if (session == null) {
                session = new Session(this);
            }
            Session.setActiveSession(session);

            // CREATED_TOKEN_LOADED means a cached token was found, so the session is opened for
            // read at once and, on success, the callback fetches the user without a sign-in tap.
            if (session.getState().equals(SessionState.CREATED_TOKEN_LOADED)) {
                session.openForRead(new Session.OpenRequest(this).setCallback(callback));
            }
        }
        logSessionStatus();
    }

    private void logSessionStatus() {

        DebugLog.log("Facebook : in update login status");
        Session session = Session.getActiveSession();

        if (session.isOpened())
            DebugLog.log("Facebook : session is opened");
        else
            DebugLog.log("Facebook Session is Closed");

    }

    public void signIn(SocialSignInListener listener) {
        DebugLog.log("SocialSignInListener inside onClick: " + listener);
        signInListener = listener;
        DebugLog.log("Facebook : onClickLogin");
        Session session = Session.getActiveSession();
        Session.OpenRequest request = new Session.OpenRequest(this);

        // A session that is neither opened nor closed is opened directly with email and
        // public_profile, the friends audience, and SSO falling back to the dialog. An opened or
        // closed session cannot be reopened, so openActiveSession builds a new active session and
        // allows the login UI.
        if (!session.isOpened() && !session.isClosed()) {
            request.setDefaultAudience(SessionDefaultAudience.FRIENDS);
            request.setPermissions(Arrays.asList("email", "public_profile"));
            request.setLoginBehavior(SessionLoginBehavior.SSO_WITH_FALLBACK);
            session.openForRead(request.setCallback(callback));
        } else {
            Session.openActiveSession(this, true, Arrays.asList("public_profile", "email"), callback);
        }
    }

    public void signOut() {
        DebugLog.log("Facebook : onClickLogout");
        Session session = Session.getActiveSession();
        if (session != null && !session.isClosed()) {
            // Closing also clears the cached token, so the next initFacebookSession does not find
            // CREATED_TOKEN_LOADED and does not open the session automatically.
            session.closeAndClearTokenInformation();
        }
    }

    public void fetchUserInfo(final SocialSignInListener listener) {
        // The /me request runs asynchronously. Its result goes both to the pending signInListener,
        // which is cleared after it fires, and to the listener passed in, which is null when
        // SessionStatusCallback calls this.
        Request request = Request.newMeRequest(Session.getActiveSession(), new Request.GraphUserCallback() {

            @Override
            public void onCompleted(GraphUser user, Response response) {
                DebugLog.log("Facebook user info request complete. User: " + user);
                if (user != null) {
                    String userId = user.getId();


                    DebugLog.log("user.asMap(): " + user.asMap());
                    DebugLog.log("user.asMap().getEmail: " + user.asMap().get("email"));

                    Object object = user.asMap().get("email");
                    // An account without an email counts as a failure; when a sign-in is pending,
                    // the session is closed before the error message is delivered.
                    if (object != null) {
                        SocialUserInfo userInfo = new SocialUserInfo(userId, object.toString(), user.getFirstName(), user.getLastName(), Session.getActiveSession().getAccessToken());
                        userInfo.print();
                        DebugLog.log("Social SignIn Listener: " + signInListener);
                        if (signInListener != null) {
                            signInListener.onSignInSuccess(userInfo);
                            signInListener = null;
                        }
                        if (listener != null) {
                            listener.onSignInSuccess(userInfo);
                        }
                    } else {
                        if (signInListener != null) {
                            signOut();
                            signInListener.onSignInError(getString(R.string.facebook_sign_in_no_email_error));
                            signInListener = null;
                        }
                        if (listener != null) {
                            listener.onSignInError(getString(R.string.facebook_sign_in_no_email_error));
                        }
                    }
                } else {
                    // A null user means the request failed, and both listeners get the generic
                    // failure message.
                    if (signInListener != null) {
                        signInListener.onSignInError(getString(R.string.facebook_sign_in_failed));
                        signInListener = null;
                    }
                    if (listener != null) {
                        listener.onSignInError(getString(R.string.facebook_sign_in_failed));
                    }
                }
            }

        });
        request.executeAsync();
    }

    private class SessionStatusCallback implements Session.StatusCallback {

        @Override
        public void call(Session session, SessionState state, Exception exception) {
            DebugLog.log("Facebook : inside session callback");
            logSessionStatus();
            // Runs on every state change, and each change that leaves the session open starts
            // another user fetch.
            if (session.isOpened()) {
                fetchUserInfo(null);
            }

        }
    }

    /**
     * Receives the sign-in outcome: success with the user info, or an error message that is null
     * when it comes from a non-OK activity result.
     */
    public interface SocialSignInListener {
        public void onSignInSuccess(SocialUserInfo userInfo);

        public void onSignInError(String message);
    }
}
