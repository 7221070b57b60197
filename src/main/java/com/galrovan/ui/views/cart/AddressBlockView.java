/*
 * Inflates one address row into the given container as soon as it is constructed. bind then fills
 * in the row's text and sends taps back to the fragment's selectAddress together with the index it
 * was given.
 */
package com.galrovan.ui.views.cart;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrovan.R;
import com.galrovan.controllers.common.baseControllers.Home;
import com.galrovan.controllers.common.cart.address.SelectShippingAddressFragment;
import com.galrovan.models.shippingAddress.Address;

public class AddressBlockView {

	private Home home;
	private LinearLayout container;
	private LayoutInflater inflater;
	private SelectShippingAddressFragment fragment;

	View blockParent;
	TextView blockText;

	public AddressBlockView(Home home, SelectShippingAddressFragment fragment, LinearLayout container) {
		super();
		this.home = home;
		this.fragment = fragment;
		this.container = container;
		this.inflater = (LayoutInflater) home.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		LayoutInflater inflater = (LayoutInflater) home.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The view is inflated with attachToRoot false and then added by hand below. Every
		// construction appends one row at the end of the container, in creation order.
		View view = inflater.inflate(R.layout.user_address_block, container, false);
		blockParent = view.findViewById(R.id.user_address_block_parent_layout);
		blockText = (TextView) blockParent.findViewById(R.id.user_address_block_text_view);

		container.addView(view);
	}

	/**
	 * Returns the inner clickable parent, not the inflated root that was added to the container.
	 * The index is captured by the click listener, so a tap reports whatever position was passed
	 * here.
	 */
	public View bind(Address model, final int index) {
		blockText.setText(model.getAddressString());
		blockParent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				fragment.selectAddress(index);
			}
		});
		return blockParent;
	}
}
