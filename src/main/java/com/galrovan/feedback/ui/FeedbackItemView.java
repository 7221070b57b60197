/*
 * Holds the widgets of one inflated feedback row and fills them from a Rating. The constructor
 * looks up the child views once and keeps the permalink it is given. bind writes the rater name,
 * age text, star value and comment, then attaches a share listener that captures that rating.
 * Sharing fills a string resource with the whole-star count and a deal link built from the base
 * URL and the stored permalink, then passes it to the text share helper.
 */
package com.galrovan.feedback.ui;

import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import com.galrovan.AppConfig;
import com.galrovan.R;
import com.galrovan.animation.RippleHelper;
import com.galrovan.controllers.common.baseControllers.Home;
import com.galrovan.models.buyerFeedback.Rating;
import com.galrovan.utils.AppUtils;
import com.galrovan.utils.StringUtils;

public class FeedbackItemView {
    private Home home;
    private String permaLink;

    private TextView customerNameView;
    private TextView daysAgoView;
    private RatingBar ratingBar;

    private TextView commentView;
    private TextView shareView;


    public FeedbackItemView(Home home, View feedbackItemView, String permaLink) {
        this.permaLink = permaLink;
        this.home = home;
        customerNameView = (TextView) feedbackItemView.findViewById(R.id.customer_name);
        daysAgoView = (TextView) feedbackItemView.findViewById(R.id.days_ago);
        ratingBar = (RatingBar) feedbackItemView.findViewById(R.id.feedback_rating_bar);
        commentView = (TextView) feedbackItemView.findViewById(R.id.comment);
        shareView = (TextView) feedbackItemView.findViewById(R.id.share_feedback);

        RippleHelper.applyRipple(shareView);
    }

    public void bind(final Rating rating) {
        customerNameView.setText(StringUtils.capitalizeWords(rating.getRated_by()));
        daysAgoView.setText(rating.getTimeAgo());
        ratingBar.setRating(rating.getRating());
        commentView.setText(rating.getComment());

        // The listener is replaced on every bind, so a recycled row shares the rating it was bound
        // to last.
        shareView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                shareRating(rating);
            }
        });
    }

    private void shareRating(Rating rating) {
        // The rating is cast to int, so 4.5 stars is shared as 4. The format resource must take an
        // integer first and a string second.
        String shareMessage = String.format(home.getString(R.string.share_message), (int) rating.getRating(),
                AppConfig.BASE_URL+"/deals/"+permaLink);
        AppUtils.shareText(home, shareMessage);
    }
}
