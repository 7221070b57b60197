/*
 * Builds the home screen as a tabbed pager with one page per main category. Web-page categories
 * get a DynamicBrowserFragment and the rest get a CategoryDealsListingFragment.
 * CategoryPagerAdapter records each page it builds in pageFragments by position; tab selection,
 * refreshFragments, selectCategoryWithFilter and the vertical-scroll delegate all look pages up
 * there. Event and store banners are fetched by two separate requests, and each response is handed
 * to the banner controller together with the category currently shown. On view creation it also
 * acts on a one-time launch target stored in preferences and on a link carried by the activity's
 * intent.
 */
package com.galrovan.controllers.common.deals;

import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.astuetz.PagerSlidingTabStrip;
import com.galrovan.R;
import com.galrovan.controllers.common.baseControllers.BaseFragment;
import com.galrovan.controllers.common.baseControllers.Home;
import com.galrovan.controllers.common.browser.DynamicBrowserFragment;
import com.galrovan.helpers.GalroVanHttpClient;
import com.galrovan.models.LocalError;
import com.galrovan.models.ServerResponseListener;
import com.galrovan.models.configuration.Category;
import com.galrovan.models.configuration.MainCategory;
import com.galrovan.models.deals.BannerImageResponse;
import com.galrovan.ui.banner.BannerSectionController;
import com.galrovan.ui.header.SeasonManager;
import com.galrovan.utils.AppUtils;
import com.galrovan.utils.PrefsUtils;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import ru.noties.scrollable.CanScrollVerticallyDelegate;
import ru.noties.scrollable.ScrollableLayout;

public class HomeViewPagerFragment extends BaseFragment {
    private ArrayList<MainCategory> categories;
    private ViewPager viewPager;
    private PagerSlidingTabStrip categoryTabs;
    private CategoryPagerAdapter pagerAdapter;
    private LinearLayout tabStrip;
    /**
     * Position-to-page map filled by CategoryPagerAdapter.getItem. A position has an entry only
     * once its page has been built.
     */
    private SparseArray<Fragment> pageFragments = new SparseArray<>();
    private BannerSectionController bannerController;
    private int titleColor;
    private int subtitleColor;
    private LinearLayout pagerContainer;
    private Home home;

    /**
     * Responses are dropped when the fragment is no longer available or the request failed. On
     * success the banners are set, and the controller is told the current tab's category so it can
     * re-render.
     */
    private ServerResponseListener bannerEventListener = new ServerResponseListener() {

        @Override
        public void handleResponse(LocalError error, Object responseObject) {
            if (!AppUtils.isFragmentUnavailable(HomeViewPagerFragment.this)) {
                if (error == null) {
                    BannerImageResponse response = (BannerImageResponse) responseObject;
                    response.print();
                    bannerController.setEventBanners(response.getBannerImages());
                    bannerController.onCategoryChanged(categories.get(viewPager.getCurrentItem()));
                }
            }
        }
    };

    /**
     * Store-banner twin of the event listener. The two responses may arrive in either order, and
     * each one calls onCategoryChanged.
     */
    private ServerResponseListener bannerStoreListener = new ServerResponseListener() {

        @Override
        public void handleResponse(LocalError error, Object responseObject) {
            if (!AppUtils.isFragmentUnavailable(HomeViewPagerFragment.this)) {
                if (error == null) {
                    BannerImageResponse response = (BannerImageResponse) responseObject;
                    response.print();
                    bannerController.setStoreBanners(response.getBannerImages());
                    bannerController.onCategoryChanged(categories.get(viewPager.getCurrentItem()));
                }
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.home_view_pager_fragment, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        home = (Home) getActivity();
        AppUtils.setupStatusBar(home);
        // Categories must be loaded before the adapter is used, because getCount, getItem and the
        // tab titles read them.
        categories = MainCategory.getAll();
        pagerAdapter = new CategoryPagerAdapter(getChildFragmentManager());
        // initViews needs pagerAdapter, which it hands to the scroll delegate and the banner
        // controller. It also starts both banner requests.
        initViews(view);
        setupNavigationDrawer();
        viewPager.setAdapter(pagerAdapter);
        categoryTabs.setViewPager(viewPager);
        // Runs after the tabs are bound to the pager, so the tab views exist to be colored.
        highlightTab(0);
        // The stored launch target is handled before the intent's link; either one may move the
        // pager.
        handleLaunchPage();
        Intent intent = home.getIntent();
        if (intent != null && intent.getData() != null) {
            handleDeepLink(intent.getData());
            // Clearing the data keeps the same link from being handled again the next time this
            // view is created.
            intent.setData(null);
        }
    }

    @Override
    public void onStart() {
        home.showCartButtons();
        super.onStart();
    }

    private void setupNavigationDrawer() {

        // Sets the drawer up once, with the full category list, and only if at least one category
        // has subcategories.
        for (MainCategory category : categories) {
            if ((category.getSubCategories() != null) && (!category.getSubCategories().isEmpty())) {
                HomeNavigationDrawerFragment navDrawer = (HomeNavigationDrawerFragment) home.getSupportFragmentManager().findFragmentById(R.id.fragment_navigation_drawer);
                navDrawer.setUpDrawer(this, categories);
                break;
            }
        }
    }

    private void initViews(View view) {
        pagerContainer = (LinearLayout) view.findViewById(R.id.pager_container);
        categoryTabs = (PagerSlidingTabStrip) view.findViewById(R.id.home_view_pager_categories_tabs);
        categoryTabs.setTypeface(Typeface.create(getString(R.string.sans), Typeface.NORMAL),Typeface.NORMAL);
        viewPager = (ViewPager) view.findViewById(R.id.fragments_view_pager);
        categoryTabs.setTextSize((int) (home.getResources().getDimension(R.dimen.categories_tab_text_size)));
        // The first child of the tab strip holds one view per tab; highlightTab casts each of them
        // to TextView.
        tabStrip = (LinearLayout) categoryTabs.getChildAt(0);
        titleColor = home.getResources().getColor(R.color.text_title_color);
        subtitleColor = home.getResources().getColor(R.color.text_subtitle_color);
        // The scrollable layout is looked up in the activity, not in this fragment's view.
        ScrollableLayout scrollableLayout = (ScrollableLayout) home.findViewById(R.id.banner_scrollable_layout);

        // Whether the shared layout may scroll is decided by the page now shown. Pages not yet
        // built answer false.
        scrollableLayout.setCanScrollVerticallyDelegate(new CanScrollVerticallyDelegate() {
            @Override
            public boolean canScrollVertically(int direction) {
                return pagerAdapter.canScrollAt(viewPager.getCurrentItem(), direction);
            }
        });

        // setupBanner passes viewPager and pagerAdapter to the controller, so both must be
        // assigned before this call.
        setupBanner(view);
        applyThemeBackground();
    }

    public void setupBanner(View view) {
        View bannerView = view.findViewById(R.id.deals_list_banner);
        bannerController = new BannerSectionController(this, bannerView, viewPager, pagerAdapter);

        setupTabListeners();
        loadEventBanners();
        loadStoreBanners();
    }

    private void applyThemeBackground() {
        int seasonalEvent = SeasonManager.getInstance().getSeasonalEvent();
        // Only seasonal event value 1 changes the background: the tab strip on tablets, the pager
        // container on phones.
        if (seasonalEvent == 1) {
            if (AppUtils.isTablet(home)) {
                categoryTabs.setBackgroundResource(R.drawable.frost_bottom);
            } else {
                pagerContainer.setBackgroundResource(R.drawable.frost_bottom);
            }
        }
    }

    /**
     * Example: with 4 tabs and selectedIndex 2, tab 2 gets the title color and tabs 0, 1 and 3 the
     * subtitle color. An index outside the range leaves every tab in the subtitle color.
     */
    public void highlightTab(int selectedIndex) {
        int tabCount = tabStrip.getChildCount();

        for (int i = 0; i < tabCount; i++) {
            TextView tabTitle = (TextView) tabStrip.getChildAt(i);

            if (i == selectedIndex) {
                tabTitle.setTextColor(titleColor);
            }
            else {
                tabTitle.setTextColor(subtitleColor);
            }
        }
    }

    private void setupTabListeners() {
        categoryTabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                highlightTab(position);
                MainCategory category = categories.get(position);
                bannerController.onCategoryChanged(category);
                // May be null when the adapter has not built this page. A page whose filter was
                // changed is reset on selection, which is why selectCategoryWithFilter moves the
                // pager before applying its new filter.
                Fragment page = pageFragments.get(position);
                if (page instanceof CategoryDealsListingFragment && ((CategoryDealsListingFragment) page).isFilterChanged()) {
                    ((CategoryDealsListingFragment) page).resetFilter();
                }
            }
            @Override
            public void onPageScrollStateChanged(int state) {
            }
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }
        });

        categoryTabs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    public void refreshFragments() {
        int size = pageFragments.size();
        // Walks by index and reads each key, because the stored positions need not be contiguous.
        // Only deals pages are refreshed.
        for (int i = 0; i < size; i++) {
            int key = pageFragments.keyAt(i);
            Fragment fragment = pageFragments.get(key);
            if (fragment instanceof CategoryDealsListingFragment) {
                ((CategoryDealsListingFragment) fragment).refreshDealsAdapter();
            }
        }
    }

    /**
     * Only the first category with a matching id is used, and no match does nothing. The pager
     * moves first: it builds that page if it was not built yet, and selecting the page clears a
     * filter set before; then the filter is applied.
     */
    public void selectCategoryWithFilter(String categoryId, String subCategoryId) {
        int size = categories.size();
        for (int i = 0; i < size; i++) {
            Category category = categories.get(i);
            if (category.getId().equals(categoryId)) {
                viewPager.setCurrentItem(i, true);
                CategoryDealsListingFragment fragment = (CategoryDealsListingFragment) pageFragments.get(i);
                if (fragment != null) {
                    fragment.setFilter(subCategoryId);
                }
                break;
            }
        }
    }

    /**
     * Event and store banners share the endpoint. They differ only in the type parameter and in
     * the listener that receives the result.
     */
    public void loadEventBanners() {
    	
        HashMap<String, String> params = new HashMap<>();
        params.put("auth_token", AppUtils.getAuthToken());
        params.put("type", "event");
        GalroVanHttpClient httpClient = new GalroVanHttpClient();
        httpClient.request(GalroVanHttpClient.RequestType.GET, "/banner_images", params,
        TypeToken.get(BannerImageResponse.class), bannerEventListener);
    }

    public void loadStoreBanners() {
        HashMap<String, String> params = new HashMap<>();
        params.put("auth_token", AppUtils.getAuthToken());
        params.put("type", "store");
        GalroVanHttpClient httpClient = new GalroVanHttpClient();
        httpClient.request(GalroVanHttpClient.RequestType.GET, "/banner_images", params,
        TypeToken.get(BannerImageResponse.class), bannerStoreListener);
    }

    /**
     * Reads a one-time launch target from preferences. Each recognized page type clears the stored
     * type and id, so it runs once. The content URL is used only when the type matches none of
     * them, and is cleared then as well.
     */
    public void handleLaunchPage() {
        String pageId = PrefsUtils.getString("value_page_id");
        // The type is trimmed and lowercased, then compared against the string resources ignoring
        // case.
        String pageType = PrefsUtils.getString("value_page_type").trim().toLowerCase();
        String contentUrl = PrefsUtils.getString("value_content_url").trim();
        if (pageType.equalsIgnoreCase(getString(R.string.category)) || pageType.equalsIgnoreCase(getString(R.string.store))) {
            PrefsUtils.setString("value_page_type", "");
            PrefsUtils.setString("value_page_id", "");
            int size = categories.size();
            for (int i = 0; i < size; i++) {
                Category category = categories.get(i);
                // Categories and stores are matched by exact id; no match leaves the pager where
                // it is.
                if (category.getId().equals(pageId)) {
                    viewPager.setCurrentItem(i, true);
                    break;
                }
            }
        }
        else if(pageType.equalsIgnoreCase(getString(R.string.deal))) {
            PrefsUtils.setString("value_page_type", "");
            PrefsUtils.setString("value_page_id", "");
            home.getPresenter().showDeal(pageId);
        }
        else if(pageType.equalsIgnoreCase(getString(R.string.cart))) {
            PrefsUtils.setString("value_page_type", "");
            PrefsUtils.setString("value_page_id", "");
            home.getPresenter().showCart();
        }
        else if(pageType.equalsIgnoreCase(getString(R.string.wishlist_small_caps))) {
            PrefsUtils.setString("value_page_type", "");
            PrefsUtils.setString("value_page_id", "");
            home.getPresenter().showWishList();
        }
        else if (!contentUrl.isEmpty()) {
            PrefsUtils.setString("value_page_type", "");
            PrefsUtils.setString("value_page_id", "");
            PrefsUtils.setString("value_content_url", "");
            // A link this code recognizes is handled in place; any other URL is passed to
            // AppUtils.openUrl.
            boolean isDeepLink = handleDeepLink(Uri.parse(contentUrl));
            if(!isDeepLink) {
                AppUtils.openUrl(home, contentUrl);
            }
        }
    }

    /**
     * Returns true when the host is the shop domain and the link was dispatched. Any exception
     * falls into the catch and yields false, for example from a link with no host or an empty
     * path.
     */
    private boolean handleDeepLink(Uri uri) {
        try {
            String host = uri.getHost().toLowerCase(java.util.Locale.US);
            // The host is lowercased first. shop.example and subdomains such as m.shop.example
            // match, while notshop.example does not, because the suffix check includes the leading
            // dot.
            if (host.equals("shop.example") || host.endsWith(".shop.example")) {
                List<String> pathSegments = uri.getPathSegments();
                final String firstSegment = pathSegments.get(0);
                switch (firstSegment) {
                    case "merchants":
                        if (pathSegments.size() > 1) {
                            home.getPresenter().showMerchantById(pathSegments.get(1));
                        }
                        break;
                    // Matched by name, not id: the slug, with hyphens turned into spaces, must
                    // contain the category name ignoring case, and the first category in list
                    // order wins. Example: /stores/home-garden becomes home garden, which matches
                    // a category named Garden.
                    case "stores":
                    case "categories":
                        boolean storeOpened = false;
                        if (pathSegments.size() > 1) {
                        	// Link slugs use hyphens in place of spaces
                        	String categoryNameOrID=(pathSegments.get(1)).replace('-',' ');
                            int size = categories.size();
                            for (int i = 0; i < size; i++) {
                                Category category = categories.get(i);
                                if ((categoryNameOrID.toLowerCase()).contains(category.getName().toLowerCase())) {
                                    viewPager.setCurrentItem(i, true);
                                    storeOpened = true;
                                    break;
                                }
                            }
                        }
                        // With no matching tab, the link falls back to a search under categories/
                        // or stores/. The choice depends on whether the first segment equals the
                        // categories string resource.
                        if (!storeOpened) {

                            if (pathSegments.get(0).equals(getString(R.string.categories))) {
                                home.getPresenter().showSearch("categories"+ "/" + pathSegments.get(1));
                            }
                            else {
                                home.getPresenter().showSearch("stores"+ "/" + pathSegments.get(1));
                            }
                        }
                        break;
                    case "deals":
                        if (pathSegments.size() > 1) {
                            home.getPresenter().showDeal(pathSegments.get(1));
                        }
                        break;
                    case "cart":
                        home.getPresenter().showCart();
                        break;
                    // Any other path on the shop domain opens in the in-app browser, titled with
                    // the app name.
                    default:
                        home.getPresenter().showDynamicBrowser(uri.toString(), getString(R.string.app_name));
                        break;
                }
                // True even for merchants or deals links without a second segment, where nothing
                // is shown.
                return true;
            }
        } catch (Exception e) {
            // Malformed or incomplete link: treat it as not handled
        }

        return false;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Auto-scroll is resumed in onResume and whenever the fragment is reported visible.
        bannerController.pauseAutoScroll();
    }

    @Override
    public void onResume() {
        super.onResume();
        bannerController.resumeAutoScroll();
        home.showCart();
        home.showCartButtons();
        home.showSearchIcon();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Repeats the onResume work when the fragment is reported visible to the user.
        if (isVisibleToUser) {
            bannerController.resumeAutoScroll();
            home.showCart();
            home.showCartButtons();
            home.showSearchIcon();
        }
    }

    @Override
    public boolean handleBackPress() {
        return false;
    }

	@Override
	public String getFragmentTag() {
		return "homeViewPagerFragment";
	}

    /**
     * Builds one page per category and records it in pageFragments under its position. Entries are
     * only ever added here, never removed.
     */
    public class CategoryPagerAdapter extends FragmentStatePagerAdapter {

        public CategoryPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return categories.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return categories.get(position).getName();
        }

        @Override
        public Fragment getItem(int position) {
            MainCategory category = categories.get(position);
            if (category.isWebPage()) {
                DynamicBrowserFragment fragment =  DynamicBrowserFragment.newInstance(category.getContentUrl());
                pageFragments.put(position, fragment);
                return fragment;
            }
            else {
                CategoryDealsListingFragment fragment =  CategoryDealsListingFragment.newInstance(categories.get(position).getId(), categories.get(position).isStore());
                pageFragments.put(position, fragment);
                return fragment;
            }
        }

        /**
         * The cast follows the category type, which matches the fragment type getItem created at
         * that position. A page not built yet answers false.
         */
        public boolean canScrollAt(int index, int direction) {
            if (categories.get(index).isWebPage()) {
                DynamicBrowserFragment fragment =  (DynamicBrowserFragment) pageFragments.get(index);
                return fragment != null && fragment.canScrollVertically(direction);
            }
            else {
                CategoryDealsListingFragment fragment =  (CategoryDealsListingFragment) pageFragments.get(index);
                return fragment != null && fragment.canScrollVertically(direction);
            }
        }
    }
}
