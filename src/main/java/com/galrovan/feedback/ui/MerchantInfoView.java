/*
 * Fills a merchant summary block with the merchant name, a follow button and a line giving the
 * number of customers who rated the merchant. The constructor finds the child views, builds a
 * follow button over the same root view, and wires the visit-store button to open the merchant
 * through the presenter. bind stores the merchant for that click handler, and hides the whole
 * block when given null.
 */
package com.galrovan.feedback.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrovan.R;
import com.galrovan.animation.RippleHelper;
import com.galrovan.controllers.common.baseControllers.Home;
import com.galrovan.models.deals.Merchant;
import com.galrovan.ui.banner.MerchantFollowButton;
import com.galrovan.utils.AppUtils;

public class MerchantInfoView {
    private View merchantInfoLayout;
    private ImageView merchantRatingThumb;
    private TextView MerchantRatingDescriptionView;
    private TextView merchantRatingTotalFeedbackDescription;
    private TextView merchantNameView;
    private TextView visitStoreButton;

    private Home home;
    private Merchant merchant;

    private MerchantFollowButton merchantFollowButton;

    public MerchantInfoView(Home home, View v) {
        this.home = home;
        bindViews(v);
        setupListeners();
    }

    private void bindViews(View v) {
        merchantInfoLayout = v.findViewById(R.id.merchant_info_layout);
        merchantRatingThumb = (ImageView) v.findViewById(R.id.merchant_rating_thumb);
        MerchantRatingDescriptionView = (TextView) v.findViewById(R.id.merchant_rating_description);
        merchantRatingTotalFeedbackDescription = (TextView) v.findViewById(R.id.merchant_rating_total_feedback_description);
        merchantNameView = (TextView) v.findViewById(R.id.merchant_name);
        visitStoreButton = (TextView) v.findViewById(R.id.visit_store);

        merchantFollowButton = new MerchantFollowButton(home, v);

        RippleHelper.applyRipple(visitStoreButton);

        AppUtils.adjustSeekBarPadding(home, merchantRatingThumb);
    }

    private void setupListeners() {
        visitStoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // merchant stays null until bind receives a non-null merchant, so a click before
                // that passes null.
                home.getPresenter().showMerchant(merchant);
            }
        });


    }

    public void bind(Merchant merchant) {
        if(merchant != null) {
            this.merchant = merchant;
            merchantNameView.setText(merchant.getMerchantName());
            // The follow button is rebound on every bind, so it tracks the merchant shown.
            merchantFollowButton.bind(merchant);
            // The rows hidden in the else branch rely on the layout nesting: the total
            // description's parent and the rating description's grandparent must be
            // LinearLayouts, or the casts throw.
            if (merchant.getMerchantRating() > 0) {
                // With a rating above zero and 12 feedbacks, the line reads "12 " followed by the
                // resource text. A zero or negative rating hides both rows instead.
                merchantRatingTotalFeedbackDescription.setText(String.format("%s %s", merchant.getTotalFeedback(),
                        home.getString(R.string.customers_rated_this_merchant)));
            } else {
                ((LinearLayout)merchantRatingTotalFeedbackDescription.getParent()).setVisibility(View.GONE);
                ((LinearLayout)MerchantRatingDescriptionView.getParent().getParent()).setVisibility(View.GONE);
            }
        } else {
            // Nothing here sets these rows or this block back to VISIBLE. A later bind with a
            // rated merchant leaves them hidden.
            merchantInfoLayout.setVisibility(View.GONE);
        }
    }

}
