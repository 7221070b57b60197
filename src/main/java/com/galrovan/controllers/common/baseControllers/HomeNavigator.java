/*
 * Carries out the Navigator screen requests by showing fragments inside the Home activity. Each
 * method either builds a FragmentTransaction that places the fragment in the full-screen or
 * below-header container, under a tag that is also its back-stack name, or hands the fragment to
 * home.showFullScreenFragment. Transactions built here are committed with commitAllowingStateLoss,
 * so navigation does not throw after the activity has saved its state, although such a change can
 * be lost on restore; dialogs use DialogFragment.show instead. Several methods first check a tag
 * with AppUtils.isFragmentVisible so that a repeated call does not stack a duplicate, and cart and
 * wish list fall back to sign-in when no auth token is stored. showPlaceholder is left to
 * subclasses.
 */
package com.galrovan.controllers.common.baseControllers;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.galrovan.R;
import com.galrovan.controllers.common.auth.ChangePasswordFragment;
import com.galrovan.controllers.common.auth.ChangePasswordOverlayFragment;
import com.galrovan.controllers.common.auth.EnterPhoneNumberDialog;
import com.galrovan.controllers.common.auth.ForgotPasswordFragment;
import com.galrovan.controllers.common.auth.PhoneVerificationDialog;
import com.galrovan.controllers.common.auth.SignInFragment;
import com.galrovan.controllers.common.auth.SignUpFragment;
import com.galrovan.controllers.common.browser.BrowserFragment;
import com.galrovan.controllers.common.browser.DynamicBrowserFragment;
import com.galrovan.controllers.common.cart.CartFragment;
import com.galrovan.controllers.common.cart.address.EnterNewAddressFragment;
import com.galrovan.controllers.common.cart.address.SelectShippingAddressFragment;
import com.galrovan.controllers.common.deals.DealDetailsFragment;
import com.galrovan.controllers.common.deals.DealMapFragment;
import com.galrovan.controllers.common.deals.feedback.AddFeedbackFragment;
import com.galrovan.controllers.common.deals.feedback.RatingListFragment;
import com.galrovan.controllers.common.deals.variants.ServiceVariantsFragment;
import com.galrovan.controllers.common.account.CouponDetailsFragment;
import com.galrovan.controllers.common.account.OrdersPlacedFragment;
import com.galrovan.controllers.common.checkout.OrderCompleteDialog;
import com.galrovan.controllers.common.checkout.PaymentMethodsFragment;
import com.galrovan.controllers.common.search.SearchFragment;
import com.galrovan.controllers.common.merchant.MerchantPageFragment;
import com.galrovan.controllers.common.onboarding.HomepageSelectStateFragment;
import com.galrovan.controllers.common.onboarding.SelectStateFragment;
import com.galrovan.controllers.common.onboarding.SplashFragment;
import com.galrovan.controllers.common.transactions.AccountTransactionsFragment;
import com.galrovan.controllers.common.wallet.WalletFragment;
import com.galrovan.controllers.common.wishlist.WishListPageFragment;
import com.galrovan.models.buyerFeedback.Rating;
import com.galrovan.models.deals.BaseDeal;
import com.galrovan.models.deals.Merchant;
import com.galrovan.analytics.Tracker;
import com.galrovan.utils.AppUtils;

import java.util.ArrayList;

public abstract class HomeNavigator implements Navigator {


    /**
     * Manager on which every transaction in this class is built, and in which hideSplash and
     * refreshShippingAddress look up fragments by tag.
     */
    FragmentManager fragmentManager;
    Home home;
    /**
     * Computed once at construction from the Home context.
     */
    boolean isTablet;

    public HomeNavigator(Home home, FragmentManager fragmentManager) {
        this.home = home;
        this.fragmentManager = fragmentManager;
        isTablet = AppUtils.isTablet(home);
    }

    @Override
    public void showSplash() {
        // The splash replaces the full-screen content without a back-stack entry, so Back cannot
        // return to it; hideSplash finds it again by the splashFragment tag.
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        SplashFragment fragment = new SplashFragment();
        fragmentTransaction.replace(R.id.home_full_screen_container_frame_layout, fragment, "splashFragment");
        fragmentTransaction.commitAllowingStateLoss();
        Tracker.trackScreen(home, "splashFragment");
    }

    @Override
    public void hideSplash() {

        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // Only an exit animation is set, so the splash slides out to the top when it is removed.
        fragmentTransaction.setCustomAnimations(0, R.anim.slide_out_to_top);

        Fragment fragment = fragmentManager.findFragmentByTag("splashFragment");
        // If AppUtils reports the tagged splash unavailable, the transaction is dropped without a
        // commit, so a second hideSplash call changes nothing.
        if (!AppUtils.isFragmentUnavailable(fragment)) {
            fragmentTransaction.remove(fragment);
            fragmentTransaction.commitAllowingStateLoss();
        }
    }

    @Override
    public void showStateSelection() {
        // Nothing is committed once Home has set its destroyed flag.
        if (!home.destroyed) {
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            // The four animation arguments are enter, exit, pop-enter and pop-exit; a pop-enter of
            // 0 means the screen underneath reappears without animation when Back pops this one.
            fragmentTransaction.setCustomAnimations(R.anim.slide_in_from_bottom, R.anim.slide_out_to_top, 0, R.anim.slide_out_to_top);
            fragmentTransaction.addToBackStack(SelectStateFragment.TAG);
            SelectStateFragment fragment = new SelectStateFragment();
            fragmentTransaction.replace(R.id.home_full_screen_container_frame_layout, fragment, SelectStateFragment.TAG);
            fragmentTransaction.commitAllowingStateLoss();
        }
    }


    @Override
    public void showChangeState() {
        // The tag check keeps a repeated call from stacking a second selector on top of a visible
        // one.
        if (!AppUtils.isFragmentVisible(home, HomepageSelectStateFragment.TAG)) {
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.setCustomAnimations(R.anim.slide_in_from_bottom, R.anim.slide_out_to_top, 0, R.anim.slide_out_to_top);
            fragmentTransaction.addToBackStack(HomepageSelectStateFragment.TAG);
            HomepageSelectStateFragment fragment = new HomepageSelectStateFragment();
            fragmentTransaction.replace(R.id.home_full_screen_container_frame_layout, fragment, HomepageSelectStateFragment.TAG);
            fragmentTransaction.commitAllowingStateLoss();
        }
    }

    @Override
    public void showSearch(String query) {
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // Search appears without animation in the below-header container, so the header stays in
        // place, unlike on the full-screen screens.
        fragmentTransaction.setCustomAnimations(0, 0, 0, 0);
        fragmentTransaction.addToBackStack("searchFragment");

        SearchFragment fragment = SearchFragment.newInstance(query);
        fragmentTransaction.replace(R.id.home_below_header_container_frame_layout, fragment, "searchFragment");
        fragmentTransaction.commitAllowingStateLoss();
    }

    @Override
    public void showDeal(String dealId) {
        // Screens passed to showFullScreenFragment leave the container, tag and back-stack
        // handling to Home; true is passed the same way for each such screen in this class.
        DealDetailsFragment fragment = DealDetailsFragment.newInstance(dealId);
        home.showFullScreenFragment(fragment, true);
    }


    @Override
    public void showAddFeedback(BaseDeal deal, int rating) {
        // Opens the feedback form for this deal and the chosen rating.
        AddFeedbackFragment fragment = AddFeedbackFragment.newInstance(deal, rating);
        home.showFullScreenFragment(fragment, true);
    }

    @Override
    public void showDealReviews(ArrayList<Rating> ratingList,BaseDeal deal) {
        RatingListFragment fragment = RatingListFragment.newInstance(ratingList,deal);
        home.showFullScreenFragment(fragment, true);
    }

    @Override
    public void showMerchant(Merchant merchant) {
        MerchantPageFragment fragment = MerchantPageFragment.newInstance(merchant);
        home.showFullScreenFragment(fragment, true);
    }

    @Override
    public void showMerchantById(String merchantId) {
        MerchantPageFragment fragment = MerchantPageFragment.newInstanceForMerchantId(merchantId);
        home.showFullScreenFragment(fragment, true);
    }

    @Override
    public void showWishList() {
        // An empty auth token is treated as signed out, so the sign-in screen is shown instead of
        // the wish list.
        if (AppUtils.getAuthToken().isEmpty())
            showSignIn();
        else {
            WishListPageFragment fragment=new WishListPageFragment();
            home.showFullScreenFragment(fragment, true);
        }
    }


    @Override
    public void showServiceVariants(String dealId, String dealShortTitle, boolean showAddToCart) {
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        ServiceVariantsFragment fragment = ServiceVariantsFragment.newInstance(dealId, dealShortTitle,showAddToCart);

        fragmentTransaction.setCustomAnimations(R.anim.slide_in_from_bottom, 0);
        fragmentTransaction.addToBackStack(ServiceVariantsFragment.TAG);
        // add rather than replace keeps the current screen under the variants view; it slides up
        // from the bottom and, with no pop animations set, leaves without one.
        fragmentTransaction.add(R.id.home_full_screen_container_frame_layout, fragment, ServiceVariantsFragment.TAG);
        fragmentTransaction.commitAllowingStateLoss();
    }


    @Override
    public void showWallet() {
        // A visible wallet is not opened again; it slides in from the bottom and slides out to the
        // bottom on exit and on Back.
        if (!AppUtils.isFragmentVisible(home, "walletFragment")) {
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.setCustomAnimations(R.anim.slide_in_from_bottom, R.anim.slide_out_to_bottom, 0, R.anim.slide_out_to_bottom);
            WalletFragment fragment = new WalletFragment();
            fragmentTransaction.replace(R.id.home_full_screen_container_frame_layout, fragment, "walletFragment");
            fragmentTransaction.addToBackStack("walletFragment");
            fragmentTransaction.commitAllowingStateLoss();
        }
    }

    @Override
    public void showSignIn() {
        // Guarded by tag, so repeated sign-in requests, such as those from showCart and
        // showWishList, do not stack.
        if (!AppUtils.isFragmentVisible(home, "signInFragment")) {
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.setCustomAnimations(R.anim.slide_in_from_bottom, R.anim.slide_out_to_top, R.anim.slide_in_from_top, R.anim.slide_out_to_bottom);
            fragmentTransaction.addToBackStack("signInFragment");
            SignInFragment fragment = new SignInFragment();
            fragmentTransaction.replace(R.id.home_full_screen_container_frame_layout, fragment, "signInFragment");
            fragmentTransaction.commitAllowingStateLoss();
        }
    }

    @Override
    public void showForgotPassword() {
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // Forgot password, change password and payment methods use the horizontal set: in from the
        // right and out to the left, reversed on Back.
        fragmentTransaction.setCustomAnimations(R.anim.slide_in_from_right, R.anim.slide_out_to_left, R.anim.slide_in_from_left, R.anim.slide_out_to_right);
        fragmentTransaction.addToBackStack("forgotPasswordFragment");
        ForgotPasswordFragment fragment = new ForgotPasswordFragment();
        fragmentTransaction.replace(R.id.home_full_screen_container_frame_layout, fragment, "forgotPasswordFragment");
        fragmentTransaction.commitAllowingStateLoss();
    }

    @Override
    public void showCart() {
        if (AppUtils.getAuthToken().isEmpty())
            showSignIn();
        else
            showCartScreen();
    }

    private void showCartScreen() {
        CartFragment fragment = new CartFragment();
        home.showFullScreenFragment(fragment, true);
    }

    @Override
    public void showChangePassword() {
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.setCustomAnimations(R.anim.slide_in_from_right, R.anim.slide_out_to_left, R.anim.slide_in_from_left, R.anim.slide_out_to_right);
        fragmentTransaction.addToBackStack("changePasswordFragment");
        ChangePasswordFragment fragment = new ChangePasswordFragment();
        fragmentTransaction.replace(R.id.home_full_screen_container_frame_layout, fragment, "changePasswordFragment");
        fragmentTransaction.commitAllowingStateLoss();
    }

    @Override
    public void showSignUp() {
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // Uses the same vertical animations as sign-in but its own back-stack entry, so Back pops
        // to whatever screen it replaced, such as sign-in.
        fragmentTransaction.setCustomAnimations(R.anim.slide_in_from_bottom, R.anim.slide_out_to_top, R.anim.slide_in_from_top, R.anim.slide_out_to_bottom);
        fragmentTransaction.addToBackStack("signUpFragment");
        SignUpFragment fragment = new SignUpFragment();
        fragmentTransaction.replace(R.id.home_full_screen_container_frame_layout, fragment, "signUpFragment");
        fragmentTransaction.commitAllowingStateLoss();
    }

    @Override
    public void showChangePasswordOverlay() {
        if (!AppUtils.isFragmentVisible(home, "changePasswordOverflowFragment")) {
            ChangePasswordOverlayFragment fragment = new ChangePasswordOverlayFragment();
            home.showFullScreenFragment(fragment, true);
        }
    }

    @Override
    public void showOrdersPlaced() {
        if (!AppUtils.isFragmentVisible(home, "ordersPlacedFragment")) {
            OrdersPlacedFragment fragment = new OrdersPlacedFragment();
            home.showFullScreenFragment(fragment, true);
        }
    }

    @Override
    public void showCoupon(String couponId) {
        CouponDetailsFragment fragment = CouponDetailsFragment.newInstance(couponId);
        home.showFullScreenFragment(fragment, true);
    }

    @Override
    public void showTransactions() {
        if (!AppUtils.isFragmentVisible(home, "transactionsFragment")) {
            AccountTransactionsFragment fragment = new AccountTransactionsFragment();
            home.showFullScreenFragment(fragment, true);
        }
    }

    @Override
    public void showEnterPhoneNumber(boolean isVerificationSkippable) {
        // DialogFragment.show adds the dialog under the tag and commits the given transaction
        // itself, without a back-stack entry.
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        EnterPhoneNumberDialog fragment = EnterPhoneNumberDialog.newInstance(isVerificationSkippable);
        fragment.show(fragmentTransaction, "enterPhoneNumberFragment");
    }


    @Override
    public void showPhoneVerification() {
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        PhoneVerificationDialog fragment = new PhoneVerificationDialog();
        fragment.show(fragmentTransaction, "phoneVerificationFragment");
    }

    @Override
    public void showPaymentMethods() {
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.setCustomAnimations(R.anim.slide_in_from_right, R.anim.slide_out_to_left, R.anim.slide_in_from_left, R.anim.slide_out_to_right);
        fragmentTransaction.addToBackStack("paymentMethodsFragment");
        PaymentMethodsFragment fragment = new PaymentMethodsFragment();
        fragmentTransaction.replace(R.id.home_full_screen_container_frame_layout, fragment, "paymentMethodsFragment");
        fragmentTransaction.commitAllowingStateLoss();
    }

    @Override
    public void showBrowser(String url, String title) {
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // Slides in from the bottom and out to the bottom on Back; the screen it covers and the
        // one that returns are not animated.
        fragmentTransaction.setCustomAnimations(R.anim.slide_in_from_bottom, 0, 0, R.anim.slide_out_to_bottom);
        fragmentTransaction.addToBackStack("BrowserFragment");
        BrowserFragment fragment = BrowserFragment.newInstance(url, title);
        fragmentTransaction.replace(R.id.home_full_screen_container_frame_layout, fragment, "BrowserFragment");
        fragmentTransaction.commitAllowingStateLoss();
        // The screen name carries the URL, so url /help is tracked as BrowserFragment:/help.
        Tracker.trackScreen(home,"BrowserFragment:" +url);

    }

    @Override
    public void showDynamicBrowser(String url, String title) {
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.setCustomAnimations(R.anim.slide_in_from_bottom, 0, 0, R.anim.slide_out_to_bottom);
        fragmentTransaction.addToBackStack("DynamicBrowserFragment");
        DynamicBrowserFragment fragment = DynamicBrowserFragment.newInstanceWithTitle(url, title);
        fragmentTransaction.replace(R.id.home_full_screen_container_frame_layout, fragment, "DynamicBrowserFragment");
        fragmentTransaction.commitAllowingStateLoss();
        Tracker.trackScreen(home,"DynamicBrowserFragment:" +url);

    }

    @Override
    public void showOrderComplete(boolean isMobileVerified) {
        // The orders list is opened first, unless it is already visible, so the confirmation
        // dialog committed next sits above it.
        showOrdersPlaced();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        OrderCompleteDialog fragment = OrderCompleteDialog.newInstance(isMobileVerified);
        fragment.show(fragmentTransaction, "orderCompleteDialogFragment");
    }

    @Override
    public void showShippingAddresses() {
        // The address list keeps this tag so that refreshShippingAddress can find it later.
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.setCustomAnimations(R.anim.slide_in_from_bottom, 0, 0, R.anim.slide_out_to_bottom);
        fragmentTransaction.addToBackStack("selectShippingAddressFragment");
        SelectShippingAddressFragment fragment = new SelectShippingAddressFragment();
        fragmentTransaction.replace(R.id.home_full_screen_container_frame_layout, fragment, "selectShippingAddressFragment");
        fragmentTransaction.commitAllowingStateLoss();
    }

    @Override
    public void showNewAddress() {
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.setCustomAnimations(R.anim.slide_in_from_bottom, R.anim.slide_out_to_top, R.anim.slide_in_from_top, R.anim.slide_out_to_bottom);
        fragmentTransaction.addToBackStack("enterNewAddressFragment");
        EnterNewAddressFragment enterNewAddress = new EnterNewAddressFragment();
        fragmentTransaction.replace(R.id.home_full_screen_container_frame_layout, enterNewAddress, "enterNewAddressFragment");
        fragmentTransaction.commitAllowingStateLoss();
    }

    @Override
    public void refreshShippingAddress() {
        // Looks up the address list by tag; when it is not in the manager, the call does nothing.
        SelectShippingAddressFragment fragment = (SelectShippingAddressFragment) fragmentManager
                .findFragmentByTag("selectShippingAddressFragment");

        if (fragment != null) fragment.showSaveButton();
    }



    @Override
    public void showMap(String lat, String lon, String permalink, String title) {
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // The map is added over the current screen and has no pop-exit animation, so Back removes
        // it at once.
        fragmentTransaction.setCustomAnimations(R.anim.slide_in_from_bottom, R.anim.slide_out_to_top, R.anim.slide_in_from_top, 0);
        fragmentTransaction.addToBackStack("mapFragment");
        DealMapFragment fragment = DealMapFragment.newInstance(title,lat,lon,permalink);
        fragmentTransaction.add(R.id.home_full_screen_container_frame_layout, fragment, "mapFragment");
        fragmentTransaction.commitAllowingStateLoss();

    }

}
