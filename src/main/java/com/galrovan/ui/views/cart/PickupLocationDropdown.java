/*
 * Builds a modal list popup, anchored to a button, that lists pickup locations by address. Picking
 * one dismisses the popup, writes that address onto the button and notifies the listener. show
 * only configures and returns the popup, so the caller still has to display it. The popup's width
 * follows the anchor's width, and on pre-Lollipop devices extra width and fixed offsets are added.
 */
package com.galrovan.ui.views.cart;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListPopupWindow;
import android.widget.TextView;

import com.galrovan.R;
import com.galrovan.models.deals.PickupLocation;
import com.galrovan.ui.header.BackDismissPopup;
import com.galrovan.utils.AppUtils;

import java.util.ArrayList;

public class PickupLocationDropdown{

	private Activity activity;
	private Button anchorButton;

	/**
	 * Called with the chosen location after the popup has been dismissed and the anchor text
	 * updated.
	 */
	public interface PickupLocationListener {
		void onLocationSelected(PickupLocation location);
	}

	public PickupLocationDropdown(Activity activity, Button anchorButton) {
		super();
		this.activity = activity;
		this.anchorButton = anchorButton;
	}

	/**
	 * Positions in the click handler index straight into locations, so the same list must back
	 * both the adapter and the listener.
	 */
	public ListPopupWindow show(final ArrayList<PickupLocation> locations, final PickupLocationListener listener) {

		final ListPopupWindow popup = createPopup();
		popup.setAnchorView(anchorButton);

		ArrayAdapter<PickupLocation> adapter = createAdapter(locations);

		popup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parentView, View selectedItemView, int position, long id) {
				popup.dismiss();
				anchorButton.setText(locations.get(position).getAddress());
				listener.onLocationSelected(locations.get(position));
			}
		});

		// set list adapter
		popup.setAdapter(adapter);
		// set list selector
		popup.setListSelector(new ColorDrawable((activity.getResources().getColor(R.color.color_primary_dark))));
		return popup;

	}

	private ArrayAdapter<PickupLocation> createAdapter(final ArrayList<PickupLocation> locations) {
		// The layout and text view ids given here are not used for rows, because getView below
		// inflates its own row layout.
		ArrayAdapter<PickupLocation> adapter = new ArrayAdapter<PickupLocation>(activity,
				R.layout.dropdown_list_item_no_divider, R.id.dropdown_list_item_text_view, locations) {

			// This single field is reassigned on every getView call. Each row's own holder lives
			// in its view tag.
			DropdownItemHolder holder;

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {

				View view = convertView;
				// A new row is inflated and tagged only when no recycled view is offered; a
				// recycled row reuses the holder stored in its tag.
				if (view == null) {
					view = activity.getLayoutInflater().inflate(R.layout.cart_pickup_location_dropdown_list_item, null);
					holder = new DropdownItemHolder();
					holder.itemParent = view.findViewById(R.id.dropdown_list_item_parent_view);
					holder.itemText = (TextView) view.findViewById(R.id.dropdown_list_item_text_view);
					view.setTag(holder);
				} else {
					holder = (DropdownItemHolder) view.getTag();
				}
				holder.itemText.setText(locations.get(position).getAddress());
				// The background and text colours are set on every call, so new and recycled rows
				// look the same.
				holder.itemParent.setBackgroundColor(activity.getResources().getColor(android.R.color.transparent));
				holder.itemText.setTextColor(activity.getResources().getColor(R.color.text_title_color));
				return view;
			}
		};
		return adapter;
	}

	/**
	 * This is an instance field. Once set to 18 it stays 18 for later popups from the same
	 * dropdown; it is only ever 0 or 18.
	 */
	private int extraWidth = 0;

	private ListPopupWindow createPopup() {
		ListPopupWindow popup = new BackDismissPopup(activity);
		popup.setModal(true);
		if (AppUtils.isTablet(activity) && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			extraWidth = 18;
		}
		// Matches the anchor's current width, which is 0 if the button has not been laid out yet.
		// For example, a 300 px button on a pre-Lollipop tablet gives a 318 px popup.
		popup.setWidth(anchorButton.getWidth() + extraWidth);
		popup.setHeight(ListPopupWindow.WRAP_CONTENT);

		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			// pre-Lollipop offsets
			popup.setHorizontalOffset((int) activity.getResources().getDimension(R.dimen.popup_window_horizontal_offset));
			popup.setVerticalOffset((int) activity.getResources().getDimension(R.dimen.popup_window_vertical_offset));
		}

		return popup;
	}

	class DropdownItemHolder {
		public View itemParent;
		private TextView itemText;
	}

}
