/*
 * Runs at app launch: chooses a layout and theme from the current season, asks for three
 * permissions, then, whether they are granted or denied, requests the configuration from the
 * server with the saved state id if there is one. The configuration reply chooses one outcome: a
 * forced or soft update dialog, a share prompt, a rate prompt, or going on to home. When no state
 * is saved, location detection runs alongside the request, and proceedToHome waits for it on a
 * background thread to either confirm the detected state or open state selection. Errors swap the
 * logo for the message and a retry button that restarts from the permission request. Each attach
 * adds one to the launch count.
 */
package com.galrovan.controllers.common.onboarding;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.balysv.materialripple.MaterialRippleLayout;
import com.galrovan.R;
import com.galrovan.animation.RippleHelper;
import com.galrovan.controllers.common.baseControllers.Home;
import com.galrovan.data.EmailSubscriber;
import com.galrovan.helpers.AppLaunchCounter;
import com.galrovan.helpers.AppRatingManager;
import com.galrovan.helpers.GalroVanHttpClient;
import com.galrovan.helpers.ShareReminder;
import com.galrovan.helpers.StateSelector;
import com.galrovan.helpers.location.StateCallback;
import com.galrovan.helpers.location.StateLocator;
import com.galrovan.models.LocalError;
import com.galrovan.models.ServerResponseListener;
import com.galrovan.models.configuration.ConfigurationResponse;
import com.galrovan.models.locality.State;
import com.galrovan.ui.header.DialogHelper;
import com.galrovan.ui.header.SeasonManager;
import com.galrovan.ui.header.navigation.PermissionPromptView;
import com.galrovan.utils.AppUtils;
import com.galrovan.utils.DebugLog;
import com.galrovan.utils.StringUtils;
import com.google.gson.reflect.TypeToken;

import permissions.runtime.core.PermissionCallback;
import com.galrovan.controllers.common.deals.HomeViewPagerFragment;

import java.lang.reflect.Field;
import java.util.HashMap;

public class SplashFragment extends Fragment implements StateSelectView{

    private Home home;
    /**
     * Decides whether the rate prompt shows and records when rating is turned off.
     */
    private AppRatingManager ratingManager;
    private SeasonManager seasonManager;
    private TextView errorText;
    private Button retryButton;
    private ImageView backgroundImage;
    private ImageView easterImage;
    private ImageView logoImage;
    private MaterialRippleLayout retryRipple;
    /**
     * Decides whether the share prompt is due and stores the next date to show it.
     */
    private ShareReminder shareHelper;
    /**
     * Read once in onViewCreated; an empty string means no state is saved, which turns on location
     * detection.
     */
    private String stateId;
    /**
     * Passed to AppUtils.waitForTask so proceedToHome can wait on its detection.
     */
    public StateLocator locationHelper;
    private PermissionPromptView permissionHelper;
    /**
     * Written by the detection callback and read on the UI thread after the wait; it stays empty
     * if no state was resolved.
     */
    private String detectedLocation = "";
    private boolean isTablet;

    /**************************************************************************|
    |---------------------------- BASE FUNCTIONS -------------------------------|
    |**************************************************************************/
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        seasonManager = SeasonManager.getInstance();
        // Read before inflating because the season chooses the layout.
        int seasonCode = seasonManager.getSeasonalEvent();
        View view;
        // season code 4 uses the easter layout
        if (seasonCode == 4) {
            view = inflater.inflate(R.layout.splash_easter, container, false);
        } else {
            view = inflater.inflate(R.layout.splash, container, false);
        }
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        home = (Home) getActivity();
        isTablet = AppUtils.isTablet(home);

        // findViewById returns null for ids missing from the inflated layout, which is why
        // easterImage is null-checked later.
        errorText = (TextView) view.findViewById(R.id.splash_error_text_view);
        retryButton = (Button) view.findViewById(R.id.splash_error_retry_button);
        backgroundImage = (ImageView) view.findViewById(R.id.splash_galrovan_background);
        logoImage = (ImageView) view.findViewById(R.id.splash_galrovan_image);
        easterImage = (ImageView) view.findViewById(R.id.splash_galrovan_image_easter);

        // The ripple wrapper is kept in a field.
        retryRipple = RippleHelper.applyRipple(retryButton);
        ratingManager = new AppRatingManager();
        shareHelper = new ShareReminder();
        // Must run after the views are found, since it changes their images and colours.
        applySeasonTheme();

        // The retry button stays hidden until showError reveals it.
        hideRetry();
        setListeners();
        permissionHelper = PermissionPromptView.getInstance(home);
        // Created with false here, unlike the home-page screen, which passes true.
        locationHelper = new StateLocator(home, false);
        // Read before requestPermissions, whose callbacks use it in loadConfiguration.
        stateId = State.getSelectedStateId();
        requestPermissions();
    }





    /**************************************************************************|
    |-------------------------------- PERMISSIONS ------------------------------|
    |**************************************************************************/
    private void requestPermissions() {
        // The three reasons and three permissions are paired by position. Both outcomes load
        // configuration, so refusing does not block launch.
        permissionHelper.requestPermissions(
            new String[]{"receive push notification", "newsletters", "show you deals based on your location"},
            new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.GET_ACCOUNTS, Manifest.permission.ACCESS_FINE_LOCATION},
            new PermissionCallback() {
                @Override
                public void onGranted() {
                    loadConfiguration();
                }

                @Override
                public void onDenied() {
                    loadConfiguration();
                }
            },
            false);
    }

    /**************************************************************************|
    |---------------------------------- DESIGN -------------------------------|
    |**************************************************************************/
    private void setListeners() {
        retryButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry restores the logo and reruns the whole chain, including the permission
                // prompt.
                hideRetry();
                showSplashLogo();
                requestPermissions();
            }
        });
    }
    // season codes: 1 christmas, 2 new year, 3 valentine's
    private void applySeasonTheme() {
        // Only codes 1 to 3 change anything, and only code 3 changes colours; any other code,
        // including 4, keeps the layout's defaults.
        switch(SeasonManager.getInstance().getSeasonalEvent()) {
            case 1:
                logoImage.setImageResource(R.drawable.splash_galrovan_text_xmas);
                break;
            case 2:
                logoImage.setImageResource(R.drawable.splash_galrovan_text_new_year);
                break;
            case 3:
                logoImage.setImageResource(R.drawable.splash_galrovan_text_valentines);
                backgroundImage.setImageResource(R.drawable.splash_bg_valentines);
                errorText.setTextColor(getResources().getColor(R.color.color_primary));
                retryButton.setBackgroundColor(getResources().getColor(R.color.color_primary));
                retryButton.setTextColor(getResources().getColor(R.color.white));
                // The white status bar and white parent background are set only for code 3; the
                // cast requires the background image's parent to be a RelativeLayout.
                AppUtils.setStatusBarColor(home, R.color.white);
                ((RelativeLayout) backgroundImage.getParent()).setBackgroundColor(getResources().getColor(com.galrovan.R.color.white));
                break;
        }
    }


    /**************************************************************************|
    |------------------------------- SERVER REQUESTS -----------------------------|
    |**************************************************************************/
    private void loadConfiguration() {
        // Detection starts only without a saved state and runs alongside the request; its result
        // is read later in proceedToHome.
        if (stateId.equals("")) {
            locationHelper.detectState(new StateCallback() {
                @Override
                public void onStateResolved(String stateName) {
                    detectedLocation = stateName;
                }
            });
        }
        HashMap<String, String> parameters = new HashMap<String, String>();
        // state_id is sent only when a non-blank id is saved; otherwise the map stays empty.
        if (StringUtils.isNotBlank(stateId)) {
            parameters.put("state_id", stateId);
        }
        GalroVanHttpClient client = new GalroVanHttpClient();
        client.request(GalroVanHttpClient.RequestType.GET, "/configurations", parameters, TypeToken.get(ConfigurationResponse.class), responseListener);
    }

    private ServerResponseListener responseListener = new ServerResponseListener() {
        @Override
        public void handleResponse(LocalError error, Object response) {
            // Drops replies that arrive after the fragment became unavailable, so no views are
            // touched.
            if(AppUtils.isFragmentUnavailable(SplashFragment.this)){
                return;
            }
            if (error != null) {
                showError(error.errorMessage);
            } else {
                handleConfiguration((ConfigurationResponse) response);
            }
        }
    };

    private void handleConfiguration(ConfigurationResponse configuration) {
        DebugLog.log("11111111111 handleConfigurationResponse");
        if (configuration == null) {
            // A missing reply with no error shows as a message with the retry button.
            showError("For Developer: Configuration Response is null in handleConfigurationData.");
        } else {
            configuration.print();
            // Saved before the checks, so every branch, even an update dialog, keeps the new
            // configuration.
            configuration.saveInSharedPreferences();
            // Float comparison: at version 2.3 with minimum 2.5 the forced update shows; with
            // minimum 2.0 and current 2.4 the soft one shows; at 2.4 or above the share and rate
            // checks follow.
            float version = AppUtils.getCurrentAppVersion();
            if (version < configuration.getMinimumSupportedVersion()) {
                // show force update.
                showUpdateDialog(configuration.getAndroidUpdateMessage(), false);

            } else if (version < configuration.getCurrentAppVersion()) {
                // show soft upgrade
                showUpdateDialog(configuration.getAndroidUpdateMessage(), true);

            } else if (shareHelper.isShareDateReached()) {
                // Share is checked before rating, so at most one of these prompts shows per
                // launch.
                showShareDialog();

            } else if (ratingManager.shouldShowRating()) {
                showRateDialog();

            } else {
                // all ok, launch home screen.
                proceedToHome();
            }
        }
    }




    /**************************************************************************|
    |------------------------------- DISPLAY ERRORS ----------------------------|
    |**************************************************************************/
    @Override
    public void showError(String error) {
        // Hides the logo and shows the error text in its place, then shows the retry button.
        hideSplashLogo();
        errorText.setText(error);
        showRetry();
    }





    /**************************************************************************|
    |------------------------------ RATE, SHARE, UPDATE ------------------------|
    |**************************************************************************/
    private void proceedToHome() {
        // An empty id means no saved state, so the detection result decides where to go.
        if (stateId.equals("")) {
            // The selector gets this fragment as its view; here hideLoading does nothing.
            final StateSelector stateSelector = new StateSelector(this, home);
            new Thread() {
                public void run() {
                    // Blocks only this background thread, passing 10 and the locator, so detection
                    // started in loadConfiguration can finish before the result is read.
                    AppUtils.waitForTask(home, 10, locationHelper);
                    home.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Confirms only when a non-empty detected name matches a known state;
                            // otherwise the state-selection screen opens.
                            if (detectedLocation != null && !detectedLocation.isEmpty() && stateSelector.selectStateByName(detectedLocation)){
                                stateSelector.confirmCurrentState();
                            }else if(!home.destroyed) {
                                home.getPresenter().hideSplash();
                                home.getPresenter().showStateSelection();
                            }
                        }
                    });
                }
            }.start();
        }else {
            // subscribe to emails for the selected state.
            new EmailSubscriber(home).subscribe(stateId);
            home.getPresenter().hideSplash();

            // launch home screen.
            home.showHeaderFragment(new HomeViewPagerFragment(), false);
        }
    }

    private void showUpdateDialog(String message, boolean allowStay) {
        // allowStay is true for the soft update and false for the forced one; the second listener
        // carries on to home.
        DialogHelper.showUpgradeDialog(home, message, allowStay, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // open app listing
                try {
                    // start activity.
                    home.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.galrovan")));
                    // The app closes after opening its store listing; if starting the activity
                    // throws, nothing further happens.
                    home.finish();
                } catch (Exception e) {}
            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // continue
                proceedToHome();
            }
        });
    }

    private void showRateDialog() {
        DialogHelper.showRateAppDialog(home, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // open app listing
                try {
                    // disable rating.
                    ratingManager.disableRating();
                    // start activity.
                    home.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.galrovan")));
                    // The app closes after opening the listing so the user returns to a fresh
                    // launch.
                    home.finish();
                } catch (Exception e) {
                    // No app could open the listing: carry on as the other button does.
                    proceedToHome();
                }
            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // carry on
                proceedToHome();
            }
        });
    }

    private void showShareDialog() {
        DialogHelper.showShareAppDialog(home, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) { // share button clicked
                try {
                    // The next share date is saved only if sharing returns normally; if it throws,
                    // nothing else happens.
                    AppUtils.shareText(home, getString(R.string.share_app_message));
                    shareHelper.saveNextShareDate();
                    home.finish();
                } catch (Exception e) {}
            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) { // cancel button clicked
                // carry on
                shareHelper.saveNextShareDate();
                proceedToHome();
            }
        });
    }

    @Override
    public void hideLoading() {

    }

    /**************************************************************************|
    |------------------------------- SHOW, HIDE ERRORS -------------------------|
    |**************************************************************************/
    private void hideRetry() {
        retryButton.setVisibility(View.GONE);
    }
    private void showRetry() {
        retryButton.setVisibility(View.VISIBLE);
    }
    private void showSplashLogo() {
        if (easterImage != null) {easterImage.setVisibility(View.VISIBLE);}
        logoImage.setVisibility(View.VISIBLE);
        errorText.setVisibility(View.GONE);
    }
    private void hideSplashLogo() {
        if (easterImage != null) {easterImage.setVisibility(View.GONE);}
        logoImage.setVisibility(View.GONE);
        errorText.setVisibility(View.VISIBLE);
    }


    /**************************************************************************|
    |--------------------------------- MORE BASE FUNCTIONS ---------------------|
    |**************************************************************************/
    @Override
    public void onAttach(Context context) {
        // Counted before super.onAttach, once for each attach, and read later by the rating logic.
        AppLaunchCounter.getInstance().incrementLaunchCount();
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        try {
            // Sets the support Fragment's private child fragment manager field to null by
            // reflection when detaching. A missing or inaccessible field is rethrown as a
            // RuntimeException.
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);

        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }
}
