/*
 * Sets up the cart screen's top bar. Back, title, call and overflow clicks are wired once in the
 * constructor. setItemCount later updates the title with the item count. Back navigation goes
 * through the controller, so the fragment decides how back is handled.
 */
package com.galrovan.cart.view;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.galrovan.R;
import com.galrovan.animation.RippleHelper;
import com.galrovan.controllers.common.baseControllers.Home;
import com.galrovan.controllers.common.cart.BaseCartFragment;
import com.galrovan.models.configuration.ConfigurationResponse;
import com.galrovan.ui.header.AccountMenuPopup;
import com.galrovan.ui.header.OverflowMenuOptions;
import com.galrovan.utils.AppUtils;

public class CartHeader {

    private TextView titleText;

    private BaseCartFragment controller;

    private Home activity;

    private View overflowIcon;

    public CartHeader(BaseCartFragment controller, View view) {
        // The activity is taken from the view's context, which must be a Home for the cast to
        // work.
        activity = (Home) view.getContext();
        this.controller = controller;
        ImageButton backArrow = (ImageButton) view.findViewById(R.id.cart_header_back_arrow);
        titleText = (TextView) view.findViewById(R.id.cart_header_page_title);
        View callText = view.findViewById(R.id.cart_header_call_at_text_view);
        overflowIcon = view.findViewById(R.id.header_over_flow_menu_icon);

        backArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goBack();
            }
        });

        // Tapping the title works the same as the back arrow.
        titleText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goBack();
            }
        });

        callText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dials the contact number from the static configuration, using the controller's
                // current activity.
                AppUtils.dialPhone(controller.getActivity(), ConfigurationResponse.getDD_ContactNumber());
            }
        });

        overflowIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A fresh popup is built and anchored to the icon on every tap.
                new AccountMenuPopup(activity, overflowIcon).createMenu(OverflowMenuOptions.getOptions()).show();
            }
        });

        RippleHelper.applyRipple(callText);

    }

    public void goBack() {
        controller.handleBackPress();
    }

    /**
     * Compares the count as text. "0" gives just the cart title, "1" gives "<title> - 1 Item", and
     * any other string, such as "3", gives "<title> - 3 Items".
     */
    public void setItemCount(String count) {
        if (count.equals("0")) {
            titleText.setText(controller.getString(R.string.my_cart));
        } else {
            if(count.equals("1")) {
                titleText.setText(String.format("%s - %s Item", controller.getString(R.string.my_cart), count));
            } else {
                titleText.setText(String.format("%s - %s Items", controller.getString(R.string.my_cart), count));
            }

        }
    }

}
