/*
 * Finds the user's state name from the device location. After location permission is granted, a
 * worker thread connects a LocationProvider, polls for a fix, stops the provider, reverse-geocodes
 * the fix and passes the result to the callback on the UI thread. status moves from -1 through
 * STARTED and STATUS_RUNNING to STATUS_DONE so other code can poll progress. The host activity
 * must forward settings-dialog results to onActivityResult.
 */
package com.galrovan.helpers.location;

import android.app.Activity;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;

import com.galrovan.ui.header.navigation.PermissionPromptView;
import com.galrovan.controllers.common.baseControllers.Home;
import com.galrovan.utils.DebugLog;

import java.util.List;
import java.util.Locale;

import permissions.runtime.core.PermissionCallback;

public class StateLocator {

    public static int STARTED         = 0;
    public static int STATUS_RUNNING  = 1;
    public static int STATUS_DONE     = 2;

    private Home                          home;
    private LocationProvider              locationProvider;
    private boolean                       stopRequested;
    private boolean                       allowResolution;
    private String                        stateName = "";
    /**
     * volatile because the worker thread writes it while getStatus may read it from other threads.
     */
    private volatile int status = -1;
    private PermissionPromptView permissionPromptView;

    public StateLocator(Home home, boolean allowResolution) {
        this.home = home;
        locationProvider = new LocationProvider(home, allowResolution);
        this.permissionPromptView = PermissionPromptView.getInstance(home);
        this.allowResolution = allowResolution;
    }

    public void detectState(final StateCallback callback) {
        String[] permissions = {android.Manifest.permission.ACCESS_FINE_LOCATION};
        PermissionPromptView.checkPermissions(permissions, new PermissionCallback() {
            @Override
            public void onGranted() {
                // While a detection is running, a new call starts nothing and this callback is
                // never invoked.
                if (status != STATUS_RUNNING) {
                    Thread thread = new Thread() {
                        @Override
                        public void run() {
                            status = StateLocator.STARTED;
                            stopRequested = false;
                            locationProvider.start();
                            performDetection();

                            home.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // stateName is overwritten only when a fix arrives, so without
                                    // one the callback gets the previous value, which is empty if
                                    // no lookup has succeeded.
                                    callback.onStateResolved(stateName);
                                }
                            });
                        }
                    };
                    thread.start();
                }
            }

            @Override
            public void onDenied() {
                // Without permission the callback gets an empty name at once and no thread is
                // started.
                callback.onStateResolved("");
            }
        });
    }

    public void stopLocationUpdates() {
        locationProvider.stop();
        stopRequested = true;
    }

    private void performDetection() {
        status = STATUS_RUNNING;
        waitForLocation(13);
        if (locationProvider.status == 1) {
            resolveStateName(locationProvider.getLocation());
        }
        status = STATUS_DONE;
    }

    private void waitForLocation(int timeoutInSeconds) {

        // With location services off, integer division halves the wait, so 13 seconds becomes 6.
        if(!LocationProvider.isLocationEnabled(home)){
            timeoutInSeconds = timeoutInSeconds/2;
        }

        // Polls once a second until a fix arrives, stopLocationUpdates is called, or the time runs
        // out; the provider is disconnected on every exit.
        for (int i = 0; i < timeoutInSeconds; i++) {
            if (locationProvider.status == 1 || stopRequested) {
                break;
            }
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
            }
        }
        stopLocationUpdates();
    }

    private void resolveStateName(Location location) {
        DebugLog.log("Processing location " + location.toString());
        Geocoder geocoder = new Geocoder(home, Locale.getDefault());
        try {
            List<Address> addresses = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            // Takes the admin area of the first match; an empty result list or a geocoder failure
            // lands in the catch and gives an empty name.
            Address address = addresses.get(0);
            stateName = address.getAdminArea();
            DebugLog.log("State : " + stateName);
        } catch (Exception e) {
            stateName = "";
            e.printStackTrace();
        }
    }

    public int getStatus() {
        return status;
    }

    public void onActivityResult(int requestCode, int resultCode) {
        switch (requestCode) {
            // Code 1000 matches the one LocationProvider uses for the settings dialog; accepting
            // resumes updates, while cancelling disconnects and marks detection done.
            case 1000:
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        locationProvider.requestLocationUpdates();
                        break;
                    case Activity.RESULT_CANCELED:
                        locationProvider.stop();
                        status = STATUS_DONE;
                        break;
                }
        }
    }
}
