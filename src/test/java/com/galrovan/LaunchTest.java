/*
 * Two launch checks: a first start with no saved state picks a state on screen and waits for the
 * server's deals, and a large-screen configuration checks which presenter Home takes for a
 * returning user.
 */
package com.galrovan;

import static org.junit.Assert.assertTrue;

import com.galrovan.controllers.guest.presenters.HomeController;
import com.galrovan.controllers.shipping.MemberPresenter;

import org.junit.Test;
import org.robolectric.annotation.Config;

import host.LaunchHome;

public class LaunchTest extends HomeTestBase {

    @Test
    public void firstStartPicksAStateAndListsTheServersDeals() {
        launch();
        assertTrue(home.getPresenter() instanceof HomeController);
        tap("Select state");
        tap("Lagos");
        tap("See deals");
        // Both conditions are polled together, so the list must have rows and the named deal must
        // be among them.
        assertTrue(runUntil(() -> LaunchHome.dealCount(root()) > 0 && shows("Grilled Chicken Platter")));
    }

    @Test
    @Config(qualifiers = "sw720dp-w1280dp-h800dp")
    public void aLargeScreenStartsWithTheMemberPresenter() {
        launchAtHome();
        assertTrue(home.getPresenter() instanceof MemberPresenter);
    }
}
