/*
 * Base for paged deal listings; subclasses draw the list in renderDeals. The creator methods build
 * arguments for a category or store, a merchant or a search, and onCreate copies them into fields.
 * fetchDeals picks the endpoint from those fields, sends a GET with paging, auth and state
 * parameters, and passes only the newest reply to responseListener. That listener clears the
 * loading flag and passes the data to handleDealsData, which appends the page, updates
 * hasMorePages and allLoaded, and calls renderDeals. onRefresh, also used by the error retry,
 * resets the paging state and starts again from page 1.
 */
package com.galrovan.controllers.common.deals;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galrovan.R;
import com.galrovan.controllers.common.baseControllers.BaseFragment;
import com.galrovan.controllers.common.baseControllers.Home;
import com.galrovan.data.ValueHolder;
import com.galrovan.helpers.GalroVanHttpClient;
import com.galrovan.models.LocalError;
import com.galrovan.models.ServerResponseListener;
import com.galrovan.models.deals.Deal;
import com.galrovan.models.deals.DealsListingResponse;
import com.galrovan.models.locality.State;
import com.galrovan.ui.header.LoadingStateView;
import com.galrovan.utils.AppUtils;
import com.galrovan.utils.WishListTrackingList;
import com.galrovan.utils.DebugLog;
import com.galrovan.utils.StringUtils;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;

import de.greenrobot.event.EventBus;
import ru.noties.scrollable.CanScrollVerticallyDelegate;

public abstract class DealsListingFragment extends BaseFragment implements
        CanScrollVerticallyDelegate {

    public static String TAG = "dealsListingBaseFragment";

    protected String initialCategoryId;
    protected String categoryId;
    protected String merchantId;
    protected boolean isStore;
    protected boolean isList;

    /**
     * Sent as per_page; handleDealsData detects the last page from each reply's own per_page, not
     * from this field.
     */
    protected int pageSize = 20;
    protected int currentPage = 1;
    /**
     * hasMorePages goes false once a page comes back short; allLoaded goes true once the
     * accumulated list reaches the server's total; loading is true from the start of fetchDeals
     * until the newest reply is handled.
     */
    protected boolean hasMorePages = true;
    protected boolean loading = false;
    protected boolean allLoaded = false;
    /**
     * Count of requests sent; each fetchDeals takes the next number so stale replies can be
     * recognised.
     */
    private int lastRequest = 0;
    
    

    /**
     * Empty by default, but set to null in onCreate when arguments exist without a searchString
     * key, because Bundle.getString returns null for missing keys.
     */
    protected String searchString = "";

    /**
     * deals holds every loaded page in order; bestsellerDeals is not filled in this class.
     */
    public WishListTrackingList<Deal> deals = new WishListTrackingList<Deal>();
    public WishListTrackingList<Deal> bestsellerDeals = new WishListTrackingList<Deal>();

    protected LoadingStateView loadingView;
    private SwipeRefreshLayout swipeRefresh;

    private Home home;

    public abstract void renderDeals();

    /**
     * fragment arguments creator methods *
     */

    public static Bundle newCategoryArgs(String categoryId,
                                         boolean store) {
        // fetchDeals reads categoryId: blank means search, -1 means top deals, and isStore chooses
        // between the store and category endpoints.
        Bundle args = new Bundle();
        args.putString("categoryId", categoryId);
        args.putBoolean("isStore", store);
        return args;
    }

    public static Bundle newMerchantArgs(String merchantId) {
        Bundle args = new Bundle();
        args.putString("merchant_id", merchantId);
        return args;
    }

    public static Bundle newSearchArgs(String query) {
        // Leaves categoryId unset, so fetchDeals uses the search endpoint.
        Bundle args = new Bundle();
        args.putString("searchString", query);
        args.putBoolean("isList", true);
        return args;
    }

    // End fragment arguments creators

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments every field keeps its default: a blank categoryId and an empty search.
        if (getArguments() != null) {
            categoryId = getArguments().getString("categoryId");
            initialCategoryId = categoryId;
            isStore = getArguments().getBoolean("isStore");
            searchString = getArguments().getString("searchString");

            merchantId = getArguments().getString("merchant_id");
            
            isList = getArguments().getBoolean("isList");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent,
                             Bundle state) {
        return inflater.inflate(R.layout.deals_listing, parent, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must be hosted by Home; responseListener and showError use it.
        home = (Home) getActivity();
        loadingView = new LoadingStateView(view);

        initViews(view);
    }

    public void showDealsOrLoad() {
        // Reuses deals already held by this fragment, so a recreated view can render them again;
        // page 1 is loaded only when the list is null or empty.
        if (deals != null) {
            if (deals.size() != 0) {
                renderDeals();
            } else {
                loadFirstPage();
            }
        } else {
            loadFirstPage();
        }
    }

    private void initViews(View view) {
        AppUtils.setBannerWidth(0);
        AppUtils.setScreenWidth(0);

        swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.deal_listing_swipe_refresh_layout);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Delegates to the public onRefresh, so a subclass override also applies to the
                // swipe gesture.
                DealsListingFragment.this.onRefresh();
            }
        });
        swipeRefresh.setColorScheme(R.color.color_primary_dark,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
    }

    public void onRefresh() {
        // The spinner stops at once, and loadFirstPage shows the loading view instead. The list is
        // cleared first, so page 1 is not appended to stale deals.
        swipeRefresh.setRefreshing(false);
        currentPage = 1;
        hasMorePages = true;
        loading = false;
        deals.clear();
        loadFirstPage();
    }

    public void loadFirstPage() {
        // Only sets the page back to 1; handleDealsData appends, so a caller that wants a fresh
        // list must clear deals first, as onRefresh does.
        loadingView.showLoading();
        currentPage = 1;
        fetchDeals();
    }

    public void fetchDeals() {
        loading = true;

        HashMap<String, String> params = new HashMap<String, String>();

        String authToken = AppUtils.getAuthToken();
        // An empty token is left out rather than sent blank; getAuthToken must not return null
        // here.
        if (!authToken.isEmpty()) {
            params.put("auth_token", authToken);
        }

        params.put("page", "" + currentPage);
        params.put("per_page", "" + pageSize);
        String stateId = State.getSelectedStateId();
        if (StringUtils.isNotBlank(stateId)) {
            params.put("state_id", stateId);
        }

        String url = null;
        // Example: a null categoryId searches with searchString, -1 requests /deals, and 42 gives
        // /stores/42/deals when isStore is true or /categories/42/deals otherwise.
        if (StringUtils.isBlank(categoryId)) {
            url = "/search";

            params.put("search", searchString);
        } else {
            if (categoryId.equals("-1")) {
                //Requesting Top Deals Listing
                url = "/deals";
            } else {
                if (isStore) {
                    url = "/stores/" + categoryId + "/deals";
                } else {
                    url = "/categories/" + categoryId + "/deals";
                }
            }
        }

        // Only the latest request's reply fills the list: an earlier one was overtaken by a refresh
        // or a filter.
        final int request = ++lastRequest;
        new GalroVanHttpClient().request(GalroVanHttpClient.RequestType.GET, url, params, TypeToken.get(DealsListingResponse.class), new ServerResponseListener() {
            @Override
            public void handleResponse(LocalError error, Object response) {
                // For instance, if page 2 is in flight as request 5 and the user refreshes, the
                // refresh takes number 6 and the late reply to 5 is dropped here.
                if (request == lastRequest) {
                    responseListener.handleResponse(error, response);
                }
            }
        });
    }

    /**
     * fetch deals end
     */

    protected void handleDealsData(DealsListingResponse response) {
        DebugLog.log("11111111111 handleDealsData");

        loadingView.hide();

        // A null reply shows a developer message and leaves deals unchanged.
        if (response == null) {
            loadingView.showMessage("For Developer: Deals Listing Response is null in handleDealsData.");
            return;
        }

        // For a search, the total count is posted on the default EventBus inside a ValueHolder.
        // Otherwise the header gets the cart item count.
        if (StringUtils.isNotBlank(searchString)) {
            EventBus.getDefault().post(new ValueHolder(response.getTotalEntries()));
        } else {
            home.updateCartCount(response.getCartItemCount());
        }

        //If page is loaded but with less than per_page-number of deals,
        // means that there is no more pages to be loaded
        if (response.getDeals().size() < response.getPerPage()) {
            // Example: with per_page 20, a reply of 13 deals sets this to false, while a full 20
            // leaves it true.
            hasMorePages = false;
        }

        if (response.getDeals().size() > 0) {
            deals.addAll(response.getDeals());

            // Example: a total of 45 turns allLoaded true after the third page, when 20, 20 and 5
            // deals bring the list to 45.
            if (response.getTotalEntries() <= deals.size()) {
                allLoaded = true;
            }

            renderDeals();
        } else {
            // An empty page after earlier pages changes nothing. An empty first page shows the
            // no-deals message, except for a search, where the loading view is only hidden.
            if (deals == null || deals.size() <= 0) {
                if (searchString == null || searchString.isEmpty()) {
                    loadingView.showMessage(getString(R.string.no_deals_available));
                }
            }
        }
    }

    protected void showError(String error) {
        loadingView.showErrorWithAction(error, home.getString(R.string.error_retry),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The retry does nothing once the activity has been destroyed.
                        if (!home.destroyed) {
                            onRefresh();
                        }
                    }
                });
    }

    /**
     * getters and setters
     */

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
    }

    public boolean hasMorePages() {
        return hasMorePages;
    }

    public boolean isLoading() {
        return loading;
    }

    public Home getHome() {
        return home;
    }

    /**
     * Only the newest reply reaches this listener, filtered in fetchDeals. It clears loading
     * before the availability check, so the flag is reset even when the fragment is gone and the
     * reply is discarded.
     */
    private ServerResponseListener responseListener = new ServerResponseListener() {

        @Override
        public void handleResponse(LocalError error, Object response) {
            loading = false;

            if (!AppUtils.isFragmentUnavailable(DealsListingFragment.this)) {
                home.hideFullScreenLoader();
                if (error != null) {
                    DealsListingFragment.this.showError(error.errorMessage);
                } else {
                    DealsListingResponse dealsResponse = (DealsListingResponse) response;
                    dealsResponse.print();

                    DealsListingFragment.this.handleDealsData(dealsResponse);
                }
            }
        }
    };
}
