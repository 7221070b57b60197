/*
 * Abstract cart screen that loads the user's cart from the server, sends item edits (remove,
 * change quantity, change pickup location), applies promo codes and posts checkout validation.
 * Each request shows a loader, and its listener stores the returned CartResponse in the shared
 * cartResponse field before re-rendering from it. Carts also arrive through EventBus while the
 * fragment is started. Rendering has three branches: items present shows the list and footer, no
 * items but deals present shows best-seller deals, and otherwise a "Data not available" message.
 * Failed requests offer a retry that replays the last call from arguments saved in fields.
 * Subclasses must call initCartList and setCartPresenter before any request, since nearly every
 * method uses the list and the presenter.
 */
package com.galrovan.controllers.common.cart;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.galrovan.R;
import com.galrovan.controllers.common.baseControllers.BaseFragment;
import com.galrovan.controllers.common.baseControllers.Home;
import com.galrovan.data.CartHolder;
import com.galrovan.data.AddressChangedEvent;
import com.galrovan.helpers.GalroVanHttpClient;
import com.galrovan.models.LocalError;
import com.galrovan.models.ServerResponseListener;
import com.galrovan.models.authentication.User;
import com.galrovan.models.cart.CartResponse;
import com.galrovan.cart.view.CartFooter;
import com.galrovan.cart.view.CartItemAdapter;
import com.galrovan.ui.header.LoadingStateView;
import com.galrovan.utils.AppUtils;
import com.galrovan.utils.DebugLog;
import com.galrovan.utils.MessageUtils;
import com.galrovan.utils.StringUtils;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;

import de.greenrobot.event.EventBus;

public abstract class BaseCartFragment extends BaseFragment {

	/**
	 * Assigned by the subclass; shows inline loading, plain messages and errors with a retry
	 * action.
	 */
	public LoadingStateView loadingStateView;
	/**
	 * Hosting activity, assigned by the subclass; most methods dereference it without a null
	 * check, so it must be set before any request.
	 */
	public Home home;
	private View rootView;


	private ListView cartListView;
	private CartFooter cartPresenter;
	/**
	 * Remembered so that a retry of loadCart uses the same loader style as the failed call.
	 */
	private boolean showLoader;

	/**
	 * This field and the next three hold the arguments of the last item, quantity, pickup and
	 * promo request, so showRetryError can resend them.
	 */
	private String cartItemId;
	private String quantity;
	private String pickupLocationId;
	private String promoCode;


	private CartItemAdapter cartItemsAdapter;


	/**
	 * Latest cart from the server or from a CartHolder event; each successful listener replaces
	 * it, and subclasses read it through getCartResponse.
	 */
	private CartResponse cartResponse;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.cart, container, false);
		return rootView;
	}

	@Override
	public void onStart() {
		super.onStart();
		// Registered only between onStart and onStop. AddressChangedEvent and CartHolder events posted while
		// the fragment is stopped are not delivered here.
		EventBus.getDefault().register(this);
	}

	@Override
	public void onStop() {
		EventBus.getDefault().unregister(this);
		super.onStop();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Calls home.showCart once this view is torn down; skipped when home was never assigned.
		if (this.home != null) {
			this.home.showCart();
		}
	}

	@SuppressWarnings("unused")
	public void onEvent(AddressChangedEvent event) {
		// Reloads the cart from the server with the full-screen loader rather than the inline one.
		loadCart(true);
	}

	@SuppressWarnings("unused")
	public void onEvent(CartHolder data) {
		// Takes a cart posted by another component and renders it without a network request.
		cartResponse = data.getCart();
		handleCartData();
	}

	@Override
	public String getFragmentTag() {
		return "cartFragment";
	}

	@Override
	public boolean handleBackPress() {
		AppUtils.hideKeyboardFrom(home, rootView);
		if (home != null) {
			// Pops back to the BrowserFragment entry if one exists, otherwise pops a single entry;
			// the back press is consumed whenever home is set.
			if (!home.popBackStackIfExists("BrowserFragment")) {
				home.popBackStack();
			}
			return true;
		}
		return false;
	}

	public void returnToHome() {
		cartPresenter.hideKeyboard();
		home.resetSearch();
		home.popBackStackIfExists("homeViewPagerFragment");
	}

	/**
	 * Must run before any cart is shown, because showCartItems and the other views use
	 * cartListView and the adapter. The footer is added before setAdapter, which older ListView
	 * versions require.
	 */
	public void initCartList(View rootView, View footerView) {
		cartListView = (ListView) rootView.findViewById(R.id.cart_list_view);
		
		getCartListView().addFooterView(footerView);

		// start with an empty item list until the cart is loaded
		cartItemsAdapter = new CartItemAdapter(home, this, new CartResponse().getCart().getCartItems());
		cartListView.setAdapter(cartItemsAdapter);

	}

	/**
	 * Full render: the subclass renderCart hook runs first, then the adapter gets the new item
	 * list, then the footer presenter and checkout button are rebound.
	 */
	private void showCartItems() {
		DebugLog.log("2222222222 showCartItems");
		hideBestSellerDeals();
		cartListView.setVisibility(View.VISIBLE);

		renderCart(cartResponse);
		
		cartItemsAdapter.setCartItems(cartResponse.getCart().getCartItems());
		cartItemsAdapter.notifyDataSetChanged();
		cartPresenter.bindCart(cartResponse.getCart());
		updateCheckoutButton();

	}
	
	/**
	 * Rebinds only the footer and checkout button; the adapter keeps its current items.
	 */
	private void refreshCartSummary() {
		DebugLog.log("2222222222 showCartItems");
		hideBestSellerDeals();
		cartListView.setVisibility(View.VISIBLE);
		cartPresenter.bindCart(cartResponse.getCart());
		updateCheckoutButton();
		
	}

	/**
	 * Subclass hooks that the render paths call to show the deals grid, hide it and update the
	 * checkout button.
	 */
	public abstract void updateCheckoutButton();

	public abstract void hideBestSellerDeals();

	public abstract void showBestSellerDeals();

	protected abstract void renderCart(CartResponse response);

	/**
	 * GET /carts with the auth token; true selects the full-screen loader, false the inline one.
	 * The result goes to loadCartListener.
	 */
	public void loadCart(boolean showLoader) {
		this.showLoader = showLoader;
		cartPresenter.hideKeyboard();

		if (showLoader) {
			home.showFullScreenLoader();
		} else {
			loadingStateView.showLoading();
		}

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("auth_token", AppUtils.getAuthToken());
		GalroVanHttpClient client = new GalroVanHttpClient();
		client.request(GalroVanHttpClient.RequestType.GET, "/carts", params, TypeToken.get(CartResponse.class),
				loadCartListener);
	}

	/**
	 * POST /carts/checkout; validateCartListener renders the returned cart and, on success, opens
	 * the next checkout step.
	 */
	public void validateCart() {
		cartPresenter.hideKeyboard();
		home.showFullScreenLoader();

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("auth_token", AppUtils.getAuthToken());
		GalroVanHttpClient client = new GalroVanHttpClient();
		client.request(GalroVanHttpClient.RequestType.POST, "/carts/checkout", params,
				TypeToken.get(CartResponse.class), validateCartListener);
	}

	/**
	 * Hides the inline loader, then pushes the item count to home and to the subclass header
	 * before choosing a branch. For example, 0 items and 3 deals shows the deals grid. Only the
	 * null and empty branches hide the full-screen loader here; the listeners hide it themselves.
	 */
	private void handleCartData() {

		DebugLog.log("11111111111 handleCartData");

		loadingStateView.hide();
		if (cartResponse == null) {
			home.hideFullScreenLoader();
			loadingStateView.showMessage("For Developer: Cart Response is null in showCartData.");
		} else {
			home.updateCartCount(cartResponse.getCart().getCartItemsCount());
			showCartCount(cartResponse.getCart().getCartItemsCount());
			if (cartResponse.getCart().getCartItems().size() > 0) {
				showCartItems();
			} else if (cartResponse.getBestSellerDeals().size() > 0) {
				showBestSellerDeals();
			} else {
				loadingStateView.showMessage("Data not available");
				home.hideFullScreenLoader();
			}

		}
	}

	/**
	 * The id is kept for retry and placed in the path, so id "42" posts to
	 * "/cart_items/42/remove".
	 */
	public void removeCartItem(String id) {

		this.cartItemId = id;
		cartPresenter.hideKeyboard();
		home.showFullScreenLoader();

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("auth_token", AppUtils.getAuthToken());

		String url = "/cart_items/" + id + "/remove";
		GalroVanHttpClient client = new GalroVanHttpClient();
		client.request(GalroVanHttpClient.RequestType.POST, url, params, TypeToken.get(CartResponse.class),
				deleteCartItemListener);
	}

	/**
	 * Quantity is sent as a string parameter, and both it and the id are kept for retry.
	 */
	public void changeCartItemQuantity(String id, String quantity) {

		this.cartItemId = id;
		this.quantity = quantity;
		cartPresenter.hideKeyboard();
		home.showFullScreenLoader();

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("auth_token", AppUtils.getAuthToken());
		params.put("quantity", quantity);

		String url = "/cart_items/" + id + "/change_quantity";
		GalroVanHttpClient client = new GalroVanHttpClient();
		client.request(GalroVanHttpClient.RequestType.POST, url, params, TypeToken.get(CartResponse.class),
				changeQuantityListener);

	}

	/**
	 * Stores both arguments first; the parameter map reads the pickupLocationId field that was
	 * just assigned.
	 */
	public void updateCartItemPickupLocation(String id, String pickupLocationIdParam) {

		this.cartItemId = id;
		this.pickupLocationId = pickupLocationIdParam;

		cartPresenter.hideKeyboard();
		home.showFullScreenLoader();

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("auth_token", AppUtils.getAuthToken());
		params.put("pickup_location_id", pickupLocationId);
		DebugLog.log("Pickup location id = " + pickupLocationIdParam);

		String url = "/cart_items/" + id + "/change_pickup_location";
		GalroVanHttpClient client = new GalroVanHttpClient();
		client.request(GalroVanHttpClient.RequestType.POST, url, params, TypeToken.get(CartResponse.class),
				updatePickupLocationListener);
	}

	/**
	 * Sends the code as coupon_code; promoCodeListener re-renders with refreshCartView, so the
	 * item list is not rebuilt.
	 */
	public void applyPromoCode(String promoCode) {

		this.promoCode = promoCode;
		cartPresenter.hideKeyboard();
		home.showFullScreenLoader();

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("auth_token", AppUtils.getAuthToken());
		params.put("coupon_code", promoCode);

		GalroVanHttpClient client = new GalroVanHttpClient();
		client.request(GalroVanHttpClient.RequestType.POST, "/carts/apply_discount", params,
				TypeToken.get(CartResponse.class), promoCodeListener);

	}

	private ServerResponseListener loadCartListener = new ServerResponseListener() {

		@Override
		public void handleResponse(LocalError error, Object result) {
			// Hides the full-screen loader before the availability check, so it is cleared even
			// when the response is then ignored.
			home.hideFullScreenLoader();
			// Stops here when AppUtils reports the fragment unavailable, so no views are touched
			// after it is gone.
			if (AppUtils.isFragmentUnavailable(BaseCartFragment.this))
				return;
			if (error != null) {

				showRetryError(error.errorMessage, "loadCart");

			} else {

				cartResponse = (CartResponse) result;
				cartResponse.print();
				handleCartData();

			}
		}
	};

	private ServerResponseListener validateCartListener = new ServerResponseListener() {

		@Override
		public void handleResponse(LocalError error, Object result) {
			if (AppUtils.isFragmentUnavailable(BaseCartFragment.this))
				return;
			home.hideFullScreenLoader();
			if (error != null) {
				showRetryError(error.errorMessage, "validateCart");
			} else {
				// Renders the returned cart first, whether or not validation succeeded.
				cartResponse = (CartResponse) result;
				cartResponse.print();
				handleCartData();

				if (cartResponse.isSuccess()) {

					User user = cartResponse.getCart().getUser();
					
					// A non-blank and verified mobile number goes straight to payment methods;
					// anything else opens phone number entry.
					if (!StringUtils.isBlank(user.getMobile()) && user.isMobileVerified()) {
						home.getPresenter().showPaymentMethods();
					} else {

						home.getPresenter().showEnterPhoneNumber(true);

					}

				}

			}

		}
	};

	private ServerResponseListener deleteCartItemListener = new ServerResponseListener() {

		@Override
		public void handleResponse(LocalError error, Object result) {
			if (AppUtils.isFragmentUnavailable(BaseCartFragment.this))
				return;
			// The failure text is the default and is also shown after a successful response whose
			// isSuccess is false.
			int messageResourceId = R.string.issue_in_removing_cart_item;

			if (error != null) {
				home.hideFullScreenLoader();
				showRetryError(error.errorMessage, "deleteCartItem");
				MessageUtils.showMessage(home, getString(messageResourceId));

			} else {

				home.hideFullScreenLoader();
				cartResponse = (CartResponse) result;
				cartResponse.print();

				// The success text is chosen only when isSuccess is true; the cart is re-rendered
				// in either case.
				messageResourceId = cartResponse.isSuccess() ? R.string.cart_item_removed : messageResourceId;
				MessageUtils.showMessage(home, getString(messageResourceId));

				handleCartData();
			}
		}
	};

	private ServerResponseListener changeQuantityListener = new ServerResponseListener() {

		@Override
		public void handleResponse(LocalError error, Object result) {
			if (AppUtils.isFragmentUnavailable(BaseCartFragment.this))
				return;
			// Same pattern as item removal: the failure text unless the server reports success,
			// then a full re-render.
			int messageResourceId = R.string.issue_in_updating_quantity;

			if (error != null) {
				home.hideFullScreenLoader();
				showRetryError(error.errorMessage, "changeCartItemQuantity");
				MessageUtils.showMessage(home, getString(messageResourceId));

			} else {

				home.hideFullScreenLoader();
				cartResponse = (CartResponse) result;
				cartResponse.print();
				messageResourceId = cartResponse.isSuccess() ? R.string.quantity_updated : messageResourceId;
				MessageUtils.showMessage(home, getString(messageResourceId));
				handleCartData();

			}
		}
	};

	private ServerResponseListener updatePickupLocationListener = new ServerResponseListener() {

		@Override
		public void handleResponse(LocalError error, Object result) {
			if (AppUtils.isFragmentUnavailable(BaseCartFragment.this))
				return;
			int messageResourceId = R.string.issue_in_updating_pickup_location;

			if (error != null) {
				home.hideFullScreenLoader();
				// The retry tag is "updateCartItem", which showRetryError maps to
				// updateCartItemPickupLocation.
				showRetryError(error.errorMessage, "updateCartItem");
				MessageUtils.showMessage(home, getString(messageResourceId));

			} else {

				home.hideFullScreenLoader();
				cartResponse = (CartResponse) result;
				cartResponse.print();

				messageResourceId = cartResponse.isSuccess() ? R.string.pickup_location_updated : messageResourceId;
				MessageUtils.showMessage(home, getString(messageResourceId));
				handleCartData();

			}
		}
	};

	private ServerResponseListener promoCodeListener = new ServerResponseListener() {

		@Override
		public void handleResponse(LocalError error, Object result) {
			if (AppUtils.isFragmentUnavailable(BaseCartFragment.this))
				return;
			if (error != null) {
				home.hideFullScreenLoader();
				showRetryError(error.errorMessage, "promoCode");
				MessageUtils.showMessage(home, getString(R.string.issue_in_applying_promo_code));

			} else {

				home.hideFullScreenLoader();
				cartResponse = (CartResponse) result;
				cartResponse.print();

				if (cartResponse.isSuccess()) {
					MessageUtils.showMessage(home, getString(R.string.promo_code_applied));
				} else {
					MessageUtils.showMessage(home, cartResponse.getCart().getErrorMessage());
					cartResponse.getCart().setErrorMessage("");
				}
				refreshCartView();

			}
		}
	};

	// Same as handleCartData, but only refreshes the summary and leaves the item list as it is.
	private void refreshCartView() {

		DebugLog.log("11111111111 handleCartData");

		loadingStateView.hide();
		if (cartResponse == null) {
			home.hideFullScreenLoader();
			loadingStateView.showMessage("For Developer: Cart Response is null in showCartData.");
		} else {
			home.updateCartCount(cartResponse.getCart().getCartItemsCount());
			showCartCount(cartResponse.getCart().getCartItemsCount());
			if (cartResponse.getCart().getCartItems().size() > 0) {
				refreshCartSummary();
			} else if (cartResponse.getBestSellerDeals().size() > 0) {
				showBestSellerDeals();
			} else {
				loadingStateView.showMessage("Data not available");
				home.hideFullScreenLoader();
			}

		}
	}

	public abstract void showCartCount(String cartItemsCountString);

	public void openAddressSelection() {
		home.getPresenter().showShippingAddresses();
	}

	public void clearCartState() {
		cartPresenter.hideKeyboard();
	}

	/**
	 * The retryAction tag must equal one of the strings the listeners pass; an unknown tag makes
	 * the retry button do nothing. Retries reuse the saved fields, not fresh input.
	 */
	private void showRetryError(String errorMessage, final String retryAction) {

		loadingStateView.showErrorWithAction(errorMessage, getString(R.string.error_retry), new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (retryAction.equals("promoCode")) {
					applyPromoCode(promoCode);
				} else if (retryAction.equals("updateCartItem")) {
					updateCartItemPickupLocation(cartItemId, pickupLocationId);
				} else if (retryAction.equals("changeCartItemQuantity")) {
					changeCartItemQuantity(cartItemId, quantity);
				} else if (retryAction.equals("deleteCartItem")) {
					removeCartItem(cartItemId);
				} else if (retryAction.equals("validateCart")) {
					validateCart();
				} else if (retryAction.equals("loadCart")) {
					loadCart(showLoader);
				}

			}
		});
	}

	public ListView getCartListView() {
		return cartListView;
	}

	public CartResponse getCartResponse() {
		return cartResponse;
	}

	public CartFooter getCartPresenter() {
		return cartPresenter;
	}

	/**
	 * Must be called before loadCart or any edit request, since each of them calls hideKeyboard on
	 * this presenter.
	 */
	public void setCartPresenter(CartFooter cartPresenter) {
		this.cartPresenter = cartPresenter;
	}

}
