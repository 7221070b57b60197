package com.galrovan.helpers;

import com.galrovan.utils.PrefsUtils;

/**
 * Counts app launches in the preferences, so the count survives restarts. The splash screen adds
 * one per launch; a count of one or less means this is the first launch. A single shared
 * instance, until finish clears it.
 */
public class AppLaunchCounter {

    private static final String LAUNCH_COUNT_KEY = "launch_count";

    private static AppLaunchCounter instance;

    private AppLaunchCounter() {
    }

    public static AppLaunchCounter getInstance() {
        if (instance == null) {
            instance = new AppLaunchCounter();
            return instance;
        }
        return instance;
    }

    public void incrementLaunchCount() {
        PrefsUtils.setInt(LAUNCH_COUNT_KEY, getLaunchCount() + 1);
    }

    /**
     * A missing key reads as -1 from the preferences and counts as no launch yet.
     */
    private int getLaunchCount() {
        return Math.max(PrefsUtils.getInt(LAUNCH_COUNT_KEY), 0);
    }

    public boolean isFirstLaunch() {
        return getLaunchCount() <= 1;
    }

    /**
     * Called when the app closes. The count stays in the preferences.
     */
    public void finish() {
        instance = null;
    }
}
