/*
 * Shows each CartItem in a list row, using a view holder that is reused as rows recycle. getView
 * inflates or reuses a row and binds the item at that position. Row actions (delete, quantity
 * change, pickup change, open deal) go to the BaseCartFragment controller or the Home presenter,
 * and the cart reloads through them. The quantity and pickup choosers are popups that report back
 * through listeners. Those listeners skip the controller when the user picks the value already
 * set.
 */
package com.galrovan.cart.view;

import android.app.Activity;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListPopupWindow;
import android.widget.TextView;

import com.galrovan.R;
import com.galrovan.controllers.common.baseControllers.Home;
import com.galrovan.controllers.common.cart.BaseCartFragment;
import com.galrovan.ui.views.cart.PickupLocationDropdown;
import com.galrovan.models.cart.CartItem;
import com.galrovan.models.deals.PickupLocation;
import com.galrovan.utils.AppUtils;
import com.galrovan.utils.MessageUtils;
import com.galrovan.utils.StringUtils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Date;

public class CartItemAdapter extends ArrayAdapter<CartItem> {

    private Home activity;

    private BaseCartFragment controller;

    /**
     * The same list is handed to ArrayAdapter, so the adapter and this field share one backing
     * list.
     */
    private ArrayList<CartItem> cartItems;

    public CartItemAdapter(Activity activity, BaseCartFragment controller, ArrayList<CartItem> cartItems) {
        super(activity, R.layout.cart_item, cartItems);
        this.controller = controller;
        this.activity = (Home) activity;
        this.cartItems = cartItems;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {

        CartItemViewHolder holder;

        // A new row gets its holder stored in the view's tag. A recycled row gets its holder back
        // from there.
        if (view == null) {
            view = activity.getLayoutInflater().inflate(R.layout.cart_item, parent, false);
            holder = new CartItemViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (CartItemViewHolder) view.getTag();
        }

        holder.bind(cartItems.get(position));

        return view;
    }

    /**
     * Changes the shared list in place, so the adapter keeps the same backing list.
     */
    public void setCartItems(ArrayList<CartItem> cartItems) {
        this.cartItems.clear();
        this.cartItems.addAll(cartItems);
    }

    /**
     * Holds one row's views. bind sets every view in both branches because a row may still show
     * the last item it held.
     */
    class CartItemViewHolder {

        private View itemLayout;

        private ImageView itemImage;

        private TextView titleText;

        private TextView variantText;

        private ImageView deleteButton;

        private TextView priceText;

        private Button quantityButton;

        private Button pickupAddressButton;

        /**
         * pickupLabel and pickupIcon are not looked up in the constructor. bind touches them only
         * when pickupIcon is non-null.
         */
        private TextView pickupLabel;

        private ImageView pickupIcon;

        private View pickupDivider;

        private TextView errorText;

        private TextView expireTodayText;

        public CartItemViewHolder(View view) {
            itemLayout = view.findViewById(R.id.cart_item_layout);
            itemImage = (ImageView) view.findViewById(R.id.cart_item_image_view);
            titleText = (TextView) view.findViewById(R.id.cart_item_deal_title);
            variantText = (TextView) view.findViewById(R.id.cart_item_variant_value_text_View);
            deleteButton = (ImageView) view.findViewById(R.id.cart_item_delete_button);
            priceText = (TextView) view.findViewById(R.id.cart_item_price_value_text_View);
            quantityButton = (Button) view.findViewById(R.id.cart_item_quantity_selector_spinner);
            pickupAddressButton = (Button) view.findViewById(R.id.cart_item_pick_up_address_selector_spinner);
            pickupDivider = view.findViewById(R.id.spinner_line2);
            errorText = (TextView) view.findViewById(R.id.cart_item_error_text_view);
            expireTodayText= (TextView) view.findViewById(R.id.cart_item_expire_today);

        }

        public void bind(final CartItem cartItem) {
            titleText.setText(cartItem.getDeal().getShortTitle());

            if (cartItem.getVariant().getOptionValueText().equals("")) {
                variantText.setVisibility(View.GONE);
            } else {
                variantText.setVisibility(View.VISIBLE);
                variantText.setText(cartItem.getVariant().getOptionValueText());
            }

            // The total price is shown as a whole number after the currency symbol.
            priceText.setText(activity.getString(R.string.naira_symbol) + StringUtils.formatWholeNumber(cartItem.getTotalPrice()));

            // Loads the image sized to fit and center-cropped. The placeholder shows while it
            // loads and if it fails.
            Picasso.get()
                    .load(cartItem.getImageForCart())
                    .placeholder(R.drawable.cart_item_image_placeholder)
                   .fit().centerCrop().error(R.drawable.cart_item_image_placeholder)
                    .into(itemImage);

            // The listeners are set again on each bind so they capture this row's current item.
            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    controller.removeCartItem(cartItem.getId());
                }
            });

            itemImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.getPresenter().showDeal(cartItem.getDealId());
                }
            });

            titleText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.getPresenter().showDeal(cartItem.getDealId());
                }
            });


            Date endDate = AppUtils.parseIsoDate(cartItem.getEndDate());

            // An unparsable end date gives null, which hides the "expires today" label.
            if((endDate != null) && DateUtils.isToday(endDate.getTime())) {
                expireTodayText.setVisibility(View.VISIBLE);
            } else {
                expireTodayText.setVisibility(View.GONE);
            }


            final String currentQuantity = cartItem.getQuantity();

            quantityButton.setText(currentQuantity);
            final int available = cartItem.getAvailableQuantity();

            // With nothing available the button shows "0" and is disabled. Any listener from an
            // earlier bind stays attached but gets no clicks.
            if (available == 0) {
                quantityButton.setText("0");
                quantityButton.setEnabled(false);
            } else {
                quantityButton.setEnabled(true);
                final ArrayList<Integer> quantities = new ArrayList<Integer>();

                // Choices run from 1 to the available amount, so available 3 gives [1, 2, 3].
                for (int i = 1; i <= available; i++) {
                    quantities.add(i);
                }

                quantityButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        controller.clearCartState();

                        int default_selected = 0;

                        // Preselects quantity minus one as a list index. For example "3" gives
                        // index 2, and "0" or text that is not a number gives index 0.
                        if (AppUtils.parseIntOrZero(currentQuantity) == 0) {
                            default_selected = 0;
                        } else {
                            default_selected = (AppUtils.parseIntOrZero(currentQuantity) - 1);
                        }
                        // The dropdown returns its popup without showing it. It is shown here, and
                        // the highlight is set only after show.
                        final ListPopupWindow popup = new QuantityDropdown(activity, quantityButton).show(quantities,
                                default_selected, new QuantityDropdown.QuantitySelectionListener() {
                                    @Override
                                    public void onQuantitySelected(String quantity) {
                                        // Both values are strings, and the dropdown sends "" + the
                                        // chosen Integer. Picking "2" when "2" is already set only
                                        // shows a message.
                                        if (quantity.equals(currentQuantity)) {
                                            MessageUtils.showMessage(activity,
                                                    activity.getString(R.string.same_quantity_selected));
                                        } else {
                                            controller.changeCartItemQuantity(cartItem.getId(), quantity);
                                        }
                                    }
                                });
                        popup.show();
                        popup.setSelection(default_selected);
                    }
                });
            }


            final ArrayList<PickupLocation> pickupLocations = cartItem.getDeal().getPickupLocations();

            if (pickupLocations.size() == 0) {
                if (pickupIcon != null) {
                    pickupIcon.setVisibility(View.GONE);
                    pickupLabel.setVisibility(View.GONE);
                }
                pickupAddressButton.setVisibility(View.GONE);
                pickupDivider.setVisibility(View.GONE);
            } else {
                if (pickupIcon != null) {
                    pickupIcon.setVisibility(View.VISIBLE);
                    pickupLabel.setVisibility(View.VISIBLE);
                }

                pickupAddressButton.setVisibility(View.VISIBLE);
                pickupDivider.setVisibility(View.VISIBLE);

                // The chooser is shown only when the deal has at least one pickup location.
                final PickupLocation selectedLocation = cartItem.getSelectedPickupLocation();

                pickupAddressButton.setText(selectedLocation.getAddress());
                pickupAddressButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        controller.clearCartState();
                        new PickupLocationDropdown(activity, pickupAddressButton).show(pickupLocations,
                                new PickupLocationDropdown.PickupLocationListener() {
                                    @Override
                                    public void onLocationSelected(PickupLocation location) {
                                        // Locations are compared by address text. A different
                                        // location with the same address counts as unchanged.
                                        if (location.getAddress().equals(selectedLocation.getAddress())) {
                                            MessageUtils.showMessage(activity,
                                                    activity.getString(R.string.same_pickup_address_selected));
                                        } else {
                                            controller.updateCartItemPickupLocation(cartItem.getId(), location.getId());
                                        }
                                    }
                                }).show();
                    }
                });
            }

            // The error is trimmed, so text that is only whitespace counts as no error and keeps
            // the plain border.
            if (cartItem.getErrorMessage().trim().equals("")) {
                itemLayout.setBackgroundResource(R.drawable.white_bg_with_border);
                errorText.setVisibility(View.GONE);
            } else {
                itemLayout.setBackgroundResource(R.drawable.white_bg_with_bold_red_border_xml);
                errorText.setVisibility(View.VISIBLE);
                errorText.setText(cartItem.getErrorMessage().trim());
            }
        }

    }
}
