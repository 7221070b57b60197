/*
 * Wraps a header layout as a close-style bar. It binds the header views, shows a clear icon on the
 * back arrow and hides the call and overflow buttons. Callers then apply a title, given as text or
 * as a string resource, together with one click listener that goes to the arrow, the logo and the
 * title alike.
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

public class ClearHeader {
	private ImageButton callCareButton, backArrow;
	private TextView titleTextView;
	private View overflowButton;
	private ImageView ddLogo;
	private TextView rightText;

	public ClearHeader(View v) {
		// The cast needs the view's context to be a Home, and any other context throws
		// ClassCastException.
		Home home = (Home) v.getContext();
		backArrow = (ImageButton) v.findViewById(R.id.header_back_arrow);
		ddLogo = (ImageView) v.findViewById(R.id.header_dd_logo);
		titleTextView = (TextView) v.findViewById(R.id.header_page_title);
		rightText = (TextView) v.findViewById(R.id.header_page_right_text);
		callCareButton = (ImageButton) v.findViewById(R.id.header_call_care_button);
		overflowButton = v.findViewById(R.id.header_over_flow_menu_icon);
		
		backArrow.setImageResource(R.drawable.clear_white);
		callCareButton.setVisibility(View.GONE);
		overflowButton.setVisibility(View.GONE);
	}

	public void setTitleResource(int titleResId, OnClickListener backOnclickListener) {
		String title = GalroVanApplication.getContext().getString(titleResId);
		setTitleAndClick(title, backOnclickListener);
	}

	public void setTitleAndClick(String title, OnClickListener backOnclickListener) {
		// An empty title keeps the text already in the view, but the listener is still attached.
		if (!title.isEmpty()) {
			titleTextView.setText(title);
		}
		backArrow.setOnClickListener(backOnclickListener);
		ddLogo.setOnClickListener(backOnclickListener);
		titleTextView.setOnClickListener(backOnclickListener);
	}
	
}
