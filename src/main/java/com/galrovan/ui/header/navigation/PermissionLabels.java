/*
 * Maps a permission name to the word the permission prompt shows: four permissions have fixed
 * words, and any other falls back to the text after its last dot.
 */
package com.galrovan.ui.header.navigation;

import android.Manifest;

/**
 * The word the permission prompt uses for each permission the app asks for.
 */
public class PermissionLabels {

    public static String getLabel(String permission) {
        if (Manifest.permission.READ_PHONE_STATE.equals(permission)) {
            return "Phone";
        } else if (Manifest.permission.GET_ACCOUNTS.equals(permission)) {
            return "Contacts";
        } else if (Manifest.permission.ACCESS_FINE_LOCATION.equals(permission)) {
            return "Location";
        } else if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission)) {
            return "Storage";
        }
        // For example, "android.permission.CAMERA" gives "CAMERA"; a name without a dot comes back
        // whole, since lastIndexOf gives -1.
        return permission.substring(permission.lastIndexOf('.') + 1);
    }
}
