/*
 * Declares the screen changes callers request by name, with ids, models or flags as arguments,
 * while the implementation decides containers, animations and back stack. HomeNavigator implements
 * all of them except showPlaceholder.
 */
package com.galrovan.controllers.common.baseControllers;

import com.galrovan.models.buyerFeedback.Rating;
import com.galrovan.models.deals.BaseDeal;
import com.galrovan.models.deals.Merchant;

import java.util.ArrayList;

public interface Navigator {
    void showSplash();

    void hideSplash();

    void showStateSelection();

    void showChangeState();

    void showDeal(String dealId);

    void showAddFeedback(BaseDeal deal, int rating);

    void showDealReviews(ArrayList<Rating> ratingList,BaseDeal deal);

    void showServiceVariants(String dealId, String dealShortTitle, boolean showAddToCart);

    void showMap(String latitude, String longitude, String permalink, String title);

    void showMerchant(Merchant merchant);

    void showMerchantById(String merchantId);

    void showCoupon(String couponId);

    void showWishList();

    void showSearch(String query);

    void showCart();

    void showWallet();

    void showSignIn();

    void showForgotPassword();

    void showChangePassword();

    void showSignUp();

    void showChangePasswordOverlay();

    void showOrdersPlaced();

    void showTransactions();

    void showEnterPhoneNumber(boolean isVerificationSkippable);

    void showPhoneVerification();

    void showPaymentMethods();

    void showShippingAddresses();

    void showNewAddress();

    /**
     * Unlike the show methods, this asks an address list that is already shown to update itself,
     * and in HomeNavigator it does nothing when none is present.
     */
    void refreshShippingAddress();

    void showBrowser(String url, String title);

    void showDynamicBrowser(String url, String title);

    void showOrderComplete(boolean isMobileVerified);

    /**
     * The only method HomeNavigator leaves for its subclasses to implement.
     */
    void showPlaceholder();
}
