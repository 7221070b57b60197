/*
 * Reads and writes single values in one private preferences file named "galrovan", reached through
 * the application context. Each setter opens a fresh editor and commits synchronously, so the
 * value is stored when the call returns. Missing keys read as false, -1 or "", so a stored -1 or
 * "" cannot be told apart from an absent key.
 */
package com.galrovan.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.galrovan.GalroVanApplication;

public class PrefsUtils {
    // shared pref keys
    public static final String SHARED_PREF_KEY_USERNAME = "username";
    public static final String SHARED_PREF_KEY_AUTH_TOKEN = "auth_token";

    public static SharedPreferences getSharedPreferences() {
        return GalroVanApplication.getContext().getSharedPreferences("galrovan", Context.MODE_PRIVATE);
    }

    public static SharedPreferences.Editor getEditor() {
        return getSharedPreferences().edit();
    }

    public static void setBoolean(String key, boolean val) {
        getEditor().putBoolean(key, val).commit();
    }

    public static boolean getBoolean(String key) {
        return getSharedPreferences().getBoolean(key, false);
    }

    public static void setInt(String key, int val) {
        getEditor().putInt(key, val).commit();
    }

    public static int getInt(String key) {
        return getSharedPreferences().getInt(key, -1);
    }

    public static void setString(String key, String val) {
        getEditor().putString(key, val).commit();
    }

    public static String getString(String key) {
        return getSharedPreferences().getString(key, "");
    }

    public static void removeKey(String key) {
        getEditor().remove(key).commit();
    }
}
