/*
 * Fills one merchant-page feedback row from a MerchantPageRating, which carries its own deal title
 * and permalink. The constructor caches the child views. bind writes the deal title, rater name,
 * age, stars and comment, and sets three click targets. Share builds a message from the rating.
 * The title and the rating bar's parent both open that rating's deal through the presenter.
 */
package com.galrovan.merchant.follow;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.galrovan.AppConfig;
import com.galrovan.R;
import com.galrovan.animation.RippleHelper;
import com.galrovan.controllers.common.baseControllers.Home;
import com.galrovan.models.merchantPage.MerchantPageRating;
import com.galrovan.utils.AppUtils;
import com.galrovan.utils.StringUtils;

public class MerchantFeedbackItemView {
    private Home home;

    private TextView dealTitleView;
    private TextView customerNameView;
    private TextView daysAgoView;
    private RatingBar ratingBar;

    private TextView commentView;
    private TextView shareView;

    public MerchantFeedbackItemView(Home home, View customView) {
        this.home = home;
        dealTitleView = (TextView) customView.findViewById(R.id.deal_title);
        customerNameView = (TextView) customView.findViewById(R.id.customer_name);
        daysAgoView = (TextView) customView.findViewById(R.id.days_ago);
        ratingBar = (RatingBar) customView.findViewById(R.id.feedback_rating_bar);
        commentView = (TextView) customView.findViewById(R.id.comment);
        shareView = (TextView) customView.findViewById(R.id.share_feedback);

        RippleHelper.applyRipple(shareView);
    }

    public void bind(final MerchantPageRating rating) {
        dealTitleView.setText(rating.getDealTitle());
        customerNameView.setText(StringUtils.capitalizeWords(rating.getRated_by()));
        daysAgoView.setText(rating.getTimeAgo());
        ratingBar.setRating(rating.getRating());
        commentView.setText(rating.getComment());

        // All three listeners are replaced on each bind, so a recycled row acts on the rating
        // bound last.
        shareView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                shareRating(rating);
            }
        });

        dealTitleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                home.getPresenter().showDeal(rating.getPermaLink());
            }
        });

        ((LinearLayout)ratingBar.getParent()).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                home.getPresenter().showDeal(rating.getPermaLink());
            }
        });
    }

    private void shareRating(MerchantPageRating rating) {
        // Unlike the deal feedback row, the link uses each rating's own permalink, so rows can
        // point to different deals. Stars are cast to int, so 3.5 becomes 3.
        String shareMessage = String.format(home.getString(R.string.share_message), (int) rating.getRating(),
                AppConfig.BASE_URL+"/deals/"+rating.getPermaLink());
        AppUtils.shareText(home, shareMessage);
    }

}
