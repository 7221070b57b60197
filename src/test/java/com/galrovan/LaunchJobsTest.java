package com.galrovan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.provider.Settings;

import com.galrovan.controllers.common.baseControllers.Home;
import com.galrovan.helpers.AppLaunchCounter;
import com.galrovan.models.locality.State;
import com.galrovan.utils.AccountUtils;
import com.galrovan.utils.PrefsUtils;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import host.LaunchHome;
import host.Screen;

/** The launch jobs: splash prompts, permission explainer, state by location or by hand, newsletter. */
public class LaunchJobsTest extends HomeTestBase {

    // ---- splash: update, share and rate prompts ----------------------------------------------

    @Test
    public void aForcedUpdateLeadsOnlyToTheStore() {
        server.data().getAsJsonObject("configuration").addProperty("minimum_supported_version", "2");
        launch();
        assertTrue(runUntil(() -> shows("A new version of GalroVan is available with faster checkout and new deals.")));
        assertFalse("no way to put it off", shows("Later"));
        tap("Update");
        assertStoreListingOpened();
    }

    @Test
    public void aSoftUpdateCanBePutOffForTheDeals() {
        server.data().getAsJsonObject("configuration").addProperty("android_app_version", "2");
        returningUserInLagos();
        launch();
        assertTrue(runUntil(() -> shows("Update available")));
        tap("Later");
        assertTrue(runUntil(() -> LaunchHome.dealCount(root()) > 0));
    }

    @Test
    public void aLaterLaunchRemindsToShareThenAsksForARating() {
        returningUserInLagos();
        PrefsUtils.setString("next_share_date", "2020 1 1"); // the reminder's day has come
        launch();
        assertTrue(runUntil(() -> shows("Tell your friends about GalroVan?")));
        tap("Later");
        assertTrue(runUntil(() -> LaunchHome.dealCount(root()) > 0));
        closeApp();

        // the next launch: the share reminder is two weeks off, so the rate prompt comes
        launch();
        assertTrue(runUntil(() -> shows("Do you like GalroVan? Please rate it.")));
        assertFalse(shows("Tell your friends about GalroVan?"));
        tap("Rate now");
        assertStoreListingOpened();
    }

    // ---- permission explainer ------------------------------------------------------------------

    @Test
    @Config(shadows = DeviceGeocoder.class)
    public void theExplainerAsksForPermissionsAndADenialGoesOn() {
        String[] asked = {Manifest.permission.READ_PHONE_STATE, Manifest.permission.GET_ACCOUNTS,
                Manifest.permission.ACCESS_FINE_LOCATION};
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(asked);
        launch();
        assertTrue(runUntil(() -> shows("Allow GalroVan to receive push notification, newsletters, show you deals based on your location")));
        tap("Continue");

        // the system asks; the person denies
        ShadowActivity.PermissionsRequest request = shadowOf(home).getLastRequestedPermission();
        assertEquals(Arrays.asList(asked), Arrays.asList(request.requestedPermissions));
        int[] denied = new int[asked.length];
        Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        home.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, denied);
        assertTrue(runUntil(() -> shows("Open settings")));
        tap("Not now");

        // on without them: no location, so the person picks the state
        assertTrue(runUntil(() -> shows("Welcome! Which state are you in?")));

        // back closes the app from there; the next start asks again on its own screen, and once
        // they are granted the state is found by location and the deals are listed
        home.onBackPressed();
        assertTrue(home.isFinishing());
        launch();
        assertTrue(runUntil(() -> Screen.find(root(), "Continue") != null));
        Screen.tap(Screen.find(root(), "Continue"));
        request = shadowOf(home).getLastRequestedPermission();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
        home.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[asked.length]);
        tap("Later"); // the launch count went on: a later launch asks for a rating
        assertTrue(runUntil(() -> LaunchHome.dealCount(root()) > 0));
    }

    // ---- state: by location, confirmation, change from the account menu ------------------------

    @Test
    @Config(shadows = DeviceGeocoder.class)
    public void theFirstStartFindsTheStateByLocation() {
        launch();
        assertTrue(runUntil(() -> LaunchHome.dealCount(root()) > 0));
        assertFalse("no state to pick by hand", shows("Welcome! Which state are you in?"));
        assertEquals("1", State.getSelectedStateId());
        assertTrue(shows("Food & Drinks"));
        assertFalse("Lagos has no travel tab", shows("Travel"));
    }

    @Test
    @Config(shadows = DeviceGeocoder.class)
    public void theAccountMenuChangesTheStateByHandOrByLocation() {
        launchAtHome();
        assertFalse(shows("Travel"));

        // by hand: Abuja
        root().findViewById(R.id.header_over_flow_menu_icon).performClick();
        tap("Change state (Lagos)");
        tap("Lagos");
        tap("Abuja");
        tap("SAVE");
        assertTrue("Abuja's tabs", runUntil(() -> shows("Travel") && LaunchHome.dealCount(root()) > 0));

        // by location, with location off at first: the person turns it on in the settings
        LocationManager locations = (LocationManager) home.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        root().findViewById(R.id.header_over_flow_menu_icon).performClick();
        tap("Change state (Abuja)");
        tap("Use my current location");
        assertTrue("the location settings open", runUntil(() -> shadowOf(home).peekNextStartedActivityForResult() != null));
        Intent settings = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.getAction());
        LaunchHome.placeDevice(6.45, 3.39);
        shadowOf(home).receiveResult(settings, Activity.RESULT_OK, null);
        assertTrue("Lagos's tabs", runUntil(() -> !shows("Travel") && shows("Food & Drinks") && LaunchHome.dealCount(root()) > 0));
        assertEquals("Lagos", State.getSelectedStateName());
    }

    // ---- newsletter ----------------------------------------------------------------------------

    @Test
    public void theDeviceAccountIsSubscribedToTheNewsletter() {
        shadowOf(AccountManager.get(RuntimeEnvironment.getApplication())).addAccount(new Account("ada@example.com", "com.google"));
        launchAtHome();
        // saved once the server has taken the subscription
        assertTrue(runUntil(() -> AccountUtils.getPrimaryEmail().equals("ada@example.com")));
    }

    // ---- helpers -------------------------------------------------------------------------------

    /** Someone who has launched the app before and chose Lagos then. */
    private void returningUserInLagos() {
        State.setSelectedStateId("1");
        State.setSelectedStateName("Lagos");
        AppLaunchCounter.getInstance().incrementLaunchCount();
    }

    private void assertStoreListingOpened() {
        assertTrue(runUntil(() -> shadowOf(home).peekNextStartedActivity() != null));
        Intent store = shadowOf(home).getNextStartedActivity();
        assertEquals("market://details?id=com.galrovan", String.valueOf(store.getData()));
        assertTrue(home.isFinishing());
    }
}
