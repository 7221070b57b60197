package com.galrovan;

import android.location.Address;
import android.location.Geocoder;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The device's geocoder for tests that detect the state by location: every Geocoder the app makes
 * answers with the address of the place the device is in (Robolectric's own shadow answers only
 * the instance it was told about).
 */
@Implements(Geocoder.class)
public class DeviceGeocoder {
    /** The state the device is placed in (HomeTestBase places it in Lagos). */
    static String stateName = "Lagos";

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        Address address = new Address(Locale.getDefault());
        address.setAdminArea(stateName);
        address.setLatitude(latitude);
        address.setLongitude(longitude);
        return Collections.singletonList(address);
    }
}
