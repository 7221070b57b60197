/*
 * Shows the signed-in user's wish list as a paged grid of deals, using the paging state it
 * inherits from DealsListingFragment (deals, currentPage, pageSize, loading, hasMorePages).
 * onViewCreated picks the request size and column count from the tablet check, builds the views,
 * calls showDealsOrLoad and then attaches the scroll listener. Scrolling near the end advances
 * currentPage and calls fetchDeals, which sends a GET to /wish_list. responseListener either steps
 * the page back and shows the error, or passes the body to handleDealsData, which appends the
 * deals, updates the count label and redraws the adapter.
 */
package com.galrovan.controllers.common.wishlist;

import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galrovan.R;
import com.galrovan.controllers.common.baseControllers.Home;
import com.galrovan.controllers.common.deals.DealsListingFragment;
import com.galrovan.helpers.GalroVanHttpClient;
import com.galrovan.models.LocalError;
import com.galrovan.models.ServerResponseListener;
import com.galrovan.models.deals.DealsListingResponse;
import com.galrovan.ui.banner.DealListAdapter;
import com.galrovan.ui.header.DealDetailHeader;
import com.galrovan.utils.AppUtils;
import com.galrovan.utils.DebugLog;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;

public class WishListPageFragment extends DealsListingFragment {
    public static String TAG = "wishListPageFragment";

    /**
     * These two are not request sizes. They are the look-ahead thresholds used by the scroll
     * listener: a load starts once the last visible item is within 12 (phone) or 24 (tablet)
     * positions of the end. The request size is set separately through setPageSize.
     */
    private final int smallPageSize = 12;
    private final int largePageSize = 24;
    /**
     * Holds the server's total entry count, lowered locally by decrementResultCount. It starts at
     * 0, so the label reads zero until the first response arrives, and it survives view
     * re-creation because initViews redraws it.
     */
    private int resultCount;
    private DealListAdapter adapter;
    private RecyclerView recyclerView;
    private GridLayoutManager layoutManager;
    private RecyclerView.OnScrollListener scrollListener;
    private Home home;
    private TextView resultCountText;
    private boolean isTablet;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.wish_list_page, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // This must be set before initViews, because the column count and the scroll threshold
        // both read it. Tablet gets 30 per request in 3 columns and phone gets 20 in 2, so each
        // page is 10 full rows.
        isTablet = AppUtils.isTablet(getActivity());

        if (isTablet) {
            setPageSize(30);
        } else {
            setPageSize(20);
        }
        initViews(view);
        showDealsOrLoad();
        setupScrollListener();
    }

    private void initViews(View view) {
        home = getHome();
        recyclerView = (RecyclerView) view.findViewById(R.id.deals_listing_recycler_view);
        resultCountText = (TextView) view.findViewById(R.id.result_count_text_view);

        if (isTablet) {
            layoutManager = new GridLayoutManager(getHome(), 3);
        } else {
            layoutManager = new GridLayoutManager(getHome(), 2);
        }
        recyclerView.setLayoutManager(layoutManager);

        // Positions the adapter marks as full-span take the whole row (3 cells on tablet, 2 on
        // phone) and every other position takes one cell. The lookup reads the adapter field only
        // at layout time, so it is fine that the adapter is assigned a few lines below.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return adapter.isFullSpanPosition(position) ? layoutManager.getSpanCount() : 1;
            }
        });

        // The adapter is built from the shared deals collection and the current more-pages flag.
        // Later pages reach the screen only through renderDeals, which refreshes that flag and
        // calls notifyDataSetChanged after deals grows.
        adapter = new DealListAdapter(getHome(), deals, hasMorePages());
        recyclerView.setAdapter(adapter);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        setupHeader(view);
        setResultCount(resultCount);
    }

    private void setupHeader(View view) {
        DealDetailHeader dealDetailHeader = new DealDetailHeader(home, view);
        dealDetailHeader.setTitle(getString(R.string.my_wish_list));
        dealDetailHeader.applySolidStyle();
        dealDetailHeader.showTitle();
        dealDetailHeader.hideShareButton();
    }

    private void setupScrollListener() {
        scrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                int totalItemCount = layoutManager.getItemCount();
                int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                // Example on a phone: with 40 items and last visible position 28, 28 + 12 = 40 >=
                // 40, so a load starts. The !isLoading() check keeps the many onScrolled calls
                // during one fling from sending duplicate requests while a page is in flight.
                boolean shouldLoad = isTablet ? (hasMorePages() && !isLoading() && (lastVisibleItem + largePageSize >= totalItemCount)) : (hasMorePages() && !isLoading() && (lastVisibleItem + smallPageSize >= totalItemCount));
                if (shouldLoad) {
                    // close to the end of the list, load the next page
                    loadNextPage();
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

            }

        };
        // setOnScrollListener replaces any previously set listener rather than adding another one.
        recyclerView.setOnScrollListener(scrollListener);
    }

    @Override
    public void renderDeals() {
        DebugLog.log("show Deals");
        // The more-pages flag is pushed into the adapter before the notify, so the redraw already
        // reflects whether further pages exist.
        adapter.setHasMorePages(hasMorePages());
        adapter.notifyDataSetChanged();
    }

    /**
     * This is only reached from the scroll listener, after it has checked that more pages exist
     * and no request is in flight.
     */
    private void loadNextPage() {
        // The page number advances before the request and is stepped back if the request fails.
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
     * Returns false until initViews has found the RecyclerView.
     */
    @Override
    public boolean canScrollVertically(int direction) {
        return recyclerView != null && recyclerView.canScrollVertically(direction);
    }

    @Override
    public void loadFirstPage() {
        super.loadFirstPage();
    }

    /**
     * loading is cleared first, even when the fragment is gone, so a later scroll can fetch again.
     * On error, currentPage is decremented to undo the increment made in loadNextPage, so the same
     * page is requested next time.
     */
    private ServerResponseListener responseListener = new ServerResponseListener() {
        @Override
        public void handleResponse(LocalError error, Object response) {
            loading = false;
            if (!AppUtils.isFragmentUnavailable(WishListPageFragment.this)) {
                home.hideFullScreenLoader();
                if (error != null) {
                    currentPage--;
                    WishListPageFragment.this.showError(error.errorMessage);
                } else {
                    handleDealsData((DealsListingResponse) response);
                }
            }
        }
    };

    @Override
    public void fetchDeals() {
        // Set before the request goes out so the scroll listener holds off until responseListener
        // clears it.
        loading = true;
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("page", "" + currentPage);
        params.put("per_page", "" + pageSize);
        params.put("auth_token", AppUtils.getAuthToken());
        GalroVanHttpClient httpClient = new GalroVanHttpClient();
        httpClient.request(GalroVanHttpClient.RequestType.GET, "/wish_list", params, TypeToken.get(DealsListingResponse.class), responseListener);
    }

    @Override
    protected void handleDealsData(DealsListingResponse dealsListingResponse) {
        DebugLog.log("11111111111 handleDealsData");
        loadingView.hide();
        if (dealsListingResponse == null) {
            // A null body only shows a message in the loading view. Deals, count and paging flags
            // stay unchanged.
            loadingView.showMessage("For Developer: Deals Listing Response is null in handleDealsData.");
        } else {
            // A short page marks the end. For example, with per_page 20 and only 7 deals returned,
            // hasMorePages becomes false.
            int recentDealCount = dealsListingResponse.getDeals().size();
            if (recentDealCount < dealsListingResponse.getPerPage()) {
                hasMorePages = false;
            }
            setResultCount(dealsListingResponse.getTotalEntries());
            if (recentDealCount > 0) {
                deals.addAll(dealsListingResponse.getDeals());
                // For example, with 47 total entries, pages of 20 + 20 + 7 bring deals.size() to
                // 47, so allLoaded is set after the third page.
                if (dealsListingResponse.getTotalEntries() <= deals.size()) {
                    allLoaded = true;
                }
                renderDeals();

            } else {
                renderDeals(); // no new deals: drawn again, so the footer goes once no page is left
            }
        }
    }

    /**
     * Picks the plural form for the count and formats the number into it, so 1 and 5 can use
     * different wording. This uses the fragment's own resources, so it needs the fragment to be
     * attached.
     */
    public void setResultCount(int resultCount) {
        this.resultCount = resultCount;
        String countText = getResources().getQuantityString(R.plurals.plural_item_count, resultCount);
        this.resultCountText.setText(String.format(countText, resultCount));
    }

    /**
     * Changes only the counter and the label. The deals list and the adapter are left as they are.
     */
    public void decrementResultCount() {
        this.resultCount--;
        String countText = home.getResources().getQuantityString(R.plurals.plural_item_count, this.resultCount);
        this.resultCountText.setText(String.format(countText, this.resultCount));
    }

    @Override
    public String getFragmentTag() {
        return TAG;
    }

    /**
     * Always reports the press as handled after popping the host's back stack.
     */
    @Override
    public boolean handleBackPress() {
        home.popBackStack();
        return true;
    }
}
