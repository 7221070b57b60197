/*
 * Writes debug-level logcat lines under a fixed tag only when the debug or verbose flag is set; a
 * null message logs as the tag followed by "null".
 */
package com.galrovan.utils;

import android.util.Log;

import com.galrovan.AppConfig;

public class DebugLog {
    private static String tag = "galrovan ";

    public static void log(Object msg) {
        if (AppConfig.DEBUG || AppConfig.isVerbose) {
            String message = tag + "null";

            if (msg != null) {
                message = tag + msg.toString();
            }

            Log.d(tag, message);
        }
    }
}
