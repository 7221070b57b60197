/*
 * bind sizes the deal image view and builds one Picasso request. The request's transforms and
 * scale mode depend on the sold and adult flags and on whether the deal detail fragment is
 * visible. bind also shows or hides the sold-out overlay, the left badge and the right badge to
 * match. It stores the width and height before calling showSoldOut, which sizes the overlay from
 * them.
 */
package com.galrovan.ui.banner;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.galrovan.R;
import com.galrovan.controllers.common.baseControllers.Home;
import com.galrovan.controllers.common.deals.DealDetailsBaseFragment;
import com.galrovan.helpers.BlurTransformation;
import com.galrovan.helpers.SoldOutTransformation;
import com.galrovan.utils.AppUtils;
import com.galrovan.utils.StringUtils;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

/** This class is responsible for displaying the main image of a deal in the deal list. */
public class DealImageViewHolder {
    /**
     * Set by bind and read by showSoldOut; both are 0 until bind runs.
     */
    private int imageWidth;
    private int imageHeight;
    private Home home;
    private ImageView dealImage;
    private ImageView soldOutImage;
    private View leftBadge;
    private ImageView rightBadge;

    public DealImageViewHolder(Home home, View container) {
        this.home = home;

        this.dealImage = (ImageView)container.findViewById(R.id.deal_image_view);
        this.soldOutImage = (ImageView) container.findViewById(R.id.deal_list_item_sold_out_image_View);
        this.leftBadge = container.findViewById(R.id.deal_list_item_left_badge_image_View);
        this.rightBadge = (ImageView)container.findViewById(R.id.deal_list_item_right_badge_image_View);
    }

    public void bind(String image_url, boolean sold, boolean adultContent, boolean preSale, String rightBadge, int imageWidth, int imageHeight) {
        this.imageWidth = imageWidth;
        this.imageHeight = imageHeight;

        // The cast requires the image view's parent to be a RelativeLayout.
        RelativeLayout.LayoutParams animLP = (RelativeLayout.LayoutParams) this.dealImage.getLayoutParams();
        animLP.width = this.imageWidth;
        animLP.height = this.imageHeight;
        this.dealImage.setLayoutParams(animLP);

        Picasso picasso = Picasso.get();
        RequestCreator creator;
        // A sold deal gets the sold-out transform on its image and the overlay view on top.
        if (sold == true) {
            creator = picasso.load(image_url).transform(new SoldOutTransformation(picasso));
            showSoldOut();
        } else {
            creator = picasso.load(image_url);
            hideSoldOut();
        }

        DealDetailsBaseFragment detailsBaseFragment = (DealDetailsBaseFragment)
                home.getSupportFragmentManager().findFragmentByTag("dealDetailFragment");

        // Inside the visible detail screen the whole image fits inside the view; elsewhere it is
        // cropped to fill the view.
        if (detailsBaseFragment != null && detailsBaseFragment.isVisible()) {
            creator.centerInside();
        } else {
            creator.centerCrop();
        }

        // The blur and the left badge apply only to adult content, and only while the deal detail
        // fragment is not visible.
        if (!AppUtils.isFragmentVisible(home, "dealDetailFragment") && adultContent == true) {
            creator.transform(new BlurTransformation());
            leftBadge.setVisibility(View.VISIBLE);
        } else {
            leftBadge.setVisibility(View.GONE);
        }

        // fit waits until the view is measured and scales the image to its size. The loading
        // animation shows until the image arrives, and the deal placeholder replaces it if the
        // load fails.
        creator
                .fit()
                .placeholder(R.drawable.dd_loading_animation)
                .error(R.drawable.deal_image_placeholder)
                .into(dealImage);
        // A blank badge URL hides the right badge, and a failed badge load leaves it transparent.
        if (StringUtils.isNotBlank(rightBadge)) {
            this.rightBadge.setVisibility(View.VISIBLE);
            Picasso.get().load(rightBadge).placeholder(R.drawable.transparent).error(R
                    .drawable.transparent).into(this.rightBadge);
        } else {
            this.rightBadge.setVisibility(View.GONE);
        }
    }

    public void showSoldOut() {
        soldOutImage.setVisibility(View.VISIBLE);
        soldOutImage.setBackgroundResource(R.drawable.sold_out_badge);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) soldOutImage
                .getLayoutParams();
        // The overlay takes the image's size, so if it is called before bind it gets 0 by 0.
        layoutParams.width = imageWidth;
        layoutParams.height = imageHeight;
        soldOutImage.setLayoutParams(layoutParams);
    }

    public void hideSoldOut() {
        soldOutImage.setVisibility(View.GONE);
    }

}
