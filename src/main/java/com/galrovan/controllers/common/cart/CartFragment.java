/*
 * Concrete cart screen that, once its view exists, binds the host activity and loading view,
 * builds the item list with its footer and a CartFooterImpl presenter, sets up a best-seller deals
 * grid and loads the cart with the inline loader. It fills the base class hooks: switching between
 * the item list and the deals grid, showing the item count in a CartHeader, and setting up the
 * checkout button. The button either opens shipping address selection or starts checkout
 * validation, depending on whether the current cart needs a shipping address.
 */
package com.galrovan.controllers.common.cart;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.galrovan.R;
import com.galrovan.controllers.common.baseControllers.Home;
import com.galrovan.models.cart.CartResponse;
import com.galrovan.cart.view.CartFooterImpl;
import com.galrovan.cart.view.CartHeader;
import com.galrovan.ui.header.LoadingStateView;
import com.galrovan.ui.banner.DealListAdapter;
import com.galrovan.utils.AppUtils;
import com.galrovan.utils.DebugLog;

public class CartFragment extends BaseCartFragment {

	@SuppressWarnings("FieldCanBeLocal")
	private CardView promoCodeCardView;
	@SuppressWarnings("FieldCanBeLocal")
	private CartHeader secondaryHeader;

	@SuppressWarnings("FieldCanBeLocal")
	private Button continueShoppingButton;

	@SuppressWarnings("FieldCanBeLocal")
	private DealListAdapter bestSellerDealsAdapter;
	
	private Button checkoutButton;
	private RecyclerView bestSellerDealsList;

	private View stickyFooter;
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// home and loadingStateView are set before setUpViews and loadCart, which both use them.
		this.home = (Home) getActivity();
		this.loadingStateView = new LoadingStateView(view);
		setUpViews(view);
		setUpListeners();
		this.loadCart(false);
	}

	@Override
	public void onStart() {
		super.onStart();
		// Hides the host's cart buttons while the cart is visible; the base onDestroyView calls
		// home.showCart when the view goes.
		this.home.hideCartButtons();
	}

	@Override
	protected void renderCart(CartResponse response) {
		((CartFooterImpl) getCartPresenter()).showResponseErrors(response);
	}

	private void setUpViews(View rootView) {

		LayoutInflater layoutInflater = (LayoutInflater) home.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		// Inflated with no parent; initCartList attaches it as the list footer.
		View footerView = layoutInflater.inflate(R.layout.cart_footer, null, false);
		
		initCartList(rootView, footerView);
		// Installed after initCartList, and before onViewCreated calls loadCart, whose first step
		// uses the presenter.
		setCartPresenter(new CartFooterImpl(this, rootView));

		promoCodeCardView = (CardView) rootView.findViewById(R.id.promo_code_card_view);
		checkoutButton = (Button) rootView.findViewById(R.id.cart_checkout_button);

		bestSellerDealsList = (RecyclerView) rootView.findViewById(R.id.cart_bestseller_deals_list_view);
		stickyFooter = rootView.findViewById(R.id.cart_sticky_footer);

		secondaryHeader = new CartHeader(this, rootView.findViewById(R.id.cart_secondary_header));
		continueShoppingButton = (Button) rootView.findViewById(R.id.continue_shopping_button);

		bestSellerDealsAdapter = new DealListAdapter(home, new CartResponse().getBestSellerDeals(), true, this);
		bestSellerDealsList.setAdapter(bestSellerDealsAdapter);

		final GridLayoutManager manager;
		// Tablets get 3 deal columns, phones 2.
		if (AppUtils.isTablet(home)) {
			manager = new GridLayoutManager(home, 3);
		} else {
			manager = new GridLayoutManager(home, 2);
		}

		bestSellerDealsList.setLayoutManager(manager);

		// header and footer rows span the full width of the grid
		manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
			@Override
			public int getSpanSize(int position) {
				// On a phone a header row takes both spans, while each deal takes 1, so deals sit
				// two per row.
				if (bestSellerDealsAdapter.isHeader(position) || bestSellerDealsAdapter.isFooter(position)) {
					return manager.getSpanCount();
				} else {
					return 1;
				}
			}
		});

		bestSellerDealsList.setAdapter(bestSellerDealsAdapter);

		bestSellerDealsList.setItemAnimator(new DefaultItemAnimator());

	}


	private void setUpListeners() {
		continueShoppingButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Delegates to secondaryHeader.goBack.
				secondaryHeader.goBack();
			}
		});
	}

	@Override
	public void showBestSellerDeals() {

		DebugLog.log("333333333 showBestSellerDeals");
		// Only the item list is hidden here; showCartItems makes it visible again itself.
		getCartListView().setVisibility(View.GONE);
		bestSellerDealsList.setVisibility(View.VISIBLE);
		// The checkout footer is hidden while only deals are shown. hideBestSellerDeals makes it visible
		// again.
		stickyFooter.setVisibility(View.GONE);
		bestSellerDealsAdapter.setDeals(getCartResponse().getBestSellerDeals());
		bestSellerDealsAdapter.notifyDataSetChanged();

	}

	@Override
	public void hideBestSellerDeals() {
		bestSellerDealsList.setVisibility(View.GONE);
		stickyFooter.setVisibility(View.VISIBLE);

	}

	@Override
	public void showCartCount(String cartCount) {
		secondaryHeader.setItemCount(cartCount);
	}

	@Override
	public void updateCheckoutButton() {
		// A cart that needs an address gets the green "select shipping address" button, with
		// continue shopping and the promo card hidden; otherwise it gets the orange checkout
		// button with both shown.
		if (getCartResponse().getCart().isShippingAddressNeeded()) {

			checkoutButton.setText(getString(R.string.select_shipping_address));
			checkoutButton.setBackgroundResource(R.drawable.green_button);
			continueShoppingButton.setVisibility(View.GONE);
			promoCodeCardView.setVisibility(View.GONE);

		} else {
			checkoutButton.setText(getString(R.string.checkout));
			checkoutButton.setBackgroundResource(R.drawable.orange_button);
			continueShoppingButton.setVisibility(View.VISIBLE);
			promoCodeCardView.setVisibility(View.VISIBLE);
		}
		
		// Replaced on every call. The click reads getCartResponse again, so it follows the cart
		// current at click time rather than when it was set.
		checkoutButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getCartPresenter().hideKeyboard();
				if (getCartResponse().getCart().isShippingAddressNeeded()) {
					openAddressSelection();
				} else {
					validateCart();
				}
			}
		});


	}

}
