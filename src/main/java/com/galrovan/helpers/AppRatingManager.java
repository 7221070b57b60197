package com.galrovan.helpers;

import com.galrovan.utils.PrefsUtils;

/**
 * Decides when the splash screen asks the user to rate the app: on every fifth launch, until the
 * user follows the prompt to the store listing, which disables it for good. Declining only puts
 * the question off to a later launch.
 */
public class AppRatingManager {

    private static final String RATING_DISABLED_KEY = "rating_disabled";
    private static final int LAUNCHES_BETWEEN_PROMPTS = 5;

    public boolean shouldShowRating() {
        if (PrefsUtils.getBoolean2(RATING_DISABLED_KEY)) {
            return false;
        }
        // The splash screen counts its launch before this is asked, so the fifth launch reads 5.
        int launchCount = AppLaunchCounter.getInstance().getLaunchCount();
        return launchCount > 0 && launchCount % LAUNCHES_BETWEEN_PROMPTS == 0;
    }

    public void disableRating() {
        PrefsUtils.setBoolean(RATING_DISABLED_KEY, true);
    }
}
