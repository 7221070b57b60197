/*
 * Guest-side navigator that passes its Home and FragmentManager to the superclass and keeps its
 * own copies. It has showPlaceholder do nothing.
 */
package com.galrovan.controllers.guest.presenters;

import android.support.v4.app.FragmentManager;

import com.galrovan.controllers.common.baseControllers.Home;
import com.galrovan.controllers.common.baseControllers.HomeNavigator;

public class HomeController extends HomeNavigator {

	private Home home;
	private FragmentManager fragmentManager;

	public HomeController(Home home, FragmentManager fragmentManager) {
		super(home, fragmentManager);
		this.home = home;
		this.fragmentManager = fragmentManager;
	}

	@Override
	public void showPlaceholder() {

	}
}
