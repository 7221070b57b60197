/*
 * Wraps the standard page header. It binds the header views, makes the call button dial the
 * configured contact number and makes the overflow button open the account menu. Callers then set
 * a title, as text or a string resource, with one listener for the back arrow, the logo and the
 * title, and may hide the right-side text.
 */
package com.galrovan.ui.header;

import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.galrovan.GalroVanApplication;
import com.galrovan.R;
import com.galrovan.controllers.common.baseControllers.Home;
import com.galrovan.models.configuration.ConfigurationResponse;
import com.galrovan.utils.AppUtils;

public class MainHeader {
	private ImageButton callCareButton, backArrow;
	private TextView titleTextView;
	private View overflowButton;
	private ImageView ddLogo;
	private TextView rightText;
	private Home home;
	
	public MainHeader(View header) {
		// The header's context must be a Home, which the overflow menu is built on.
		home = (Home) header.getContext();
		
		backArrow = (ImageButton) header.findViewById(R.id.header_back_arrow);
		ddLogo = (ImageView) header.findViewById(R.id.header_dd_logo);
		titleTextView = (TextView) header.findViewById(R.id.header_page_title);
		rightText = (TextView) header.findViewById(R.id.header_page_right_text);
		callCareButton = (ImageButton) header.findViewById(R.id.header_call_care_button);
		overflowButton = header.findViewById(R.id.header_over_flow_menu_icon);
		setupClickListeners();
	}

	private void setupClickListeners() {
		callCareButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The number is read on each click, so the configuration value at click time is
				// the one dialled.
				AppUtils.dialPhone(v.getContext(), ConfigurationResponse.getDD_ContactNumber());
			}
		});
		
		overflowButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				AccountMenuPopup accountMenuPopup = new AccountMenuPopup(home, overflowButton);
				accountMenuPopup.createMenu(OverflowMenuOptions.getOptions()).show();
			}
		});
	}

	public void setTitleResource(int titleResId, OnClickListener backOnclickListener) {
		String title = GalroVanApplication.getContext().getString(titleResId);
		setTitleAndClick(title, backOnclickListener);
	}

	public void setTitleAndClick(String title, OnClickListener backOnclickListener) {
		// An empty title leaves the current text, but the listener is still attached.
		if (!title.isEmpty()) {
			titleTextView.setText(title);
		}
		backArrow.setOnClickListener(backOnclickListener);
		ddLogo.setOnClickListener(backOnclickListener);
		titleTextView.setOnClickListener(backOnclickListener);
	}

	/**
	 * This only hides the right text, and nothing here shows it again.
	 */
	public void hideRightText() {
		rightText.setVisibility(View.GONE);
	}
	
}
