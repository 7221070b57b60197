/*
 * Reads the telephony device identifier through the activity's base context, returning an empty
 * string when the platform refuses access with a SecurityException.
 */
package com.galrovan.utils;

import android.app.Activity;
import android.content.Context;
import android.telephony.TelephonyManager;

public class DeviceUtils {
    public static String getDeviceId(Activity activity) {
        TelephonyManager manager = (TelephonyManager) activity.getBaseContext().getSystemService(Context.TELEPHONY_SERVICE);

        try {
            return manager.getDeviceId();
        } catch (SecurityException e) {
            e.printStackTrace();
            return "";
        }

    }
}
