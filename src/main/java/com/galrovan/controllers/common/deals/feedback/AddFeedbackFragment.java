/*
 * A screen where the user rates a deal, writes a comment and posts both as a form to the deal's
 * feedbacks endpoint. newInstance packs the deal and a starting rating into the arguments, and
 * onViewCreated reads them back, wires the views and fills the rating bar. Tapping post checks
 * that a rating is chosen before submitFeedback sends the request, and responseListener handles
 * the reply. A successful rating of 3 or more first offers a share dialog; otherwise, or after
 * either dialog button, finishAndRefresh pops this screen and refreshes whichever earlier screen
 * is visible.
 */
package com.galrovan.controllers.common.deals.feedback;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.galrovan.AppConfig;
import com.galrovan.R;
import com.galrovan.animation.RippleHelper;
import com.galrovan.animation.ShakeAnimation;
import com.galrovan.controllers.common.baseControllers.BaseFragment;
import com.galrovan.controllers.common.baseControllers.Home;
import com.galrovan.controllers.common.deals.DealDetailsBaseFragment;
import com.galrovan.controllers.common.account.OrdersPlacedFragment;
import com.galrovan.events.DealEvents;
import com.galrovan.ui.header.ClearHeader;
import com.galrovan.ui.header.DialogHelper;
import com.galrovan.helpers.GalroVanHttpClient;
import com.galrovan.models.LocalError;
import com.galrovan.models.ServerResponseListener;
import com.galrovan.models.buyerFeedback.FeedbackResponse;
import com.galrovan.models.deals.BaseDeal;
import com.galrovan.models.orders.OrderDeal;
import com.galrovan.utils.AppUtils;
import com.galrovan.utils.MessageUtils;
import com.google.gson.reflect.TypeToken;

import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.message.BasicNameValuePair;

import java.util.ArrayList;
import java.util.List;

public class AddFeedbackFragment extends BaseFragment {

    private Home home;
    private EditText feedbackEditText;
    private Button postButton;
    private RatingBar ratingBar;
    private BaseDeal deal;
    private TextView errorText;
    private TextView instructionText;

    /**
     * putSerializable autoboxes ratingNumber to an Integer, and getInt in initViews can still read
     * it back because the stored object is an Integer.
     */
    public static AddFeedbackFragment newInstance(BaseDeal deal, int ratingNumber) {

        AddFeedbackFragment fragment = new AddFeedbackFragment();
        Bundle args = new Bundle();
        args.putSerializable("deal_extra", deal);
        args.putSerializable("rating_number_extra", ratingNumber);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater lInflater, ViewGroup container, Bundle savedInstanceState) {
        return lInflater.inflate(R.layout.add_feedback, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);
        // The cast assumes the host activity is Home, and every later step uses home, so it must
        // be set before initViews runs.
        home = (Home) getActivity();
        initViews(view);
        setListeners();
    }

    @Override
    public String getFragmentTag() {

        return "addFeedbackFragment";
    }

    @Override
    public boolean handleBackPress() {

        // The keyboard is hidden before popping because initViews opened it for the comment field.
        AppUtils.hideKeyboard(home, feedbackEditText);
        home.popBackStack();
        return true;
    }

    private void initViews(View view) {

        errorText = (TextView) view.findViewById(R.id.global_error_text);
        instructionText = (TextView) view.findViewById(R.id.instruction_notification);
        feedbackEditText = (EditText) view.findViewById(R.id.add_feedback_edittext);
        ratingBar = (RatingBar) view.findViewById(R.id.leave_feedback_rating_bar);
        postButton = (Button) view.findViewById(R.id.post_button);
        RippleHelper.applyRipple(postButton);

        ClearHeader header = new ClearHeader(view);
        header.setTitleResource(R.string.leave_feedback, new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                handleBackPress();
            }
        });
        // The keyboard opens at once so the user can start typing the comment.
        AppUtils.showKeyboard(home, feedbackEditText);
        deal = (BaseDeal) getArguments().getSerializable("deal_extra");
        int ratingNumber = getArguments().getInt("rating_number_extra");

        // The rating change listener is only attached later in setListeners, so this starting
        // value never hides the instruction text; for example, passing 4 shows four stars.
        ratingBar.setRating(ratingNumber);
    }

    private void setListeners() {

        postButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                clearError();

                // A rating of zero means no star was chosen, so the instruction is shown and
                // shaken instead of sending the request.
                if (ratingBar.getRating() <= 0) {
                    instructionText.setVisibility(View.VISIBLE);
                    ShakeAnimation.shakeView(home, instructionText);
                    ShakeAnimation.shakeView(home, ratingBar);
                }
                else {
                    submitFeedback();
                }
            }
        });

        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {

            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                // The instruction is only hidden here; it reappears only when post is tapped with
                // a zero rating.
                if (rating > 0) {
                    instructionText.setVisibility(View.GONE);
                }
            }
        });
    }

    private void submitFeedback() {

        // The loader shown here is hidden as the first step of responseListener, even when the
        // fragment is no longer available.
        home.showFullScreenLoader();
        clearError();
        List<NameValuePair> queryParams = new ArrayList<NameValuePair>();
        List<NameValuePair> formParams = new ArrayList<NameValuePair>();
        // Math.round turns the float rating into a whole number, for example 3.5 becomes 4, and
        // the empty-string prefix converts it to text.
        formParams.add(new BasicNameValuePair("feedback[rating]", "" + Math.round(ratingBar.getRating())));
        formParams.add(new BasicNameValuePair("feedback[comment]", feedbackEditText.getText().toString()));
        formParams.add(new BasicNameValuePair("is_mobile", "1"));

        try {
            // A plain cast is used, so deals of other BaseDeal types throw here and fall through
            // to the catch, leaving out the line item field.
            OrderDeal orderDeal = (OrderDeal) deal;
            if (orderDeal != null && orderDeal.getOrderLineItemId() != null) {
                formParams.add(new BasicNameValuePair("feedback[line_item_id]", orderDeal.getOrderLineItemId()));
            }
        }
        catch (ClassCastException e) {
            // only order deals carry a line item id
        }
        // The auth token and access key go in the query string, while the feedback fields travel
        // in the form body.
        queryParams.add(new BasicNameValuePair("auth_token", AppUtils.getAuthToken()));
        queryParams.add(new BasicNameValuePair("access_key", AppConfig.ACCESS_KEY));
        GalroVanHttpClient httpClient = new GalroVanHttpClient();
        httpClient.postForm("/deals/" + deal.getId() + "/feedbacks", queryParams, formParams,
                TypeToken.get(FeedbackResponse.class), responseListener);
    }

    private ServerResponseListener responseListener = new ServerResponseListener() {

        @Override
        public void handleResponse(LocalError error, Object data) {

            home.hideFullScreenLoader();
            // The loader is hidden before this check so it is not left on screen; after the check,
            // views are only touched while the fragment is still available.
            if (AppUtils.isFragmentUnavailable(AddFeedbackFragment.this)) {
                return;
            }
            if (error != null) {
                showError(error.errorMessage);
            }
            else {
                FeedbackResponse response = (FeedbackResponse) data;
                response.print();
                if (response.isSuccess()) {
                    MessageUtils.showMessage(home, response.getMessage());

                    // The threshold uses the rating returned by the server, not the bar: a
                    // returned 3 opens the share dialog, while a 2 finishes straight away.
                    if (response.getRating().getRating() >= 3) {
                        showShareDialog(response);
                    }
                    else {
                        finishAndRefresh();
                    }
                }
                else {
                    // The request went through but the server reported failure, so the message is
                    // shown inline and the screen stays open for another try.
                    showError(response.getMessage());
                }
            }
        }

    };

    private void showShareDialog(final FeedbackResponse feedbackResponse) {

        DialogHelper.showShareFeedbackDialog(home, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                try {
                    // The rating is cut to an int for the message, and the link is
                    // AppConfig.BASE_URL plus the deal's permalink; any exception is swallowed so
                    // finishAndRefresh still runs.
                    String shareMessage = String.format(home.getString(R.string.share_message), (int) (feedbackResponse.getRating().getRating()),
                            AppConfig.BASE_URL + "/deals/" + deal.getPermalink());
                    AppUtils.shareText(home, shareMessage);
                } catch (Exception e) {
                }
                finishAndRefresh();
            }
        }, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface arg0, int arg1) {

                finishAndRefresh();
            }
        });
    }

    /**
     * Pops this screen, fires the feedback-posted event, then refreshes one earlier screen: the
     * deal detail screen is checked first, so the orders list is reset only when the deal detail
     * screen is not visible.
     */
    private void finishAndRefresh() {

        home.popBackStack();
        DealEvents.onFeedbackPosted(home, deal.getId());

        if (AppUtils.isFragmentVisible(home, "dealDetailFragment")) {
            DealDetailsBaseFragment dealDetailFragment = (DealDetailsBaseFragment) AppUtils.findFragment(home,
                    "dealDetailFragment");
            if (dealDetailFragment != null) {
                dealDetailFragment.reloadDeal();
            }
        }
        else if (AppUtils.isFragmentVisible(home, "ordersPlacedFragment")) {
            OrdersPlacedFragment orderPlacedFragment = (OrdersPlacedFragment) AppUtils
                    .findFragment(home, "ordersPlacedFragment");
            if (orderPlacedFragment != null) {
                orderPlacedFragment.reset();
            }
        }
    }

    private void showError(String message) {

        errorText.setText(message);
        errorText.setVisibility(View.VISIBLE);
    }

    /**
     * Runs on every post tap and again at the start of submitFeedback, so an old error never stays
     * next to a new attempt.
     */
    private void clearError() {

        errorText.setVisibility(View.GONE);
        errorText.setText("");
    }

    @Override
    public void onResume() {

        super.onResume();
        // The cart is shown while this screen is resumed and hidden again when its view is
        // destroyed; the null check skips this if onViewCreated has not yet set home.
        if (home != null) {
            home.showCart();
        }
    }

    @Override
    public void onDestroyView() {

        super.onDestroyView();
        if (home != null) {
            home.hideCart();
        }
    }

}
