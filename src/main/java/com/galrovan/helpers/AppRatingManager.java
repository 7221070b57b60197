package com.galrovan.helpers;

import com.galrovan.utils.PrefsUtils;

/**
 * Decides when the splash screen asks the user to rate the app: on every launch after the first,
 * until the user follows the prompt to the store listing, which disables it for good. Declining
 * saves nothing, so the question comes again on the next launch.
 */
public class AppRatingManager {

    private static final String RATING_DISABLED_KEY = "rating_disabled";

    public boolean shouldShowRating() {
        return !PrefsUtils.getBoolean(RATING_DISABLED_KEY) && !AppLaunchCounter.getInstance().isFirstLaunch();
    }

    public void disableRating() {
        PrefsUtils.setBoolean(RATING_DISABLED_KEY, true);
    }
}
