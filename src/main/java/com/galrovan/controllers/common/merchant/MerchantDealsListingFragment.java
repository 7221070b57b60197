/*
 * Lists one merchant's deals in a paged grid of two columns on phones and three on tablets. It
 * builds on DealsListingFragment's shared paging state: deals, currentPage, pageSize, loading and
 * hasMorePages. The constructor creates a scroll listener that requests the next page as the user
 * nears the end, and a response listener that decodes each page. fetchDeals sends GET
 * /merchants/{id} with paging parameters. handleDealsData passes the merchant listing to the
 * fragment tagged merchantPageFragment, appends the page's deals and re-renders.
 */
package com.galrovan.controllers.common.merchant;

import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.galrovan.R;
import com.galrovan.controllers.common.baseControllers.Home;
import com.galrovan.controllers.common.deals.DealsListingFragment;
import com.galrovan.ui.banner.DealListAdapter;
import com.galrovan.helpers.GalroVanHttpClient;
import com.galrovan.models.LocalError;
import com.galrovan.models.ServerResponseListener;
import com.galrovan.models.merchantPage.MerchantDealsListing;
import com.galrovan.models.merchantPage.MerchantDealsListingResponse;
import com.galrovan.utils.AppUtils;
import com.galrovan.utils.DebugLog;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;

public class MerchantDealsListingFragment extends DealsListingFragment {
    public static String TAG = "merchantPageDealsListingFragment";
    private MerchantPageFragment merchantFragment;
    private Home home;
    private boolean isTablet;
    private ServerResponseListener responseListener;
    private RecyclerView recyclerView;
    private GridLayoutManager layoutManager;
    private RecyclerView.OnScrollListener scrollListener;
    private DealListAdapter dealsAdapter;
    /**
     * These are item distances from the end that trigger a prefetch. The request size itself is
     * set separately by setPageSize in onViewCreated.
     */
    private final int phonePageSize = 12;
    private final int tabletPageSize = 24;

    public static MerchantDealsListingFragment newInstance(String merchantId) {
        MerchantDealsListingFragment fragment = new MerchantDealsListingFragment();
        fragment.setArguments(newMerchantArgs(merchantId));
        return fragment;
    }

    public MerchantDealsListingFragment() {
        // The listeners are built in the constructor but read layoutManager and isTablet, which
        // onViewCreated sets. The scroll listener is attached only after initViews, so
        // layoutManager exists when it fires.
        scrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                int totalItemCount = layoutManager.getItemCount();
                int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                boolean loadMore = false;
                // Request the next page once the list is within 24 (tablet) or 12 (phone) items of its end
                if (isTablet) {
                    // Example: with 40 items and findLastVisibleItemPosition() returning 16, 16 + 24 = 40 is not below 40,
                    // so the next page is requested. hasMorePages and isLoading must also allow
                    // it.
                    if(hasMorePages() && !isLoading() ? (lastVisibleItem + tabletPageSize < totalItemCount ? false : true) : false)
                        loadMore = true;
                } else {
                    // Phones use 12. With 30 items and last visible position 17, 17 + 12 = 29 is
                    // below 30, so nothing is requested until position 18 is visible.
                    if(hasMorePages() && !isLoading() ? (lastVisibleItem + phonePageSize < totalItemCount ? false : true) : false)
                        loadMore = true;
                }

                if (loadMore)
                    loadNextPage();
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            }
        };

        responseListener = new ServerResponseListener() {
            @Override
            public void handleResponse(LocalError error, Object data) {
                // loading is cleared before the availability check, so a late response still
                // reopens the paging gate.
                loading = false;
                // The page fragment is looked up again on each response, and handleDealsData
                // relies on the result to call updateWithListing.
                merchantFragment = (MerchantPageFragment) AppUtils.findFragment(home, "merchantPageFragment");
                if(!AppUtils.isFragmentUnavailable(merchantFragment)) {
                    home.hideFullScreenLoader();
                    if (error != null) {
                        // This undoes the advance made before the request, so the next attempt
                        // asks for the same page.
                        currentPage--;
                        showError(error.errorMessage);
                    } else {
                        MerchantDealsListingResponse theDeals = (MerchantDealsListingResponse) data;
                        handleDealsData(theDeals.getMerchant());
                    }
                }
            }
        };
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        isTablet = AppUtils.isTablet(getActivity());
        if (isTablet){
            // Requests ask for 30 deals on tablets and 20 on phones. The size is set before
            // showDealsOrLoad so the first request uses it.
            setPageSize(30);
        } else {
            setPageSize(20);
        }
        // initViews runs first so the recycler, layout manager and adapter exist before any
        // loading or scrolling.
        initViews(view);
        showDealsOrLoad();
        setupScrollListener();
    }

    private void initViews(View v) {
        home = getHome();
        recyclerView = (RecyclerView) v.findViewById(R.id.deals_listing_recycler_view);
        if (isTablet) {
            layoutManager = new GridLayoutManager(getHome(), 3);
        } else {
            layoutManager = new GridLayoutManager(getHome(), 2);
        }
        recyclerView.setLayoutManager(layoutManager);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // A full-span position fills the whole row, 3 columns on a tablet or 2 on a phone.
                // Every other deal takes one cell.
                return dealsAdapter.isFullSpanPosition(position) ? layoutManager.getSpanCount() : 1;
            }
        });

        // The adapter is given the deals list itself, so deals.addAll in handleDealsData shows
        // after notifyDataSetChanged.
        dealsAdapter = new DealListAdapter(getHome(), deals, hasMorePages());
        recyclerView.setAdapter(dealsAdapter);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
    }

    private void setupScrollListener() {
        recyclerView.setOnScrollListener(scrollListener);
    }

    @Override
    public void renderDeals() {
        DebugLog.log("show Deals");
        // The adapter received only the initial hasMorePages value, so it is refreshed on every
        // render.
        dealsAdapter.setHasMorePages(hasMorePages());
        dealsAdapter.notifyDataSetChanged();
    }

    private void loadNextPage() {
        // The page number advances before the request is sent, and steps back if it fails.
        setCurrentPage(getCurrentPage() + 1);
        fetchDeals();
    }

    @Override
    public void onResume() {
        super.onResume();
        home.showCart();
        home.showCartButtons();
    }

    @Override
    public boolean canScrollVertically(int direction) {
        // The null check covers calls made before onViewCreated has bound the recycler.
        return recyclerView != null && recyclerView.canScrollVertically(direction);
    }

    @Override
    public void loadFirstPage() {
        super.loadFirstPage();
    }

    @Override
    public void fetchDeals() {
        loading = true;
        HashMap<String, String> params = new HashMap<String, String>();
        // For example, the second phone page is sent as page=2 and per_page=20.
        params.put("page", "" + currentPage);
        params.put("per_page", "" + pageSize);
        params.put("merchant_details_required", "true");
        String authToken = AppUtils.getAuthToken();
        // getAuthToken must not return null here. The token is sent only when it is non-empty.
        if (!authToken.isEmpty()) {
            params.put("auth_token", authToken);
        }
        GalroVanHttpClient client = new GalroVanHttpClient();
        client.request(GalroVanHttpClient.RequestType.GET,
                "/merchants/" + merchantId,
                params,
                TypeToken.get(MerchantDealsListingResponse.class),
                responseListener
        );
    }

    private void handleDealsData(MerchantDealsListing theDeals) {
        DebugLog.log("11111111111 handleDealsData");
        loadingView.hide();
        if (theDeals == null) {
            loadingView.showMessage("For Developer: Deals Listing Response is null in handleDealsData.");
        } else {
            merchantFragment.updateWithListing(theDeals);
            // A short page ends paging. For example, per_page 20 with 14 deals returned sets
            // hasMorePages to false.
            if (theDeals.getDeals().size() < theDeals.getPerPage()) {
                hasMorePages = false;
            }
            if(theDeals.getDeals().size() > 0){
                deals.addAll(theDeals.getDeals());
                // allLoaded is set once the held deals reach the server's total. For example, a
                // total of 45 is reached on the third page of 20 when that page returns 5.
                if(theDeals.getTotalEntries() <= deals.size()){
                    allLoaded = true;
                }
                renderDeals();
            } else if (deals == null || deals.size() <= 0) {
                loadingView.showMessage(getString(R.string.no_deals_available));
            } else {
                renderDeals();
            }
        }
    }

    @Override
    public String getFragmentTag() {
        return TAG;
    }

    @Override
    public boolean handleBackPress() {
        return false;
    }
}
