/*
 * Concrete cart footer that adds an error header inside the footer and formats totals with a space
 * after the currency symbol. It reuses the base class's views through its getters and replaces the
 * base text in updateTotals.
 */
package com.galrovan.cart.view;

import android.view.View;

import com.galrovan.R;
import com.galrovan.controllers.common.baseControllers.Home;
import com.galrovan.controllers.common.cart.BaseCartFragment;
import com.galrovan.models.cart.Cart;
import com.galrovan.models.cart.CartResponse;
import com.galrovan.utils.AppUtils;

public class CartFooterImpl extends CartFooter {

    private Home activity;

    private CartErrorPresenter errorPresenter;

    public CartFooterImpl(BaseCartFragment controller, View view) {
        super(controller, view);
        activity = (Home) controller.getActivity();
        // The error header is nested inside the footer view. It is bound to a presenter that shows
        // or hides it for each response.
        errorPresenter = new CartErrorPresenter(view.findViewById(R.id.cart_header_inside_footer));
    }

    /**
     * Passes straight to the presenter, which hides the nested header when there are no errors.
     */
    public void showResponseErrors(CartResponse response) {
        errorPresenter.showErrors(response);
    }

    @Override
    public void initViews(View view) {

    }

    @Override
    public void updateTotals(Cart cart) {
        // The same check as the base class. The amount is shown formatted after a space, and it
        // replaces the text bindCart set.
        if (!(cart.getDiscountedAmount().equals("")) && !(cart.getDiscountedAmount().equals("0")) &&
                !(cart.getDiscountedAmount().equals("0.0"))) {
            getDiscountText().setVisibility(View.VISIBLE);
            getDiscountText().setText("-" + getCurrencySymbol() + " " + AppUtils.formatPrice(activity, cart.getDiscountedAmount()));
        } else {
            // Only the amount view is hidden here. The summary label keeps whatever visibility
            // bindCart gave it.
            getDiscountText().setVisibility(View.GONE);
        }
        // The subtotal is rewritten with a space after the symbol, replacing the unspaced text
        // that bindCart set.
        getSubTotalText().setText(getCurrencySymbol() + " " + AppUtils.formatPrice(activity, cart.getCartSubTotal()));
    }
}
