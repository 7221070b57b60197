/*
 * Signs the user out by posting the auth token and registration id to the sign-out endpoint.
 * Without waiting for the reply, it clears the stored login keys and resets the home screen's
 * signed-in state, cart badge, wish-list cache and pager. The listener only logs the server's
 * answer, so the local logout happens whether or not the request succeeds.
 */
package com.galrovan.helpers;

import com.galrovan.wishlist.WishListCache;
import com.galrovan.controllers.common.baseControllers.Home;
import com.galrovan.models.LocalError;
import com.galrovan.models.ServerResponseListener;
import com.galrovan.models.authentication.LogoutResponse;
import com.galrovan.utils.AppUtils;
import com.galrovan.utils.DebugLog;
import com.galrovan.utils.PrefsUtils;
import com.google.gson.reflect.TypeToken;

import cz.msebera.android.httpclient.message.BasicNameValuePair;

import java.util.ArrayList;

public class LogoutHelper {

    public void logout(Home activity) {
        ArrayList<BasicNameValuePair> getParams  = new ArrayList<>();
        ArrayList<BasicNameValuePair> postParams = new ArrayList<>();

        // Both form values are read here, before the preference keys are removed below.
        postParams.add(new BasicNameValuePair("auth_token", AppUtils.getAuthToken()));
        postParams.add(new BasicNameValuePair("registration_id", PrefsUtils.getString("registration_id")));

        new GalroVanHttpClient().postForm("/user/sign_out",
                getParams, postParams, TypeToken.get(LogoutResponse.class), logoutListener);

        PrefsUtils.removeKey("auth_token");
        PrefsUtils.removeKey("mobileNumber");
        PrefsUtils.removeKey("isMobileVerified");

        activity.signOut();
        activity.updateCartCount("0");

        WishListCache.getInstance().clear();
        activity.refreshHomeViewPager();
    }

    /**
     * Runs when the sign-out request finishes and changes no state: it only logs the local error
     * or prints the parsed response.
     */
    private ServerResponseListener logoutListener = new ServerResponseListener() {

        @Override
        public void handleResponse(LocalError localError, Object serverResponse) {
            if (localError != null) {
                DebugLog.log("Logout server response: some local error, error = " + localError);

            } else {
                LogoutResponse logoutResponse = (LogoutResponse)serverResponse;
                logoutResponse.print();
            }
        }
    };

}
