package com.galrovan.controllers.guest.presenters;

import android.support.v4.app.k;

import com.galrovan.controllers.common.baseControllers.Home;
import com.galrovan.controllers.common.baseControllers.HomeNavigator;

public class HomeController extends HomeNavigator {

	private Home home;
	private k fragmentManager;

	public HomeController(Home home, k fragmentManager) {
		super(home, fragmentManager);
		this.home = home;
		this.fragmentManager = fragmentManager;
	}

	/**
	 * Overrides showPlaceholder with no action, so this controller shows no placeholder.
	 */
	@Override
	public void showPlaceholder() {

	}
}
