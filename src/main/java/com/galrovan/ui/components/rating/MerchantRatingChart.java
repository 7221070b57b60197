package com.galrovan.ui.components.rating;

import android.support.percent.PercentRelativeLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galrovan.R;
import com.galrovan.controllers.common.baseControllers.Home;
import com.galrovan.models.deals.Merchant;
import com.galrovan.utils.AppUtils;

/**
 * The merchant's rating on the merchant page: a bar of five colour bands, 20 rating points each,
 * with a thumb at the rating (0 to 100) and the rating description below. A merchant without a
 * rating hides the chart. The root is R.layout.merchant_rating_chart, included in the page.
 */
public class MerchantRatingChart {
    private View chartView;
    private ImageView ratingThumb;
    private TextView ratingDescription;

    public MerchantRatingChart(Home home, View chartView) {
        this.chartView = chartView;
        ratingThumb = (ImageView) chartView.findViewById(R.id.merchant_rating_chart_thumb);
        ratingDescription = (TextView) chartView.findViewById(R.id.merchant_rating_chart_description);
        // Shifts the bar so that the thumb's centre, not its left edge, marks the rating.
        AppUtils.adjustSeekBarPadding(home, ratingThumb);
    }

    public void bind(Merchant merchant) {
        float rating = merchant.getMerchantRating();
        if (rating > 0) {
            chartView.setVisibility(View.VISIBLE);
            // The thumb's left margin is the rating as a fraction of the bar, e.g. 45 gives 0.45.
            PercentRelativeLayout.LayoutParams params = (PercentRelativeLayout.LayoutParams) ratingThumb.getLayoutParams();
            params.getPercentLayoutInfo().leftMarginPercent = Math.min(rating, 100) / 100f;
            ratingThumb.setLayoutParams(params);
            ratingDescription.setText(merchant.getMerchantRatingDescription());
        } else {
            chartView.setVisibility(View.GONE);
        }
    }
}
