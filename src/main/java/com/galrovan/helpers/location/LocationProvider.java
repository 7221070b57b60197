/*
 * Wraps a Google Play services location client. start connects, onConnected checks the device's
 * location settings, and low-power updates are requested only once those settings are satisfied;
 * each fix is kept for getLocation. If the settings need changing and resolution is allowed, the
 * system dialog is launched with request code 1000, and the host must pass its result back so
 * updates can be requested. The public status field tells pollers where this stands: 2 after
 * connecting, 3 after suspension or failure, 1 once a location arrives, 0 before any callback.
 */
package com.galrovan.helpers.location;

import android.app.Activity;
import android.content.Context;
import android.content.IntentSender;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;

import com.galrovan.utils.DebugLog;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;

public class LocationProvider implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener {

  private GoogleApiClient               googleApiClient;
  private Activity                      activity;
  private LocationRequest               locationRequest;
  private boolean                       allowResolution;
  public int                     status;
  private Location location;

  public LocationProvider(Activity activity, boolean allowResolution) {
    this.activity = activity;
    this.allowResolution = allowResolution;
    googleApiClient = new GoogleApiClient.Builder(activity)
            .addApi(LocationServices.API)
            .addConnectionCallbacks(this)
            .addOnConnectionFailedListener(this)
            .build();

    locationRequest = LocationRequest.create();

    // The same request feeds the settings check, so the settings checked match the updates
    // requested.
    locationRequest.setPriority(LocationRequest.PRIORITY_LOW_POWER);
    locationRequest.setInterval(1000);
  }

  public void start() {
    googleApiClient.connect();
  }

  public void stop() {
    googleApiClient.disconnect();
  }

  @Override
  public void onConnected(Bundle bundle) {
    status = 2;
    checkLocationSettings();
  }

  public void requestLocationUpdates() {
    // Does nothing before the client connects; a SecurityException, thrown when location
    // permission is missing, is only printed.
    if (googleApiClient.isConnected()) {
      try {
        LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest,
            this);
      } catch (SecurityException e) {
        e.printStackTrace();
      }
    }
  }

  @Override
  public void onConnectionSuspended(int i) {
    status = 3;
    DebugLog.log("GoogleApiClient connection has been suspend");
  }

  @Override
  public void onConnectionFailed(ConnectionResult connectionResult) {
    status = 3;
    DebugLog.log("GoogleApiClient connection has failed");
  }

  @Override
  public void onLocationChanged(Location location) {
    // 1 tells pollers a fix exists; each later fix replaces the stored one.
    status = 1;
    this.location = location;
    DebugLog.log("Location acquired " + location.toString());
  }

  public Location getLocation() {
    return location;
  }

  private void checkLocationSettings() {
    LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
       .addLocationRequest(locationRequest);
    builder.setAlwaysShow(true);

    LocationServices
        .SettingsApi
        .checkLocationSettings(googleApiClient, builder.build())
        .setResultCallback(new ResultCallback<LocationSettingsResult>() {
          @Override
          public void onResult(LocationSettingsResult result) {
            Status status = result.getStatus();
            // Any other status code leaves status at 2 with no updates requested.
            switch (status.getStatusCode()) {
              case LocationSettingsStatusCodes.SUCCESS:
                requestLocationUpdates();
                break;
              case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                try {
                  if (allowResolution) {
                    // 1000 is the request code the activity sees in onActivityResult; a failure to
                    // send the intent is ignored, and the dialog is skipped when resolution is not
                    // allowed.
                    status.startResolutionForResult(activity, 1000);
                  }
                } catch (IntentSender.SendIntentException e) {
                }
                break;
            }
          }
        });
  }

  /**
   * On KitKat and later, enabled means the location mode is not off; a missing setting leaves the
   * mode at 0, the value of LOCATION_MODE_OFF, so it reports disabled. Older versions check that
   * the allowed-providers list is non-empty.
   */
  public static boolean isLocationEnabled(Context context) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
      int locationMode = 0;
      try {
        locationMode = Settings.Secure.getInt(context.getContentResolver(),
            Settings.Secure.LOCATION_MODE);
      } catch (Settings.SettingNotFoundException e) {
        e.printStackTrace();
      }
      return locationMode != Settings.Secure.LOCATION_MODE_OFF;
    } else {
      String locationProviders = Settings.Secure.getString(context.getContentResolver(),
          Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
      return  !TextUtils.isEmpty(locationProviders);
    }
  }
}
