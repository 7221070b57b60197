/*
 * Binds a Cart to the shared footer: discount, subtotal, shipping address and promo-code entry.
 * The constructor looks up every view and then calls the abstract initViews. bindCart fills the
 * views and wires the buttons, then ends with the abstract updateTotals, so a subclass can
 * override what bindCart wrote. Clicks are passed to the BaseCartFragment controller, which opens
 * address selection or applies a promo code.
 */
package com.galrovan.cart.view;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.galrovan.GalroVanApplication;
import com.galrovan.R;
import com.galrovan.controllers.common.baseControllers.Home;
import com.galrovan.controllers.common.cart.BaseCartFragment;
import com.galrovan.models.cart.Cart;
import com.galrovan.utils.AppUtils;
import com.galrovan.utils.DebugLog;
import com.galrovan.utils.MessageUtils;
import com.galrovan.utils.StringUtils;

public abstract class CartFooter {

    private TextView discountText;

    private TextView discountSummaryText;

    private TextView subTotalText;

    private TextView shippingAddressText;

    private View shippingAddressBlock;

    private Button editShippingAddressButton;

    private EditText promoCodeEdit;

    private Button applyButton;

    private Home activity;

    private BaseCartFragment controller;

    private String currencySymbol;

    /**
     * The view must contain all the footer ids. The controller's activity must be a Home, or the
     * cast fails.
     */
    public CartFooter(BaseCartFragment controller, View view) {
        this.controller = controller;
        activity = (Home) controller.getActivity();
        discountText = (TextView) view.findViewById(R.id.cart_footer_discount_text_view);
        discountSummaryText = (TextView) view.findViewById(R.id.order_summary_discount_cart_footer);
        subTotalText = (TextView) view.findViewById(R.id.cart_footer_sub_total_text_view);
        shippingAddressBlock = view.findViewById(R.id.cart_footer_shipping_address_block);
        shippingAddressText = (TextView) view.findViewById(R.id.cart_footer_shipping_address_value);
        editShippingAddressButton = (Button) view.findViewById(R.id.cart_footer_edit_shipping_address_button);
        promoCodeEdit = (EditText) view.findViewById(R.id.cart_footer_promo_code_edit_text);
        applyButton = (Button) view.findViewById(R.id.cart_footer_apply_button);
        // The currency symbol is read once here and reused for every bind.
        currencySymbol = GalroVanApplication.getContext().getString(R.string.naira_symbol);
        // initViews runs inside this constructor, before a subclass's own constructor body. Fields
        // a subclass assigns after super() are still null at that point.
        initViews(view);
    }

    public void bindCart(Cart cart) {
        final Context context = GalroVanApplication.getContext();

        // Only the exact strings "", "0" and "0.0" hide the discount lines. Any other text, such
        // as "0.00", shows them.
        if (!(cart.getDiscountedAmount().equals("")) && !(cart.getDiscountedAmount().equals("0")) &&
                !(cart.getDiscountedAmount().equals("0.0"))) {

            discountSummaryText.setVisibility(View.VISIBLE);
            discountText.setVisibility(View.VISIBLE);
            // The text is a minus sign, the symbol and the formatted amount with no space, such as
            // "-" + symbol + formatPrice(...).
            discountText.setText("-" + currencySymbol + AppUtils.formatPrice(activity,
                    cart.getDiscountedAmount()));
        } else {
            discountText.setVisibility(View.GONE);
            discountSummaryText.setVisibility(View.GONE);
        }

        subTotalText.setText(currencySymbol + AppUtils.formatPrice(activity, cart.getCartSubTotal()));
        // The address block is shown only when the cart includes shipping items and the address
        // has a non-empty id. Otherwise it is hidden in both branches.
        if (!cart.isIncludeShippingItems()) {
            shippingAddressBlock.setVisibility(View.GONE);
        } else {
            if (cart.getShippingAddress().getId().equals("")) {
                shippingAddressBlock.setVisibility(View.GONE);
            } else {
                shippingAddressBlock.setVisibility(View.VISIBLE);
                shippingAddressText.setText(cart.getShippingAddress().getAddressString());
                // A new listener replaces the old one on every bind. The keyboard is closed before
                // the controller moves to address selection.
                editShippingAddressButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        hideKeyboard();
                        controller.openAddressSelection();
                    }
                });
            }
        }

        applyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String promoCode = promoCodeEdit.getText().toString();
                DebugLog.log("Promotional code = " + promoCode);
                // A blank code shows a message and is never sent. A valid code is trimmed before
                // it reaches the controller.
                if (StringUtils.isBlank(promoCode)) {
                    MessageUtils.showMessage((Home) controller.getActivity(),
                            context.getString(R.string.empty_promo_code_field));
                } else {
                    hideKeyboard();
                    controller.applyPromoCode(promoCode.trim());
                }
            }
        });
        // Called last so the subclass's formatting wins over the discount and subtotal text set
        // above.
        updateTotals(cart);
    }

    public void hideKeyboard() {
        // The null check lets this run even if the promo field was not found in the layout.
        if (promoCodeEdit != null) {
            AppUtils.hideKeyboard(controller.getActivity(), promoCodeEdit);
        }
    }

    public TextView getDiscountText() {
        return discountText;
    }

    public String getCurrencySymbol() {
        return currencySymbol;
    }

    public TextView getSubTotalText() {
        return subTotalText;
    }

    /**
     * Hook that runs from the base constructor, before the subclass's fields are set.
     */
    public abstract void initViews(View view);

    /**
     * Hook called at the end of every bindCart to write the final discount and subtotal text.
     */
    public abstract void updateTotals(Cart cart);
}
