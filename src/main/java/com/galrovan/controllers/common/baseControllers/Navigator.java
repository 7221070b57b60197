package com.galrovan.controllers.common.baseControllers;

import com.galrovan.models.buyerFeedback.Rating;
import com.galrovan.models.deals.BaseDeal;
import com.galrovan.models.deals.Merchant;

import java.util.ArrayList;

/**
 * Screen navigation contract for the home screen. Each method opens or hides one screen or dialog.
 */
public interface Navigator {
    void showSplash();

    void hideSplash();

    void showBottomPanel();

    void showOverlayPanel();

    void showDeal(String dealId);

    void showDealDetail(BaseDeal deal, int serviceVariant);

    void showDealReviews(ArrayList<Rating> ratingList,BaseDeal deal);

    void showDealList(String latitude, String longitude, boolean showSearch);

    void showMap(String latitude, String longitude, String pinTag, String pinTitle);

    void showMerchant(Merchant merchant);

    void showMerchantById(String merchantId);

    void showOrderById(String orderId);

    void showProfile();

    void showSearch(String query);

    void showAccount();

    void showWallet();

    void showSignIn();

    void showForgotPassword();

    void showChangePassword();

    void showSignUp();

    void showChangePasswordOverlay();

    void showOrdersPlaced();

    void showTransactions();

    /**
     * The flag is passed straight into EnterPhoneNumberDialog.newInstance.
     */
    void showEnterPhoneNumber(boolean isVerificationSkippable);

    void showPhoneVerification();

    void showPaymentMethods();

    void showShippingAddresses();

    void showNewAddress();

    void refreshShippingAddress();

    void showBrowser(String url, String title);

    void showDynamicBrowser(String url, String title);

    void showOrderComplete(boolean isOrderSuccess);

    /**
     * HomeNavigator does not implement this, so every concrete navigator must.
     */
    void showPlaceholder();
}
