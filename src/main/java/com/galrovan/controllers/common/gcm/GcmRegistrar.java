/*
 * Gets a GCM registration id for the device and reports it to the app's server. The id is cached
 * in preferences together with the app's version code. register must run first: it checks Play
 * Services and reuses a cached id that matches the current version. Otherwise it requests
 * READ_PHONE_STATE and, once that is granted, starts RegisterTask. The task fetches the id in the
 * background and posts it with the device id. The listener saves the id only after the server
 * reports success, so a failed upload leads to a fresh attempt on the next register call.
 */
package com.galrovan.controllers.common.gcm;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.util.Log;

import com.galrovan.AppConfig;
import com.galrovan.helpers.GalroVanHttpClient;
import com.galrovan.models.LocalError;
import com.galrovan.models.ServerResponseListener;
import com.galrovan.models.gcm.GCMRegisterIdResponse;
import com.galrovan.ui.header.navigation.PermissionPromptView;
import com.galrovan.utils.DeviceUtils;
import com.galrovan.utils.PrefsUtils;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.gson.reflect.TypeToken;

import permissions.runtime.core.PermissionCallback;

import cz.msebera.android.httpclient.message.BasicNameValuePair;

import java.io.IOException;
import java.util.ArrayList;

public class GcmRegistrar {
    Activity activity;
    Context context;
    String registrationId;
    GoogleCloudMessaging gcmInstance;
    /**
     * The response arrives as the GCMRegisterIdResponse type token given to postForm. An error or
     * an unsuccessful response stores nothing.
     */
    private ServerResponseListener listener = new ServerResponseListener() {
        @Override
        public void handleResponse(LocalError error, Object response) {
            if (error == null) {
                GCMRegisterIdResponse localResponse = (GCMRegisterIdResponse) response;
                if (localResponse.getSuccess()) {
                    // Stores whatever the registrationId field holds when the callback runs.
                    storeRegistrationId(context, registrationId);
                }
            }
        }
    };

    public GcmRegistrar(Activity activity) {
        this.activity = activity;
    }

    public void register() {
        // The listener and RegisterTask read this field, so register must run before either of
        // them.
        context = activity.getApplicationContext();
        if (isPlayServicesAvailable()) {
            Log.i("GCMPushNotifications", "Valid Google Play Services APK found.");
            gcmInstance = GoogleCloudMessaging.getInstance(activity);
            registrationId = getStoredRegistrationId(context);
            // A usable cached id ends the flow here, with no permission prompt and no network
            // call.
            if (registrationId.isEmpty()) {
                String[] permissions = {Manifest.permission.READ_PHONE_STATE};
                PermissionCallback callback = new PermissionCallback() {
                    @Override
                    public void onGranted() {
                        new RegisterTask().execute();
                    }

                    @Override
                    public void onDenied() {

                    }
                };
                // Registration starts only from onGranted; a denial leaves the device unregistered
                // until register is called again.
                PermissionPromptView.checkPermissions(permissions, callback);
            }
        } else {
            Log.i("GCMPushNotifications", "No valid Google Play Services APK found.");
        }
    }

    private boolean isPlayServicesAvailable() {
        return GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity) == ConnectionResult.SUCCESS;
    }

    /**
     * Returns "" when no id is stored or when the stored version differs from the installed one.
     * For example, a stored version of 41 with an installed 42 gives "", so register fetches a new
     * id.
     */
    private String getStoredRegistrationId(Context context) {
        String registrationId = PrefsUtils.getString("registration_id");
        Log.d("GCMPushNotifications", "Reg ID:" + registrationId);
        if (registrationId.isEmpty()) {
            Log.i("GCMPushNotifications", "Registration not found.");
            return "";
        }
        int registeredVersion = PrefsUtils.getInt("appVersion");
        int currentVersion = getAppVersion(context);
        if (registeredVersion != currentVersion) {
            Log.i("GCMPushNotifications", "App version changed.");
            return "";
        }
        Log.d("REG ID : ", registrationId);
        return registrationId;
    }

    /**
     * Reads versionCode for this app's own package. The lookup failing is rethrown unchecked
     * rather than returned as a value.
     */
    private static int getAppVersion(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    /**
     * The version is saved next to the id so that getStoredRegistrationId can detect an upgrade.
     */
    private void storeRegistrationId(Context context, String regId) {
        PrefsUtils.setString("registration_id", regId);
        PrefsUtils.setInt("appVersion", getAppVersion(context));
        Log.d("GCMPushNotifications", regId);
    }

    private void sendRegistrationToServer() {
        ArrayList<BasicNameValuePair> getParams = new ArrayList<>();
        ArrayList<BasicNameValuePair> postParams = new ArrayList<>();
        // The debug flag is sent as "1" or "0" from AppConfig.DEBUG; no query parameters are used.
        postParams.add(new BasicNameValuePair("debug", AppConfig.DEBUG ? "1" : "0"));
        postParams.add(new BasicNameValuePair("registration_id", registrationId));
        postParams.add(new BasicNameValuePair("device_id", DeviceUtils.getDeviceId(activity)));

        // The reply is parsed as GCMRegisterIdResponse and handed to listener, which persists the
        // id on success.
        new GalroVanHttpClient().postForm("/gcm_devices", getParams, postParams, TypeToken.get(GCMRegisterIdResponse.class), listener);
    }

    private class RegisterTask extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(Void... params) {
            return fetchToken(params);
        }

        protected String fetchToken(Void... params) {
            String msg = "";
            try {
                // register normally sets the instance already; this fallback uses the application
                // context.
                if (gcmInstance == null) {
                    gcmInstance = GoogleCloudMessaging.getInstance(context);
                }
                // This call blocks, which is why it runs in doInBackground. On IOException the
                // field keeps the empty string that register found.
                registrationId = gcmInstance.register("YOUR_GCM_SENDER_ID");

                msg = "Device registered, registration ID=" + registrationId;
            } catch (IOException ex) {
                msg = "Error :" + ex.getMessage();
            }
            // The message is only passed on to onRegistered.
            return msg;
        }

        protected void onProgressUpdate(Void... progress) {
            this.reportProgress(progress);
        }

        protected void onPostExecute(String result) {
            this.onRegistered(result);
        }

        protected void reportProgress(Void... progress) {

        }

        /**
         * Runs on the main thread after the background attempt. The message text is not used; a
         * failed attempt leaves no id, and nothing is sent.
         */
        protected void onRegistered(String msg) {
            if (!registrationId.isEmpty()) {
                sendRegistrationToServer();
            }
        }
    }
}
