/*
 * Fetches a deal's feedback and shows a short preview in a container that starts hidden.
 * loadFeedback stores the deal and sends a GET asking for pageSize ratings. The listener drops the
 * reply if the detail fragment is no longer available; otherwise it stores the ratings and renders
 * them. Rendering fills the counter, reveals the container, inflates at most three rows, and shows
 * the view-all button only when there are more than three. That button hands the full list and the
 * stored deal to the presenter.
 */
package com.galrovan.feedback.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrovan.R;
import com.galrovan.controllers.common.baseControllers.Home;
import com.galrovan.controllers.common.deals.DealDetailsBaseFragment;
import com.galrovan.helpers.GalroVanHttpClient;
import com.galrovan.models.LocalError;
import com.galrovan.models.ServerResponseListener;
import com.galrovan.models.buyerFeedback.FeedbackResponse;
import com.galrovan.models.buyerFeedback.Rating;
import com.galrovan.models.deals.BaseDeal;
import com.galrovan.utils.AppUtils;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;

public class FeedbackListController {
    private TextView counterView;
    private TextView viewAllButton;
    private View container;
    private LinearLayout listLayout;
    private Home home;

    private BaseDeal deal;
    private DealDetailsBaseFragment dealDetailController;

    private final int pageSize = 20;
    private ArrayList<Rating> ratings = new ArrayList<Rating>();

    public FeedbackListController(Home home, View container, DealDetailsBaseFragment dealDetailController) {
        this.home = home;
        this.container = container;
        this.dealDetailController = dealDetailController;
        bindViews(container);
        setupListeners();
    }

    private void bindViews(View view) {
        counterView = (TextView) view.findViewById(R.id.feedback_list_counter);
        viewAllButton = (TextView) view.findViewById(R.id.view_all_feedback);
        listLayout = (LinearLayout) view.findViewById(R.id.feedback_list_layout);
        // The container stays hidden until a successful response reaches showRatings.
        view.setVisibility(View.GONE);
    }

    private void setupListeners() {
        viewAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                home.getPresenter().showDealReviews(ratings, deal);
            }
        });
    }

    public void loadFeedback(BaseDeal deal) {
        this.deal = deal;
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("deal_id", this.deal.getId());
        // The page size is sent as a decimal string, here "20".
        params.put("per_page", (pageSize)+"");

        new GalroVanHttpClient().request(GalroVanHttpClient.RequestType.GET, "/deals/" + this.deal.getId()+"/feedbacks", params,
                TypeToken.get(FeedbackResponse.class), responseListener);
    }

    private ServerResponseListener responseListener = new ServerResponseListener() {
        @Override
        public void handleResponse(LocalError error, Object response) {
            // The reply can arrive after the fragment is gone, so no views are touched in that
            // case.
            if(AppUtils.isFragmentUnavailable(dealDetailController))
                return;
            // On an error nothing is rendered, so the container stays hidden.
            if (error == null) {
                FeedbackResponse feedbackResponse = (FeedbackResponse) response;
                ratings = feedbackResponse.getRatings();
                showRatings();
            }
        }
    };

    private void showRatings() {
        // Shows how many ratings this response returned, for example "(7)".
        counterView.setText(String.format("(%d)", ratings.size()));

        container.setVisibility(View.VISIBLE);

        int feedbackCount = ratings.size();
        // With 5 ratings, rows 0 to 2 are added, the loop breaks at 3, and the view-all button is
        // shown.
        for (int i = 0; i < feedbackCount; i++) {
            if (i >= 3)
                break;
            addRatingItem(i, feedbackCount);
        }
        if(feedbackCount > 3) {
            viewAllButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Rows are appended to listLayout without clearing it first, so each render adds to what is
     * already there.
     */
    private void addRatingItem(int i, int feedbackCount) {
        Rating r = ratings.get(i);
        View feedbackItemView = ((LayoutInflater) home.getApplicationContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.feedback_list_item, null);
        new FeedbackItemView(home, feedbackItemView, deal.getPermalink()).bind(r);
        listLayout.addView(feedbackItemView);

        // The divider test uses the total count, not the number of rows shown. With 2 ratings you
        // get row, divider, row. With 5 ratings, a divider also follows the third row.
        if(i < feedbackCount-1) {
            View v = new View(home);
            // The dimension is in pixels and is rounded to an int for the minimum height.
            v.setMinimumHeight(Math.round(home.getResources().getDimension(R.dimen.space_1_dip)));
            v.setBackgroundColor(home.getResources().getColor(R.color.background_grey_darker));
            listLayout.addView(v);
        }
    }
}
