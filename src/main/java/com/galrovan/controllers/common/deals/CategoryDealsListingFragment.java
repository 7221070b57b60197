/*
 * Shows one category's deals, or a search's results, in a RecyclerView and pages through them with
 * the parent listing fragment as the user scrolls. onViewCreated sets the page size by device
 * type, builds the layout manager and adapters, shows or loads data, and then attaches the scroll
 * listener. The listener calls loadNextPage near the end of the list, and renderDeals pushes each
 * result into the deals adapter. For searches, handleDealsData swaps the layout and adapter by
 * result count. The category filter can be set and reset from outside, and a flag tells the home
 * pager when it must be reset.
 */
package com.galrovan.controllers.common.deals;

import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.galrovan.R;
import com.galrovan.controllers.common.baseControllers.Home;
import com.galrovan.models.deals.DealsListingResponse;
import com.galrovan.ui.banner.DealListAdapter;
import com.galrovan.search.SearchBestsellerHeader;
import com.galrovan.search.SearchResultHeader;
import com.galrovan.utils.AppUtils;
import com.galrovan.utils.DebugLog;
import com.galrovan.utils.StringUtils;

public class CategoryDealsListingFragment extends DealsListingFragment {

    public static String TAG = "dealsListingFragment";

    private RecyclerView recyclerView;
    private GridLayoutManager gridLayoutManager;
    private LinearLayoutManager linearLayoutManager;
    private DealListAdapter dealsAdapter;
    private DealListAdapter bestsellersAdapter;
    private boolean isTablet;
    /**
     * True only after setFilter moved categoryId to a different value; resetFilter clears it
     * again.
     */
    private boolean categoryChanged = false;
    private SearchResultHeader headerAdapter;
    private SearchBestsellerHeader bestsellersHeader;
    private HomeViewPagerFragment homePagerFragment;
    private Home home;
    /**
     * Rows per page passed to setPageSize: 30 on tablets, 20 on phones. tabletPageSize is also the
     * small-search cutoff in handleDealsData on every device type.
     */
    private int tabletPageSize = 30;
    private int phonePageSize = 20;

    /**
     * Reads whichever layout manager is active. setupLinearLayout nulls gridLayoutManager, so a
     * non-null grid manager means the grid is in use.
     */
    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
		public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            int itemCount;
            int lastVisibleItem;
            if (gridLayoutManager != null) {
                itemCount = gridLayoutManager.getItemCount();
                lastVisibleItem = gridLayoutManager.findLastVisibleItemPosition();
            }
            else {
                itemCount = linearLayoutManager.getItemCount();
                lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
            }

            // Fetch the next page once the user scrolls close to the end of the list
            boolean loadMore;
            // The lead is 24 rows on tablets and 12 on phones. Example on a phone with 40 items:
            // last visible position 27 gives 39, too low; position 28 gives 40 and starts a load,
            // unless isLoading() or the lack of more pages stops it.
            if (isTablet) {
                loadMore = (hasMorePages() && !isLoading() && lastVisibleItem + 24 >= itemCount);
            }
            else {
                loadMore = (hasMorePages() && !isLoading() && lastVisibleItem + 12 >= itemCount);
            }
            if (loadMore) {
                loadNextPage();
            }
        }

        @Override
		public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        }
    };

    /**
     * Used by the home pager for each non-web category page; the arguments come from the parent's
     * newCategoryArgs.
     */
    public static CategoryDealsListingFragment newInstance(String categoryId, boolean isStore) {
        CategoryDealsListingFragment fragment = new CategoryDealsListingFragment();
        fragment.setArguments(newCategoryArgs(categoryId, isStore));
        return fragment;
    }

    public static CategoryDealsListingFragment newInstanceForSearch(String query) {
        CategoryDealsListingFragment fragment = new CategoryDealsListingFragment();
        fragment.setArguments(newSearchArgs(query));
        return fragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must run before initViews, because the grid column count and the scroll lead both read
        // isTablet.
        isTablet = AppUtils.isTablet(getActivity());
        if (isTablet) {
            setPageSize(tabletPageSize);
        } else {
            setPageSize(phonePageSize);
        }
        initViews(view);
        // home is assigned inside initViews, so this lookup must come after it. The tag is the one
        // HomeViewPagerFragment returns from getFragmentTag.
        homePagerFragment = (HomeViewPagerFragment) home.getSupportFragmentManager().findFragmentByTag("homeViewPagerFragment");
        showDealsOrLoad();
        // Attached last, so scrolling cannot ask for a next page before the adapter and data are
        // in place.
        setupScrollListener();
    }

    private void initViews(View view) {
        home = getHome();
        recyclerView = (RecyclerView) view.findViewById(R.id.deals_listing_recycler_view);
        // isList comes from the parent and picks a single-column list over the grid.
        if (isList) {
            setupLinearLayout();
        }
        else {
            setupGridLayout();
        }
        // A search gets two adapters, each with a header view: one for results and one for
        // bestsellers, which handleDealsData swaps in when nothing is found. Other listings use
        // one plain adapter.
        if (searchString != null && !searchString.isEmpty()) {
            headerAdapter = new SearchResultHeader(home);
            dealsAdapter = new DealListAdapter(getHome(), deals, hasMorePages(), isList, false, headerAdapter.getView());
            bestsellersHeader = new SearchBestsellerHeader(home);
            bestsellersAdapter = new DealListAdapter(getHome(), bestsellerDeals, false, false, true, bestsellersHeader.getView());
        }
        else {
            dealsAdapter = new DealListAdapter(getHome(), deals, hasMorePages());
        }
        recyclerView.setAdapter(dealsAdapter);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
    }

    private void setupGridLayout() {
        // Three columns on tablets, two on phones.
        if (isTablet) {
            gridLayoutManager = new GridLayoutManager(getHome(), 3) {
                @Override
                public boolean supportsPredictiveItemAnimations() {
                    return false;
                }
            };
        }
        else {
            gridLayoutManager = new GridLayoutManager(getHome(), 2) {
                @Override
                public boolean supportsPredictiveItemAnimations() {
                    return false;
                }
            };
        }

        recyclerView.setLayoutManager(gridLayoutManager);
        // Header rows take the full width and all other rows one column; on a tablet a header
        // takes all 3 spans. In search mode the bestsellers adapter decides which positions are
        // headers, otherwise the deals adapter does.
        if (searchString != null && !searchString.isEmpty()) {
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int i) {
                    if (bestsellersAdapter.isFullSpanHeaderPosition(i)) {
                        return gridLayoutManager.getSpanCount();
                    }
                    return 1;
                }
            });
        }
        else {
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int i) {
                    if (dealsAdapter.isFullSpanPosition(i)) {
                        return gridLayoutManager.getSpanCount();
                    }
                    return 1;
                }
            });
        }
    }

    /**
     * Switches to a vertical single-column list. handleDealsData also calls it when a search
     * returns few results.
     */
    private void setupLinearLayout() {
        // The scroll listener reads the grid manager while one is set
        gridLayoutManager = null;
        linearLayoutManager = new LinearLayoutManager(home) {
            @Override
            public boolean supportsPredictiveItemAnimations() {
                return false;
            }
        };
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        // The parent's refresh always runs first. Banners on the home pager are reloaded only when
        // it is the top fragment.
        if (AppUtils.getTopFragmentName(home).equals("homeViewPagerFragment")) {
            homePagerFragment.loadEventBanners();
            homePagerFragment.loadStoreBanners();
        }
    }

    public void refreshDealsAdapter() {
        dealsAdapter.refresh();
    }

    /**
     * Restores the category the fragment was created with and reloads. HomeViewPagerFragment calls
     * this when a page with a changed filter is selected.
     */
    public void resetFilter() {
        categoryChanged = false;
        categoryId = initialCategoryId;
        onRefresh();
    }

    public void setFilter(String categoryId) {
        // An equal id leaves the flag unchanged, but the list is reloaded either way.
        if (!categoryId.equals(this.categoryId)) {
            categoryChanged = true;
            this.categoryId = categoryId;
        }
        onRefresh();
    }

    public boolean isFilterChanged() {
        return categoryChanged;
    }

   @Override
    public boolean handleBackPress() {
        return false;
    }

    private void setupScrollListener() {
        recyclerView.setOnScrollListener(scrollListener);
    }

    @Override
    protected void handleDealsData(DealsListingResponse dealData) {
        super.handleDealsData(dealData);
        // Only searches change layout or adapter here. Category listings keep what the parent did.
        if (StringUtils.isNotBlank(searchString)) {
            if (dealData.getTotalEntries() > 0) {
                // Fewer than 30 results switch to the linear list: 12 results show as a list, and
                // 45 stay in the grid. The deals adapter is set again after the layout manager
                // changes.
                if (dealData.getTotalEntries() < tabletPageSize) {
                    setupLinearLayout();
                    recyclerView.setAdapter(dealsAdapter);
                    recyclerView.invalidate();
                }
                headerAdapter.showResultCount(searchString, dealData.getTotalEntries());
            }
            else {
                // With no results, the bestseller deals from the same response replace the old
                // ones. They are shown in a grid under the no-results header.
                bestsellerDeals.clear();
                bestsellerDeals.addAll(dealData.getBestsellerDeals());
                setupGridLayout();
                recyclerView.setAdapter(bestsellersAdapter);
                recyclerView.invalidate();
                bestsellersHeader.showNoResultsFor(searchString);
            }
        }
    }

    @Override
    public void renderDeals() {
        DebugLog.log("show Deals");
        // The more-pages flag is copied into the adapter before the notify, so rebinding sees the
        // new value.
        dealsAdapter.setHasMorePages(hasMorePages());
        dealsAdapter.notifyDataSetChanged();
    }

    /**
     * Bumps the current page and then calls fetchDeals. Only the scroll listener calls this.
     */
    private void loadNextPage() {
        setCurrentPage(getCurrentPage() + 1);
        fetchDeals();
    }

    @Override
    public void onResume() {
        super.onResume();
        home.showCart();
        home.showCartButtons();
    }

    /**
     * Asked by the home pager's scroll delegate; false until the view has been created.
     */
    @Override
    public boolean canScrollVertically(int direction) {
        return recyclerView != null && recyclerView.canScrollVertically(direction);
    }

    @Override
    public void loadFirstPage() {
        super.loadFirstPage();
    }

    @Override
    public String getFragmentTag() {
        return TAG;
    }
}
