/*
 * Shows the user's transactions as a paged list that loads more as the user scrolls. The first
 * page is requested when the view is created with an empty list. Later pages are requested by the
 * scroll listener once fewer than the threshold rows remain below the visible ones. Each response
 * is appended to one list that the adapter displays, and the response's total entry count decides
 * whether more pages exist. The loading flag is set before each request and cleared after a
 * successful one, so scroll events cannot start overlapping requests.
 */
package com.galrovan.controllers.common.transactions;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.galrovan.R;
import com.galrovan.controllers.common.baseControllers.BaseFragment;
import com.galrovan.controllers.common.baseControllers.Home;
import com.galrovan.helpers.GalroVanHttpClient;
import com.galrovan.models.LocalError;
import com.galrovan.models.ServerResponseListener;
import com.galrovan.models.Transactions.Transaction;
import com.galrovan.models.Transactions.TransactionsResponse;
import com.galrovan.ui.header.LoadingStateView;
import com.galrovan.ui.header.MainHeader;
import com.galrovan.transactions.TransactionAdapter;
import com.galrovan.utils.AppUtils;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;

public class AccountTransactionsFragment extends BaseFragment {

  private static int PAGE_SIZE = 20;
  // if fewer than these many items remain below the visible ones then load more
  private static int prefetchThreshold = 4;

  private View footerView;
  private Home activity;
  private TransactionsResponse response;
  private TransactionAdapter adapter;
  private ListView listView;
  /**
   * Only onTransactionsLoaded clears this, so after an error it stays true and scrolling starts no
   * new page until a retry succeeds.
   */
  private boolean loading;
  private boolean hasMore;
  /**
   * Stays 0 until loadFirstPage runs; the scroll listener treats 0 as "no first page yet" and will
   * not page.
   */
  private int currentPage;
  private LoadingStateView loadingStateView;
  private String currencySymbol;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.account_transactions, container, false);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    setupViews(view);

    // The list field belongs to the fragment instance, so when the view is rebuilt on the same
    // instance, the rows already loaded are rebound instead of fetched again.
    if (transactions == null || transactions.size() == 0) {
      loadFirstPage();
    } else {
      adapter.setTransactions(transactions);
    }
  }

  @Override
  public void onStart() {
    super.onStart();
    activity.showCartButtons();
  }

  @Override
  public void onStop() {
    super.onStop();
  }

  /**
   * Shared by the adapter and every page load; pages are only ever appended, never replaced.
   */
  private ArrayList<Transaction> transactions = new ArrayList<>();

  private void setupViews(View view) {
    activity = (Home) this.getActivity();
    loadingStateView = new LoadingStateView(view);
    currencySymbol = getString(R.string.naira_symbol);
    MainHeader header = new MainHeader(view);
    header.setTitleResource(R.string.transactions, new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        handleBackPress();
      }
    });
    // Must follow the activity assignment, since initList looks its views up through the activity,
    // and must precede addFooterView, which needs listView.
    initList();
    footerView = ((LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
        .inflate(R.layout.deals_list_footer_view, null, false);
    listView.addFooterView(footerView);
    hideFooter();
  }

  private void loadTransactions(final boolean showLoadingAnimation) {
    loading = true;
    if (showLoadingAnimation) {
      loadingStateView.showLoading();
    }
    final HashMap<String, String> params = new HashMap<>();
    final GalroVanHttpClient client = new GalroVanHttpClient();
    params.put("auth_token", AppUtils.getAuthToken());
    params.put("per_page", PAGE_SIZE + "");
    // One-based page number, paired with per_page to select a slice of the server's list.
    params.put("page", currentPage + "");
    client.request(GalroVanHttpClient.RequestType.GET, "/transactions", params,
        TypeToken.get(TransactionsResponse.class), responseListener);
  }

  private ServerResponseListener responseListener = new ServerResponseListener() {
    @Override
    public void handleResponse(LocalError error, Object response) {
      // Runs before the availability check so the indicator is cleared even when the result is
      // then dropped.
      loadingStateView.hide();
      // A response can arrive after the fragment has gone, when its views and resources can no
      // longer be used.
      if (AppUtils.isFragmentUnavailable(AccountTransactionsFragment.this)) {
        return;
      }
      if (error != null) {
        showError(error.errorMessage);
      } else {
        AccountTransactionsFragment.this.response = (TransactionsResponse) response;
        onTransactionsLoaded();
      }
    }
  };

  private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount) {
      // totalItemCount includes the footer row. Example: 40 items, 10 visible, first visible 27
      // gives 40 - 10 - 27 = 3, which is below 4, so the next page loads.
      boolean shouldLoadMore = hasMore && !loading &&
          totalItemCount - visibleItemCount - firstVisibleItem < prefetchThreshold &&
          currentPage != 0;
      if (shouldLoadMore) {
        loadNextPage();
      }
    }
  };

  private void onTransactionsLoaded() {
    transactions.addAll(response.getTransactions());
    adapter.setTransactions(transactions);

    // Example with page size 20 and a total of "45": after pages one and two the list holds 40, so
    // hasMore is true; after page three it holds 45, so hasMore becomes false.
    if (transactions.size() < AppUtils.parseIntOrZero(response.getTotalEntries())) {
      hasMore = true;
      hideFooter();
    } else {
      hasMore = false;
      hideFooter();
    }
    loading = false;
  }

  private void initList() {
    listView = (ListView) activity.findViewById(R.id.account_transactions_list);
    adapter = new TransactionAdapter(activity, transactions);
    listView.setAdapter(adapter);
    TextView emptyView = (TextView) activity.findViewById(android.R.id.empty);
    listView.setEmptyView(emptyView);
    // For infinite scrolling
    listView.setOnScrollListener(scrollListener);
  }

  private void loadFirstPage() {
    currentPage = 1;
    loadTransactions(true);
  }

  private void loadNextPage() {
    // The page number moves forward before the request, so a retry after an error requests this
    // same page again.
    currentPage++;
    showFooter();
    loadTransactions(false);
  }

  private void showFooter() {
    footerView.setVisibility(View.VISIBLE);
  }

  private void hideFooter() {
    footerView.setVisibility(View.GONE);
  }

  private void showError(String message) {
    loadingStateView.showErrorWithAction(message, getString(R.string.error_retry),
        new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            // Repeats the request for the current page, with the full loading indicator.
            loadTransactions(true);
          }
        });
  }

  @Override
  public void onResume() {
    super.onResume();
    // activity is only assigned in setupViews, so it can still be null here.
    if (activity != null) {
      activity.hideCart();
      activity.showCartButtons();
    }
  }

  @Override
  public void onPause() {
    super.onPause();
    if (activity != null) {
      activity.showCart();
    }
  }

  @Override
  public boolean handleBackPress() {
    // Always reports the back press as handled after popping this fragment off the back stack.
    activity.popBackStack();
    return true;
  }

  @Override
  public String getFragmentTag() {
    return "transactionsFragment";
  }
}
