/*
 * Shows a merchant's ratings in a list that loads further pages of 20 as the user scrolls.
 * newInstance stores the merchant id in the arguments. onViewCreated binds the list and footer,
 * attaches the adapter and requests page 1 when no ratings are held. currentPage, loading and
 * hasMore are shared by the scroll listener, loadNextPage and the response listener. The response
 * listener appends each page, sets hasMore from the total count and hides the footer. Responses
 * are handled only while the fragment tagged merchantPageFragment is available.
 */
package com.galrovan.controllers.common.merchant;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import com.galrovan.R;
import com.galrovan.controllers.common.baseControllers.BaseFragment;
import com.galrovan.controllers.common.baseControllers.Home;
import com.galrovan.merchant.follow.MerchantFeedbackAdapter;
import com.galrovan.helpers.GalroVanHttpClient;
import com.galrovan.models.LocalError;
import com.galrovan.models.ServerResponseListener;
import com.galrovan.models.merchantPage.MerchantFeedbackListingResponse;
import com.galrovan.models.merchantPage.MerchantPageRating;
import com.galrovan.utils.AppUtils;
import com.galrovan.utils.MessageUtils;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;

public class MerchantFeedbackListingFragment extends BaseFragment {
    protected Home home;
    protected String merchantId;

    protected ListView listView;
    protected MerchantFeedbackAdapter ratingsAdapter;
    protected View footerView;
    private CardView cardView;

    protected ArrayList<MerchantPageRating> ratings = new ArrayList<MerchantPageRating>();
    protected int currentPage = 1;
    protected int perPage = 20;

    /**
     * Paging triggers when fewer than this many items remain below the visible ones.
     */
    protected static int preloadThreshold = 4;
    protected boolean loading;
    protected boolean hasMore;

    public static MerchantFeedbackListingFragment newInstance(String merchantId) {
        MerchantFeedbackListingFragment fragment = new MerchantFeedbackListingFragment();
        Bundle args = new Bundle();
        args.putString("merchant_id_extra", merchantId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.rating_feedback, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        home = (Home) getActivity();
        bindViews(view);
        setup();
        loadInitialPage();
    }

    @Override
    public boolean handleBackPress() {
        home.popBackStack();
        return true;
    }

    private void bindViews(View view) {
        merchantId = getArguments().getString("merchant_id_extra");
        listView = (ListView) view.findViewById(R.id.feedback_list_view);
        // The list must sit two levels inside a CardView. handleFeedbackData hides that card when
        // no ratings exist.
        cardView = (CardView) listView.getParent().getParent();

        LayoutInflater lf = (LayoutInflater)home.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        footerView = lf.inflate(R.layout.deals_list_footer_view, null, false);
        // The footer is added here, before setup() sets the adapter, which is the order ListView
        // requires on older Android versions.
        listView.addFooterView(footerView);
        listView.setOnScrollListener(scrollListener);
        view.findViewById(R.id.header).setVisibility(View.GONE);
        hideFooter();
    }

    private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {

        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // Load the next page when fewer than preloadThreshold items remain below the visible ones
            boolean loadMore = hasMore && !loading && (totalItemCount - visibleItemCount - firstVisibleItem < preloadThreshold) && (currentPage != 0);
            // Example: 20 ratings plus the footer give 21 items. With the first visible at 8 and
            // 10 visible, 21 - 10 - 8 = 3 is below 4, so page 2 is requested. The loading flag
            // stops repeat requests while scroll events keep arriving.
            if (loadMore) {
                loadNextPage();
            }
        }
    };

    private void setup() {
        ratingsAdapter = new MerchantFeedbackAdapter(home, ratings);
        listView.setAdapter(ratingsAdapter);
    }

    public void loadInitialPage()
    {
        // A recreated view that still holds ratings skips the request and reuses them through the
        // new adapter.
        if (ratings == null || ratings.size() == 0) {
            loadPage();
        }
    }

    private void loadNextPage() {
        // The page number advances before the request is sent, and steps back if it fails.
        currentPage++;
        // The footer is shown before the request and hidden when the response is handled.
        showFooter();
        loadPage();
    }

    private void showFooter() {
        footerView.setVisibility(View.VISIBLE);
    }

    private void hideFooter() {
        footerView.setVisibility(View.GONE);
    }

    public void loadPage() {
        loading = true;
        HashMap<String, String> params = new HashMap<>();
        params.put("per_page", "" + perPage);
        params.put("page", "" + currentPage);
        GalroVanHttpClient client = new GalroVanHttpClient();
        client.request(GalroVanHttpClient.RequestType.GET,
                "/merchants/" + merchantId +"/feedbacks",
                params,
                TypeToken.get(MerchantFeedbackListingResponse.class),
                responseListener
        );
    }

    protected ServerResponseListener responseListener = new ServerResponseListener() {
        @Override
        public void handleResponse(LocalError error, Object data) {
            if(!AppUtils.isFragmentUnavailable(AppUtils.findFragment(home, "merchantPageFragment"))) {
                if (error != null) {
                    // Stepping back only above page 1 keeps currentPage at 1 or more.
                    if (currentPage > 1) {
                        currentPage--;
                    }
                    MessageUtils.showMessage(home, error.errorMessage);
                } else {
                    handleFeedbackData((MerchantFeedbackListingResponse) data);
                }
                // The footer is hidden after both success and failure.
                hideFooter();
            }
            // loading is cleared even when the page fragment is gone, so scrolling is not blocked
            // for good.
            loading = false;
        }
    };

    private void handleFeedbackData(MerchantFeedbackListingResponse data) {
        // Each page is appended to the same list the adapter holds, and setRatings refreshes the
        // adapter from it.
        ratings.addAll(data.getRatings());
        ratingsAdapter.setRatings(ratings);
        // An unparsable total counts as 0, which sets hasMore to false. With 40 ratings held and a
        // total of "55", hasMore stays true.
        int totalEntries = AppUtils.parseIntOrZero(data.getTotalEntries());
        if (ratings.size() < totalEntries ) {
            hasMore = true;
        } else {
            hasMore = false;
            hideFooter();
        }
        // The whole card is hidden only when nothing was loaded at all.
        if (ratings.isEmpty()){
            cardView.setVisibility(View.GONE);
        }
    }

    public boolean canScrollVertically(int direction) {
        // listView must already be bound, or this call fails.
        return listView.canScrollVertically(direction);
    }

    @Override
    public String getFragmentTag() {
        return "feedbackListingBaseFragment";
    }
}
