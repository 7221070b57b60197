package com.galrovan.controllers.shipping;

import android.support.v4.app.FragmentManager;

import com.galrovan.controllers.common.baseControllers.HomeNavigator;
import com.galrovan.controllers.common.baseControllers.Home;
import com.galrovan.controllers.common.cart.address.SelectShippingAddressFragment;

public class MemberPresenter extends HomeNavigator {

    private Home home;
    private FragmentManager fragmentManager;

    public MemberPresenter(Home home, FragmentManager fragmentManager) {
        super(home, fragmentManager);
        this.home = home;
        this.fragmentManager = fragmentManager;
    }


    /**
     * Does nothing unless a select-shipping-address fragment is attached under that exact tag.
     * When one is, only its save button is shown again.
     */
    @Override
    public void refreshShippingAddress() {
        SelectShippingAddressFragment fragment = (SelectShippingAddressFragment) fragmentManager
                .findFragmentByTag("selectShippingAddressFragment");

        if (fragment != null) fragment.showSaveButton();
    }
}
