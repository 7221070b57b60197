/*
 * Drives the header of a deal page. It binds the header views, restyles the cart badge for one
 * seasonal event, wires the cart, back and overflow buttons to the Home, and keeps the cart badge
 * in step with the count and the sign-in state. The page switches between a transparent look over
 * content and a solid white look through two methods that restyle the same five views. It can also
 * set the title and the share action, and toggle the title or hide the share button.
 */
package com.galrovan.ui.header;

import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.galrovan.R;
import com.galrovan.controllers.common.baseControllers.Home;
import com.galrovan.utils.AppUtils;
import com.galrovan.utils.StringUtils;

public class DealDetailHeader {
	private ImageButton cartIcon;
	private ImageView backArrow;
	private TextView titleView, cartCountTextView;
	private int cartCount;
	private View secondaryHeader, bottomShadow;
	private ImageButton shareButton, overflowButton;
	private boolean headerVisible = true;
	private Home home;

	public DealDetailHeader(Home home, View contextView) {
		this.home = home;
		bindViews(contextView);
		setupClickListeners();
		// cartCount is still 0 here, so this call always hides the badge. The next line then shows
		// it if the Home reports a positive count and a token is set.
		refreshCartCount();
		updateCartCount("" + home.getCartCount());
	}

	private void bindViews(View v) {
		titleView = (TextView) v.findViewById(R.id.title);
		cartIcon = (ImageButton) v.findViewById(R.id.header_cart_icon);
		backArrow = (ImageView) v.findViewById(R.id.header_back_arrow);
		cartCountTextView = (TextView) v.findViewById(R.id.header_cart_item_count);
		secondaryHeader = v.findViewById(R.id.deal_details_secondary_header);
		bottomShadow = v.findViewById(R.id.bottom_fake_shadow);
		shareButton = (ImageButton) v.findViewById(R.id.header_share_icon);
		overflowButton = (ImageButton) v.findViewById(R.id.header_over_flow_menu_icon);
		// This runs last so that the badge view it may restyle is already bound.
		applySeasonTheme();
	}

	private void applySeasonTheme() {
		int seasonalEvent = SeasonManager.getInstance().getSeasonalEvent();

		// 3: Valentine's season
		if (seasonalEvent == 3) {
			cartCountTextView.setBackgroundDrawable(home.getResources().getDrawable(R.drawable.cart_bg));
		}
	}

	private void setupClickListeners() {
		cartIcon.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				home.getPresenter().showCart();
			}
		});
		backArrow.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				home.onBackPressed();
			}
		});
		overflowButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				AccountMenuPopup accountMenuPopup = new AccountMenuPopup(home, overflowButton);
				// The menu is rebuilt on every click, so it reflects the current sign-in state and
				// the selected state.
				accountMenuPopup.createMenu(OverflowMenuOptions.getOptions()).show();
			}
		});
	}

	public void setTitle(String title) {
		titleView.setText(title);
	}

	public void setShareListener(OnClickListener listener) {
		shareButton.setOnClickListener(listener);
	}

	/**
	 * The count is stored even when signed out. For example, "3" with a token shows a badge
	 * reading 3, while without a token the badge stays hidden.
	 */
	public void updateCartCount(String cartCount) {
		this.cartCount = AppUtils.parseIntOrZero(cartCount);
		if (StringUtils.isNotBlank(AppUtils.getAuthToken())) {
			showCartCount(this.cartCount);
		} else {
			hideCartCount();
		}
	}

	/**
	 * A count of 0 updates the text and hides the badge.
	 */
	private void showCartCount(int count) {
		cartCountTextView.setText("" + count);
		if (count > 0) {
			cartCountTextView.setVisibility(View.VISIBLE);
		} else {
			hideCartCount();
		}
	}

	private void hideCartCount() {
		cartCountTextView.setVisibility(View.GONE);
	}

	private void refreshCartCount() {
		// This sets only visibility and relies on text written earlier by showCartCount.
		if (!AppUtils.getAuthToken().equals("") && cartCount != 0) {
			cartCountTextView.setVisibility(View.VISIBLE);
		} else {
			hideCartCount();
		}
	}

	/**
	 * Each style sets the same five views, so switching either way fully replaces the other's
	 * look.
	 */
	public void applyTransparentStyle() {
		secondaryHeader.setBackgroundResource(R.drawable.deal_details_header_scrim);
		backArrow.setImageResource(R.drawable.back_arrow);
		cartIcon.setImageResource(R.drawable.cart_icon_white);
		shareButton.setImageResource(R.drawable.share_white);
		overflowButton.setImageResource(R.drawable.menu_moreoverflow);
		bottomShadow.setVisibility(View.GONE);
	}

	public void applySolidStyle() {
		secondaryHeader.setBackgroundResource(R.color.white);
		backArrow.setImageResource(R.drawable.back_arrow_grey);
		cartIcon.setImageResource(R.drawable.cart_icon);
		shareButton.setImageResource(R.drawable.share_white_grey);
		overflowButton.setImageResource(R.drawable.menu_moreoverflow_grey);
		bottomShadow.setVisibility(View.VISIBLE);
	}

	public void hideTitle() {
		titleView.setVisibility(View.GONE);

	}

	public void showTitle() {
		titleView.setVisibility(View.VISIBLE);
	}

	public void hideShareButton() {
		shareButton.setVisibility(View.GONE);
	}
}
