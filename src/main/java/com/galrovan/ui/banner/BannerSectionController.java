/*
 * Starts with the banner area collapsed to zero height. On each category change it shows either
 * the store set or the event set at the configured height, with its pager, indicator and
 * auto-scroller, or collapses again when that set is empty. The isStore flag is shared state:
 * pauseAutoScroll and resumeAutoScroll act only on the scroller it selects. setEventBanners and
 * setStoreBanners build the adapters and attach the scrollers, so they must run before the banners
 * can rotate; until then start returns early. Any touch on the visible pager pauses its rotation.
 */
package com.galrovan.ui.banner;

import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;

import com.galrovan.R;
import com.galrovan.controllers.common.baseControllers.Home;
import com.galrovan.controllers.common.deals.HomeViewPagerFragment;
import com.galrovan.models.configuration.MainCategory;
import com.galrovan.models.deals.BannerImage;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;

import ru.noties.scrollable.ScrollableLayout;

/**
 * This manages the banner section which sits on top of the deals list. It supports showing a
 * set of event banners (if an event category is active) and a set of store banners (if a store
 * category is active). It collaborates with HomeViewPagerFragment to some extent. It also has
 * it's own auto scrolling timer that auto-rotates through the banner images.
 */
public class BannerSectionController implements View.OnTouchListener {

    private Home home;
    private HomeViewPagerFragment fragment;
    private HomeViewPagerFragment.CategoryPagerAdapter pagerAdapter;

    private View bannerContainer;
    private ViewPager pager;

    private ViewPager eventPager;
    private ViewPager storePager;
    private CirclePageIndicator eventIndicator;
    private CirclePageIndicator storeIndicator;

    private ScrollableLayout scrollLayout;
    /**
     * Banner height in pixels, used both as the container height and as the furthest the
     * scrollable layout may scroll.
     */
    private int bannerHeight;

    public BannerAutoScroller eventAutoScroller = new BannerAutoScroller();
    public BannerAutoScroller storeAutoScroller = new BannerAutoScroller();

    private BannerPagerAdapter eventBannerAdapter;
    private BannerPagerAdapter storeBannerAdapter;

    /**
     * Both lists start empty, so a category change before any banners arrive hides the section.
     */
    private ArrayList<BannerImage> storeBanners = new ArrayList<BannerImage>();
    private ArrayList<BannerImage> eventBanners = new ArrayList<BannerImage>();

    /**
     * False until the first store category, so pause and resume act on the event scroller by
     * default.
     */
    private boolean isStore;


    public BannerSectionController(HomeViewPagerFragment fragment, View bannerContainer,
            ViewPager pager, HomeViewPagerFragment.CategoryPagerAdapter pagerAdapter) {

        this.fragment = fragment;
        this.home = (Home) fragment.getActivity();

        this.bannerContainer = bannerContainer;
        this.pager = pager;
        this.pagerAdapter = pagerAdapter;

        bindViews(bannerContainer);
    }

    private void bindViews(View bannerContainer) {
        eventPager = (ViewPager) bannerContainer.findViewById(R.id.event_banner_view_pager);
        eventIndicator = (CirclePageIndicator) bannerContainer
                .findViewById(R.id.event_banner_view_pager_indicator);

        storePager = (ViewPager) bannerContainer.findViewById(R.id.store_banner_view_pager);
        storeIndicator = (CirclePageIndicator) bannerContainer
                .findViewById(R.id.store_banner_view_pager_indicator);

        // The scrollable layout is looked up in the activity, not in the banner container.
        scrollLayout = (ScrollableLayout) home.findViewById(R.id.banner_scrollable_layout);
        // getDimension returns pixels as a float, and the cast drops the fraction.
        bannerHeight = (int) home.getResources().getDimension(R.dimen.deals_list_banner_height);

        hideBanner();
    }

    private void hideBanner() {
        bannerContainer.getLayoutParams().height = 0;
        // Limiting the scroll to 0 keeps the layout from scrolling a banner that has no height.
        scrollLayout.setMaxScrollY(0);

        pauseAutoScroll();
    }

    private void showBanner() {
        bannerContainer.getLayoutParams().height = bannerHeight;
        scrollLayout.setMaxScrollY(bannerHeight);

        // resumeAutoScroll starts the scroller chosen by isStore. The show methods then call start
        // again, which replaces the pending task rather than adding a second one.
        resumeAutoScroll();
    }

    private void showEventBanners() {
        // A null or empty list collapses the section instead of showing an empty pager.
        if (eventBanners != null && eventBanners.size() > 0) {
            showBanner();
            updateEventIndicator();

            eventPager.setVisibility(View.VISIBLE);
            // Only the other set's indicator is hidden here; this set's indicator was already set
            // by updateEventIndicator just above.
            storePager.setVisibility(View.GONE);
            storeIndicator.setVisibility(View.GONE);

            eventAutoScroller.start();
            eventPager.setOnTouchListener(this);
            storePager.setOnTouchListener(null);
        } else {
            hideBanner();
        }
    }

    private void showStoreBanners() {
        if (storeBanners != null && storeBanners.size() > 0) {
            showBanner();
            updateStoreIndicator();

            eventPager.setVisibility(View.GONE);
            storePager.setVisibility(View.VISIBLE);
            eventIndicator.setVisibility(View.GONE);

            storeAutoScroller.start();
            storePager.setOnTouchListener(this);
            eventPager.setOnTouchListener(null);
        } else {
            hideBanner();
        }
    }

    private void updateStoreIndicator() {
        // A single banner shows no dots, while two or more show the indicator.
        if (storeBanners.size() < 2) {
            storeIndicator.setVisibility(View.GONE);
        } else {
            storeIndicator.setVisibility(View.VISIBLE);

        }
    }

    private void updateEventIndicator() {
        if (eventBanners.size() < 2) {
            eventIndicator.setVisibility(View.GONE);
        } else {
            eventIndicator.setVisibility(View.VISIBLE);
        }
    }

    public void onCategoryChanged(MainCategory newCategory) {
        // The scroller of the set shown until now stops first, so only the set shown next turns.
        pauseAutoScroll();
        // resumeAutoScroll, reached through showBanner, reads isStore, so each branch sets the flag
        // first.
        if (newCategory.isStore()) {
            isStore = true;
            showStoreBanners();
        } else {
            isStore = false;
            showEventBanners();
        }
    }


    public void setEventBanners(ArrayList<BannerImage> eventBanners) {
        this.eventBanners = eventBanners;

        // The adapter is rebuilt on each call. The scroller's task reads the pager and adapter
        // from the scroller, so a rotation already running uses the new adapter on its next move.
        // Nothing is shown until onCategoryChanged.
        eventBannerAdapter = new BannerPagerAdapter(fragment, this.eventBanners);
        eventPager.setAdapter(eventBannerAdapter);
        eventIndicator.setViewPager(eventPager);

        eventAutoScroller.attach(eventPager, eventBannerAdapter);
    }

    public void setStoreBanners(ArrayList<BannerImage> storeBanners) {
        this.storeBanners = storeBanners;

        storeBannerAdapter = new BannerPagerAdapter(fragment, this.storeBanners);
        storePager.setAdapter(storeBannerAdapter);
        storeIndicator.setViewPager(storePager);

        storeAutoScroller.attach(storePager, storeBannerAdapter);
    }

    /**
     * Only the scroller of the current set is stopped; the other one is left as it is.
     */
    public void pauseAutoScroll() {
        if (isStore) {
            // store banners
            if (storeAutoScroller != null) {
                storeAutoScroller.stop();
            }
        } else {
            // event banners
            if (eventAutoScroller != null) {
                eventAutoScroller.stop();
            }
        }
    }

    public void resumeAutoScroll() {
        if (isStore) {
            // store banners
            if (storeAutoScroller != null) {
                storeAutoScroller.start();
            }
        } else {
            // event banners
            if (eventAutoScroller != null) {
                eventAutoScroller.start();
            }
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Any touch, including a tap, pauses rotation, and returning false lets the pager still
        // handle the swipe. Rotation stays paused until resumeAutoScroll runs or the category
        // changes.
        pauseAutoScroll();
        return false;
    }
}
