/*
 * Lists a deal's ratings, starting from the list passed in, and appends more pages from the deal's
 * feedbacks endpoint as the user scrolls near the end. scrollListener decides when to load,
 * loadNextPage moves currentPage on, shows the footer and calls fetchPage, and responseListener
 * either appends the results through handleFeedbackResponse or steps the page back on error.
 * isLoading, hasMore and currentPage are shared across these steps, so that only one request runs
 * at a time and loading stops once the server's total is reached.
 */
package com.galrovan.controllers.common.deals.feedback;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import com.galrovan.AppConfig;
import com.galrovan.R;
import com.galrovan.controllers.common.baseControllers.BaseFragment;
import com.galrovan.controllers.common.baseControllers.Home;
import com.galrovan.feedback.ui.FeedbackListAdapter;
import com.galrovan.ui.header.MainHeader;
import com.galrovan.helpers.GalroVanHttpClient;
import com.galrovan.models.LocalError;
import com.galrovan.models.ServerResponseListener;
import com.galrovan.models.buyerFeedback.FeedbackResponse;
import com.galrovan.models.buyerFeedback.Rating;
import com.galrovan.models.deals.BaseDeal;
import com.galrovan.utils.AppUtils;
import com.galrovan.utils.MessageUtils;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class RatingListFragment extends BaseFragment {

    protected BaseDeal deal;
    protected FeedbackListAdapter adapter;
    protected ListView listView;
    protected ArrayList<Rating> ratings;
    protected FeedbackResponse feedbackResponse;
    protected Home home;
    protected boolean isLoading;
    /**
     * Starts at 1 because the passed-in ratings count as the first page, so the first fetch asks
     * for page 2.
     */
    protected int currentPage = 1;
    protected boolean hasMore = true;
    protected View footerView;
    /**
     * Loading starts once fewer than this many rows remain below the visible ones.
     */
    protected static int pageThreshold = 4;
    /**
     * Sent as per_page and also used as the minimum size of the starting list before any paging is
     * tried.
     */
    protected int pageSize = 20;

    public static RatingListFragment newInstance(ArrayList<Rating> ratings, BaseDeal deal) {

        RatingListFragment fragment = new RatingListFragment();
        Bundle args = new Bundle();
        args.putSerializable("ratings_extra", ratings);
        args.putSerializable("deal_extra", deal);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater lInflater, ViewGroup container, Bundle savedInstanceState) {

        return lInflater.inflate(R.layout.rating_feedback, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);
        home = (Home) getActivity();
        initViews(view);
        setup();
    }

    private void setup() {

        // The adapter receives the same ratings list that handleFeedbackResponse later appends to.
        adapter = new FeedbackListAdapter(home, ratings, deal);
        listView.setAdapter(adapter);
    }

    @Override
    public String getFragmentTag() {

        return "feedbackListingBaseFragment";
    }

    @Override
    public boolean handleBackPress() {

        home.popBackStack();
        return true;
    }

    private void initViews(View view) {

        deal = (BaseDeal) getArguments().getSerializable("deal_extra");
        // The passed-in list is used as is and grown in place by later pages.
        ratings = (ArrayList<Rating>) getArguments().getSerializable("ratings_extra");

        listView = (ListView) view.findViewById(R.id.feedback_list_view);
        LayoutInflater inflater = (LayoutInflater) home.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        // The footer is added here, before setup sets the adapter, which older Android versions
        // require; it stays hidden until a page is loading.
        footerView = inflater.inflate(R.layout.deals_list_footer_view, null, false);
        listView.addFooterView(footerView);
        listView.setOnScrollListener(scrollListener);
        hideFooter();

        MainHeader header = new MainHeader(view);
        header.setTitleResource(R.string.rating_and_feedback, new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                handleBackPress();
            }

        });
    }

    private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {

        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            // Footer rows count in totalItemCount: with 20 ratings plus the footer (21), 8 visible
            // and the first at 10, 21 - 8 - 10 = 3 is below 4, so a load starts. A starting list
            // shorter than pageSize never pages.
            boolean loadMore = hasMore && !isLoading && (totalItemCount - visibleItemCount - firstVisibleItem < pageThreshold) && currentPage != 0
                    && ratings.size() >= pageSize;

            if (loadMore) {

                loadNextPage();
            }
        }
    };

    @Override
    public void onResume() {

        super.onResume();
        if (home != null) {

            home.showCart();
            home.showCartButtons();
        }
    }

    @Override
    public void onDestroyView() {

        super.onDestroyView();
        if (home != null) {
            home.hideCart();
        }

    }

    private void loadNextPage() {

        // The page is moved on before the request so fetchPage asks for the next one;
        // responseListener moves it back if the request fails.
        currentPage = currentPage + 1;
        showFooter();
        fetchPage();
    }

    private void showFooter() {

        footerView.setVisibility(View.VISIBLE);
    }

    private void hideFooter() {

        footerView.setVisibility(View.GONE);
    }

    public void fetchPage() {

        // isLoading stays true until responseListener clears it, which blocks further loads from
        // scrollListener meanwhile.
        isLoading = true;
        Map<String, String> queryParams = new HashMap<String, String>();
        queryParams.put("access_key", AppConfig.ACCESS_KEY);
        queryParams.put("deal_id", deal.getId());
        queryParams.put("per_page", "" + pageSize);
        queryParams.put("page", "" + currentPage);

        String relativePath = "/deals/" + deal.getId() + "/feedbacks";

        GalroVanHttpClient httpClient = new GalroVanHttpClient();
        httpClient.request(GalroVanHttpClient.RequestType.GET, relativePath, queryParams, TypeToken.get(FeedbackResponse.class), responseListener);
    }

    protected ServerResponseListener responseListener = new ServerResponseListener() {

        @Override
        public void handleResponse(LocalError error, Object data) {

            // isLoading is cleared outside this check, so paging is not left blocked when the
            // reply arrives after the fragment is gone.
            if (!AppUtils.isFragmentUnavailable(RatingListFragment.this)) {
                if (error != null) {
                    // The failed page is asked for again on the next scroll
                    currentPage = currentPage - 1;
                    MessageUtils.showMessage(home, error.errorMessage);
                }
                else {
                    feedbackResponse = (FeedbackResponse) data;
                    handleFeedbackResponse();
                }

                hideFooter();
            }

            isLoading = false;
        }
    };

    private void handleFeedbackResponse() {

        // New ratings are appended to the shared list, which is then handed to the adapter again.
        ratings.addAll(feedbackResponse.getRatings());
        adapter.setRatings(ratings);

        // With a total of 45, the list holds 20, then 40 (more to come), then 45 after page 3,
        // which sets hasMore to false and stops further loads.
        if (ratings.size() < AppUtils.parseIntOrZero(feedbackResponse.getTotalEntries())) {
            hasMore = true;
        }
        else {
            hasMore = false;
            hideFooter();
        }
    }

}
