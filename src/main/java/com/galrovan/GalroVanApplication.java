package com.galrovan;

import android.app.Application;
import android.content.Context;

import permissions.runtime.core.PermissionManager;

/**
 * The application: keeps its context for the classes that have none of their own.
 */
public class GalroVanApplication extends Application {
    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        PermissionManager.init(this);
    }

    public static Context getContext() {
        return context;
    }
}
