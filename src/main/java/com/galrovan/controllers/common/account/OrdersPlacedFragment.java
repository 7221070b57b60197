/*
 * Lists the user's placed orders in an expandable list and fetches them from the server page by
 * page as the user scrolls. loadFirstPage and loadNextPage set currentPage and call loadOrders,
 * which issues the GET. ordersListener then either steps the page back and shows a retryable
 * error, or hands the page to applyOrdersResponse, which appends it to orders and refreshes the
 * adapter. The scroll listener asks for the next page only while hasMoreOrders is true and no
 * request is in flight. Expanding an order collapses the one expanded before, tracked in
 * expandedGroup.
 */
package com.galrovan.controllers.common.account;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.galrovan.R;
import com.galrovan.controllers.common.baseControllers.BaseFragment;
import com.galrovan.controllers.common.baseControllers.Home;
import com.galrovan.helpers.GalroVanHttpClient;
import com.galrovan.models.LocalError;
import com.galrovan.models.ServerResponseListener;
import com.galrovan.models.orders.OrdersPlaced;
import com.galrovan.models.orders.OrdersPlacedResponse;
import com.galrovan.orders.ui.OrdersAdapter;
import com.galrovan.ui.header.LoadingStateView;
import com.galrovan.ui.header.MainHeader;
import com.galrovan.utils.AppUtils;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;

public class OrdersPlacedFragment extends BaseFragment implements OrdersAdapter.OnGroupClickListener {
	
	private Home home;
	private View footerView;   
    private ExpandableListView ordersListView; 
    private OrdersAdapter ordersAdapter;
    /**
     * 1-based number of the last page requested, and 0 before any request. The scroll check
     * refuses to page while it is 0.
     */
    private int currentPage;
    /**
     * Whether the latest request was for the first page. It decides whether the full-screen
     * spinner is shown and which load the retry button repeats.
     */
    private boolean firstPage;
    /**
     * Number of rows left below the visible ones at which the next page is requested.
     */
    private final int pageBuffer = 4;
    /**
     * Set in onViewCreated to 25 on tablets and 20 otherwise. It is sent as per_page, and a page
     * of exactly this size signals that more may follow.
     */
    private int pageSize = 0;
    /**
     * Group position of the expanded order, or -1 when none has been expanded yet.
     */
    private int expandedGroup = -1;
    private boolean hasMoreOrders;
    /**
     * True from loadOrders until the listener runs, so scrolling cannot start a second request.
     */
    private boolean loading;
    /**
     * Orders gathered across pages. The fragment instance keeps this list when its view is
     * re-created, and onViewCreated then shows it again instead of reloading.
     */
    private ArrayList<OrdersPlaced> orders = new ArrayList<OrdersPlaced>();
    private OrdersPlacedResponse ordersResponse;
    private LoadingStateView loadingState;
    private String currencySymbol;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.account_orders, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        
        home = ((Home)getActivity());
        
        if (AppUtils.isTablet(home)) {
            pageSize = 25;
        } else {
            pageSize = 20;
        }
        
        loadingState = new LoadingStateView(view);
        currencySymbol = getString(R.string.naira_symbol);
        bindViews(view);
        
        if(orders == null || orders.size() == 0) {
            loadFirstPage();
        } else {
            refreshAdapter();
        }
        
    }
    
    @Override
    public void onStart(){
    	super.onStart();
    	home.showCartButtons();
    	home.hideCart();
    }
    	
    @Override
    public void onStop(){
    	super.onStop();
    	home.showCart();
    }
    
    /**
     * Back also resets the search bar and returns to the home view pager fragment, if that fragment is
     * on the stack.
     */
    @Override
    public boolean handleBackPress() {
            if(home != null){
            	home.resetSearch();
            	home.popBackStackIfExists("homeViewPagerFragment");
                return true;
            }
            return false;
    }

    private void bindViews(View view) {
	    MainHeader header = new MainHeader(view);
	    header.setTitleResource(R.string.orders, new View.OnClickListener() {
	        public void onClick(View v) {
	            handleBackPress();
	        }
	    });
            
        LayoutInflater inflater = (LayoutInflater) home.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent so it can be added to the list as a footer. It is visible only
        // while a next page is loading.
        footerView = inflater.inflate(R.layout.deals_list_footer_view, null, false);

        setupList();  
        setupListeners();
        // Starts true so the first scroll check is allowed to page.
        hasMoreOrders = true;
    }
    
    private void loadFirstPage() {
        currentPage = 1;
        // Appends to orders rather than replacing them; reset clears the list before calling this.
        loadOrders(true);
    }
    
    private void loadNextPage() {
        // The page number is advanced before the request. A failed request steps it back, so a
        // retry or the next scroll asks for the same page again.
        showFooter();
        currentPage++;
        loadOrders(false);
    }
    
    private void loadOrders(boolean firstPage) {
        this.firstPage = firstPage;
        loading = true;
        if (firstPage) {
        	loadingState.showLoading();
        }
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("auth_token", AppUtils.getAuthToken());
        // For the second page on a phone, the query carries page=2 and per_page=20.
        params.put("page", "" + currentPage);
        params.put("per_page", "" + pageSize);

        GalroVanHttpClient client = new GalroVanHttpClient();
        client.request(GalroVanHttpClient.RequestType.GET,
                "/orders", params, TypeToken.get(OrdersPlacedResponse.class), ordersListener);
    }

    private ServerResponseListener ordersListener = new ServerResponseListener() {
        public void handleResponse(LocalError localError, Object response) {
            // The footer, spinner and loading flag are cleared before the availability check, so a
            // late response leaves no loading UI behind.
            hideFooter();
            loadingState.hide();
            loading = false;
            if (!AppUtils.isFragmentUnavailable(OrdersPlacedFragment.this)) {
                if (localError != null) {
                    // If the first page fails, currentPage drops from 1 to 0 and the scroll check
                    // stops paging until the retry calls loadFirstPage.
                    currentPage--;
                    showError(localError.errorMessage);
                } else {
                	ordersResponse = (OrdersPlacedResponse) response;
                    applyOrdersResponse();
                }
            }
        }
    };

    private void applyOrdersResponse() {
        // A short page means there is nothing more to load
        if (ordersResponse.getOrdersPlaced().size() == pageSize) {
            hasMoreOrders = true;
        } else {
            hasMoreOrders = false;
            ordersListView.removeFooterView(footerView);
        }
        
        orders.addAll(ordersResponse.getOrdersPlaced());
        refreshAdapter();
    }

    private void setupList() {
    	ordersListView = (ExpandableListView) home.findViewById(R.id.account_orders_list);
        
        // The footer is added before the adapter is set and then hidden until a next page starts
        // loading.
        ordersListView.addFooterView(footerView);
        hideFooter();
        
        ordersAdapter = new OrdersAdapter(home, orders);
        ordersListView.setAdapter(ordersAdapter);
        ordersListView.setGroupIndicator(null);
        TextView emptyView = (TextView) home.findViewById(android.R.id.empty);
        // The empty view is shown in place of the list while the adapter has no orders.
        ordersListView.setEmptyView(emptyView);
    }

    private void setupListeners() {

        ordersListView.setOnScrollListener(scrollListener);
        
        ordersListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
				
			}
		});
        
        // Keep only one order expanded at a time
        ordersListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            public void onGroupExpand(int groupPosition) {
                // Collapses the previously expanded order when a different one opens, so at most
                // one stays expanded through this listener.
                if (expandedGroup != -1 && groupPosition != expandedGroup) {
                	ordersListView.collapseGroup(expandedGroup);
                }
                expandedGroup = groupPosition;
            }
        });
        
        ordersAdapter.setGroupClickListener(this);
    }

    private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {

        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // Request the next page shortly before the end of the list is reached
            boolean loadNextPage = hasMoreOrders && !loading && (totalItemCount - visibleItemCount - firstVisibleItem < pageBuffer)
                    && currentPage != 0;
            if (loadNextPage) {
                loadNextPage();
            }
        }
    };

    private void showFooter() {
        footerView.setVisibility(View.VISIBLE);
    }

    private void hideFooter() {
        footerView.setVisibility(View.GONE);
    }

    private void showError(String errorMessage) {
        
        loadingState.showErrorWithAction(errorMessage, getString(R.string.error_retry), new View.OnClickListener() {
            public void onClick(View v) {
                // A failed next page already stepped currentPage back, so loadNextPage asks for
                // that same page again.
                if (firstPage) {
                    loadFirstPage();
                } else {
                    loadNextPage();
                }
            }
        });
    }
    
    /**
     * The adapter gets the whole list each time. After the first page, the first order is
     * expanded.
     */
    private void refreshAdapter() {
        ordersAdapter.setOrders(orders);
        if (currentPage == 1 && !orders.isEmpty()) {
        	ordersListView.expandGroup(0, true);
        }
    }

	@Override
    public void onResume() {
        super.onResume();
        if(home != null){
        	home.hideCart();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if(home != null){
        	home.showCart();
        }
    }
    
    @Override
    public void onGroupClick(boolean expanded, int groupPosition) {
        // The adapter reports the group's current state, and the click toggles it.
        if (expanded) {
        	ordersListView.collapseGroup(groupPosition);
        } else {
        	ordersListView.expandGroup(groupPosition, true);
        }
    }
    
    /**
     * Clears the orders and notifies the adapter so the list empties at once, then reloads from
     * page 1.
     */
    public void reset() {
        orders.clear();
        ordersAdapter.notifyDataSetChanged();
        loadFirstPage();
    }

	@Override
	public String getFragmentTag() {
		return "ordersPlacedFragment";
	}   
}
