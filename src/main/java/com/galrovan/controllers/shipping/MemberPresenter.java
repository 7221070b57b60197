/*
 * Navigator for the shipping member area, built on HomeNavigator. It passes the activity and
 * fragment manager to the parent and keeps its own references to both. Its only change to the
 * parent's behavior is the showPlaceholder override.
 */
package com.galrovan.controllers.shipping;

import android.support.v4.app.FragmentManager;

import com.galrovan.controllers.common.baseControllers.HomeNavigator;
import com.galrovan.controllers.common.baseControllers.Home;

public class MemberPresenter extends HomeNavigator {

    private Home home;
    private FragmentManager fragmentManager;

    public MemberPresenter(Home home, FragmentManager fragmentManager) {
        super(home, fragmentManager);
        this.home = home;
        this.fragmentManager = fragmentManager;
    }


    /**
     * Overrides showPlaceholder with no action, so this presenter shows no placeholder.
     */
    @Override
    public void showPlaceholder() {

    }
}
