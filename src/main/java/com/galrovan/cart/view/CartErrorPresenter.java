/*
 * Turns a cart response into one user-facing error text and shows or hides a header view to match.
 * showErrors builds the text with buildErrorMessage and then toggles both the wrapper view and its
 * text view. The wrapper passed to the constructor must contain the error text view.
 */
package com.galrovan.cart.view;

import android.view.View;
import android.widget.TextView;

import com.galrovan.GalroVanApplication;
import com.galrovan.R;
import com.galrovan.models.cart.Cart;
import com.galrovan.models.cart.CartResponse;
import com.galrovan.models.cart.DealsRemoved;

public class CartErrorPresenter {

    private TextView errorText;

    private View view;

    public CartErrorPresenter(View view) {
        this.view = view;
        errorText = (TextView) view.findViewById(R.id.cart_header_error_text_view);
    }

    /**
     * An empty message hides both the wrapper and the text, so the header takes no space when
     * there is nothing to report.
     */
    public void showErrors(CartResponse response) {
        String message = buildErrorMessage(response);
        if (message.equals("")) {
            errorText.setVisibility(View.GONE);
            view.setVisibility(View.GONE);
        } else {
            view.setVisibility(View.VISIBLE);
            errorText.setVisibility(View.VISIBLE);
            errorText.setText(message);
        }
    }

    /**
     * Joins the cart's own error, a header line and each removed deal's short title with newlines.
     * For example, a cart error "Out of stock" and removed deals A and B give "Out of
     * stock\n<header>\nA\nB".
     */
    public String buildErrorMessage(CartResponse response) {
        Cart cart = response.getCart();

        String errorString = "";

        if (!cart.getErrorMessage().equals("")) {
            errorString += cart.getErrorMessage();
        }

        if (response.getRemovedDealsList().size() != 0) {
            // The newline is added only when a cart error came first, so the text never starts
            // with a blank line.
            if (!errorString.equals("")) {
                errorString += "\n";
            }
            errorString += GalroVanApplication.getContext().getString(R.string.deals_removed_error_header);
            for (DealsRemoved currentDeal : response.getRemovedDealsList()) {
                // Once the header has been appended, each title starts on its own line below it.
                if (!errorString.equals("")) {
                    errorString += "\n";
                }
                errorString += currentDeal.getShortTitle();
            }
        }

        return errorString;
    }

}
