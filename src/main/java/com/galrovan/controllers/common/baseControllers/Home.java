/*
 * Hosts the app's fragments in two containers, one below the header and one full screen, each
 * added under a tag that is also its back stack name. On create it picks a Navigator by device
 * type, binds the views and hands control to that presenter, which asks for the splash screen.
 * Back presses run a fixed chain: finish on an empty stack, do nothing while the loader shows,
 * close an open search overlay, finish on the home pager, and otherwise let the top BaseFragment
 * handle the press or pop it. After each back stack change it calls the new top fragment's
 * onResume and tracks the screen. The public destroyed flag is read by BaseFragment.onResume, and
 * the header, search and cart calls pass on to SearchHeader.
 */
package com.galrovan.controllers.common.baseControllers;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ListView;

import com.galrovan.R;
import com.galrovan.analytics.Tracker;
import com.galrovan.animation.FadeInAnimation;
import com.galrovan.animation.FadeOutAnimation;
import com.galrovan.controllers.common.deals.DealDetailsBaseFragment;
import com.galrovan.controllers.common.deals.HomeViewPagerFragment;
import com.galrovan.controllers.common.onboarding.HomepageSelectStateFragment;
import com.galrovan.controllers.guest.presenters.HomeController;
import com.galrovan.controllers.shipping.MemberPresenter;
import com.galrovan.helpers.AppLaunchCounter;
import com.galrovan.ui.header.SearchHeader;
import com.galrovan.ui.header.navigation.PermissionPromptView;
import com.galrovan.utils.AppUtils;
import com.galrovan.utils.DebugLog;
import com.galrovan.utils.StringUtils;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

import permissions.runtime.helper.RuntimePermissions;

public class Home extends FacebookBaseActivity implements FragmentManager.OnBackStackChangedListener, HostActivityInterface {

    /**
     * Set once in onCreate; package-private so classes in this package can reach it without the
     * getter.
     */
    Navigator presenter;
    private View fullScreenLoader;
    private SearchHeader headerHelper;
    private View searchBackground;
    private ListView searchListView;
    private View permissionLayout;
    private DecimalFormat priceFormat;
    private DecimalFormatSymbols priceFormatSymbols;

    /**
     * False from onCreate until onDestroy; fragments read it before touching the header.
     */
    public boolean destroyed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.home);

        destroyed = false;

        // Phones get HomeController and tablets get MemberPresenter, both bound to the same
        // support fragment manager.
        if (!AppUtils.isTablet(this)) {
            presenter = new HomeController(this, getSupportFragmentManager());
        } else {
            presenter = new MemberPresenter(this, getSupportFragmentManager());
        }

        // Registered before showSplash, so the first transaction the presenter commits already
        // reaches onBackStackChanged.
        getSupportFragmentManager().addOnBackStackChangedListener(this);
        // Must run before setupSearchOverlayClick, which uses the searchBackground found here.
        initViews();
        setupSearchOverlayClick();
        initPriceFormat();
        presenter.showSplash();
    }

    /**
     * Builds the format on demand if onCreate has not run yet.
     */
    public DecimalFormat getPriceFormat() {
        if (priceFormat == null) {
            initPriceFormat();
        }

        return priceFormat;
    }

    private void initPriceFormat() {
        // The pattern has no fraction digits and groups by three with a forced comma, so 1234567
        // prints as "1,234,567" in any locale.
        priceFormat = new DecimalFormat("#,###");
        priceFormatSymbols = new DecimalFormatSymbols();
        priceFormatSymbols.setGroupingSeparator(',');
        priceFormat.setGroupingSize(3);
        priceFormat.setGroupingUsed(true);
        priceFormat.setDecimalFormatSymbols(priceFormatSymbols);
    }

    public Navigator getPresenter() {
        return presenter;
    }

    public void initViews() {
        headerHelper = new SearchHeader(this, findViewById(R.id.home_parent_layout));
        headerHelper.setup();
        searchBackground = findViewById(R.id.home_below_header_search_background);
        searchListView = (ListView) findViewById(R.id.home_below_header_search_listview);
        fullScreenLoader = findViewById(R.id.home_full_screen_loader);
        permissionLayout = findViewById(R.id.permission_layout);
    }

    private void setupSearchOverlayClick() {
        searchBackground.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap on the dim overlay closes the search and hides the overlay, but only while
                // it is on screen.
                if (searchBackground.isShown()) {
                    headerHelper.closeSearch();
                    searchBackground.setVisibility(View.GONE);
                }

            }
        });
    }

    @Override
    public void onBackPressed() {

        int fragmentCounter = getSupportFragmentManager().getBackStackEntryCount();

        for (int i = 0; i < fragmentCounter; i++) {
            DebugLog.log("back stack entry @ " + i + " = " + getSupportFragmentManager().getBackStackEntryAt(i).getName());
        }

        // An empty stack means nothing is shown above the activity, so back closes it.
        if (fragmentCounter == 0) {
            this.finish();

        } else {
            // While the full-screen loader is visible, back is ignored.
            if (fullScreenLoader.isShown()) {
            } else {
                // An open search overlay is closed and reset first, so this press leaves the
                // fragments as they are.
                if (searchBackground.isShown()) {
                    hideSearchOverlay();
                    hideSearchListView();
                    resetSearch();
                } else {
                    // The top entry's name is the tag given in showHeaderFragment or
                    // showFullScreenFragment, so it also finds the fragment.
                    String backStackEntryTag = getSupportFragmentManager().getBackStackEntryAt(getSupportFragmentManager().getBackStackEntryCount() - 1).getName();

                    // An entry with a null or blank name makes the press do nothing.
                    if (backStackEntryTag != null && StringUtils.isNotBlank(backStackEntryTag)) {

                        // Popping the home pager would leave empty containers, so the activity
                        // closes instead.
                        if (backStackEntryTag.equals("homeViewPagerFragment")) {
                            finish();
                        } else {
                            Fragment f = getSupportFragmentManager().findFragmentByTag(backStackEntryTag);

                            // Fragments that are not BaseFragment, or are not found by tag, are
                            // popped with no further check.
                            if (f != null && f instanceof BaseFragment) {
                                if (((BaseFragment) f).handleBackPress() == false) {
                                    popBackStack();
                                }
                            } else {
                                popBackStack();
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * popBackStackImmediate throws IllegalStateException once state is saved; it is swallowed, so
     * a late press does nothing.
     */
    public void popBackStack() {
        try {
            getSupportFragmentManager().popBackStackImmediate();
        } catch (IllegalStateException e) {
        }
    }

    /**
     * Pops every entry above the tag and the tagged entry too; any failure is ignored.
     */
    public void popBackStackInclusive(String tag) {
        try {
            getSupportFragmentManager().popBackStackImmediate(tag, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        } catch (Exception e) {
        }
    }

    /**
     * Flag 0 pops the entries above the tag but keeps it. Returns true only if something was
     * popped, false if the tag is not on the stack or the pop failed.
     */
    public boolean popBackStackIfExists(String tag) {

        try {
            return getSupportFragmentManager().popBackStackImmediate(tag, 0);
        } catch (Exception ignore) {

        }

        return false;
    }

    public void showHeaderFragment(BaseFragment fragment, boolean sliding) {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();

        if (sliding) {
            // The four animations are enter, exit, pop enter and pop exit, so a pop slides back
            // the other way.
            fragmentTransaction.setCustomAnimations(R.anim.slide_in_from_right, R.anim.slide_out_to_left, R.anim.slide_in_from_left, R.anim.slide_out_to_right);
        }

        // Replaces whatever the header container holds; the tag is used twice so back handling can
        // find the fragment by its stack entry name.
        fragmentTransaction.replace(R.id.home_below_header_container_frame_layout, fragment, fragment.getFragmentTag());
        fragmentTransaction.addToBackStack(fragment.getFragmentTag());
        // Allows a commit after state is saved, at the cost of losing this change if the activity
        // is then recreated.
        fragmentTransaction.commitAllowingStateLoss();
    }

    public void showFullScreenFragment(BaseFragment fragment, boolean sliding) {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();

        if (sliding) {
            fragmentTransaction.setCustomAnimations(R.anim.slide_in_from_right, R.anim.slide_out_to_left, R.anim.slide_in_from_left, R.anim.slide_out_to_right);
        }

        // Same as showHeaderFragment, but fills the full-screen container.
        fragmentTransaction.replace(R.id.home_full_screen_container_frame_layout, fragment, fragment.getFragmentTag());
        fragmentTransaction.addToBackStack(fragment.getFragmentTag());
        fragmentTransaction.commitAllowingStateLoss();
    }

    public Fragment findFragment(String fragmentTag) {
        return getSupportFragmentManager().findFragmentByTag(fragmentTag);
    }

    public void showCartButtons() {
        headerHelper.showCartButtons();
    }

    public void showSearchIcon() {
        headerHelper.showSearchIcon();
    }

    public void hideCartButtons() {
        headerHelper.hideCartButtons();
    }

    public void updateCartCount(String cartCount) {
        headerHelper.updateCartCount(cartCount);
        // A deal page on the screen counts the cart in its own header too.
        Fragment dealPage = findFragment("dealDetailFragment");
        // Only a deal page with a live view is updated; the cast assumes that tag always belongs
        // to a DealDetailsBaseFragment.
        if (dealPage != null && dealPage.getView() != null) {
            ((DealDetailsBaseFragment) dealPage).updateCartCount(cartCount);
        }
    }

    public int getCartCount() {
        return headerHelper.getCartCount();
    }

    public void hideKeyboard() {
        headerHelper.hideKeyboard();
    }

    public void showFullScreenLoader() {
        // The loader fades in and out over 300 ms.
        new FadeInAnimation(fullScreenLoader).setDuration(300).start();
    }

    public void hideFullScreenLoader() {
        new FadeOutAnimation(fullScreenLoader).setDuration(300).start();
        AppUtils.setupStatusBar(this);
    }

    public void showSearchOverlay() {
        // The overlay is shown only while the header's search bar is open.
        if (headerHelper.isSearchBarShown()) {
            searchBackground.setVisibility(View.VISIBLE);
        }
    }

    public void hideSearchOverlay() {
        searchBackground.setVisibility(View.GONE);
    }

    public void showSearchListView() {
        // The suggestion list stays hidden while the header reports a search in progress.
        if (!headerHelper.getSearching()) {
            searchListView.setVisibility(View.VISIBLE);
        }
    }

    public void hideSearchListView() {
        searchListView.setVisibility(View.GONE);
    }

    public void resetSearch() {
        headerHelper.resetSearch();
    }

    public void hideSearchBar() {
        headerHelper.hideSearchBar();
    }

    public void showSearchBar() {
        headerHelper.showSearchBar();
    }


    public ListView getSearchListView() {
        return searchListView;
    }

    public void showCart() {
        headerHelper.onSearchOpened();
    }

    public void hideCart() {
        headerHelper.onSearchClosed();
    }

    public void collapseSearchIcon() {
        headerHelper.collapseSearchIcon();
    }

    public void showSearchLayout() {
        headerHelper.showSearchLayout();
    }

    @Override
    public void onBackStackChanged() {
        // Any error here, including a top fragment that is not a BaseFragment, is printed and
        // ignored so a stack change never crashes.
        try {
            int size = getSupportFragmentManager().getBackStackEntryCount();

            if (size > 0) {
                String backStackEntryTag = getSupportFragmentManager().getBackStackEntryAt(getSupportFragmentManager().getBackStackEntryCount() - 1).getName();

                if (backStackEntryTag != null && StringUtils.isNotBlank(backStackEntryTag)) {
                    BaseFragment f = (BaseFragment) getSupportFragmentManager().findFragmentByTag(backStackEntryTag);
                    if (f != null) {
                        // Runs the fragment's onResume again, so the one now on top applies its
                        // search bar rule each time the stack changes.
                        f.onResume();

                        // Screens whose tag contains "Browser" are not tracked.
                        if (!f.getFragmentTag().contains("Browser")) {
                            Tracker.trackScreen(this, f.getFragmentTag());
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public View getCoordinatorRootView() {
        return findViewById(R.id.coordinator_root_view);
    }

    public void refreshHomeViewPager() {
        // Null when the pager is not in the fragment manager, and then nothing is refreshed.
        HomeViewPagerFragment fragment = (HomeViewPagerFragment) AppUtils.findFragment(this, "homeViewPagerFragment");

        if (fragment != null) {
            fragment.refreshFragments();
        }
    }

    public View getPermissionLayout() {
        return permissionLayout;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // Results go straight to the runtime permission helper, which matches them to its pending
        // requests.
        RuntimePermissions.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // the location settings (request 1000) were opened for the change-state screen's locator
        Fragment selectState = findFragment(HomepageSelectStateFragment.TAG);
        if (selectState != null) {
            selectState.onActivityResult(requestCode, resultCode, data);
        }
    }


    /**
     * However the app closes, the shared launch counter and permission prompt bound to this screen
     * are let go, so the next start binds them anew.
     */
    @Override
    public void finish() {
        AppLaunchCounter.getInstance().finish();
        PermissionPromptView.getInstance(this).finish();
        // The shared objects are released before the activity really finishes.
        super.finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Set after the framework teardown; fragments resumed late see true and leave the header
        // alone.
        destroyed = true;
    }
}
