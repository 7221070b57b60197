package com.galrovan.helpers;

import android.content.DialogInterface;
import android.support.v4.app.Fragment;

import com.galrovan.controllers.common.baseControllers.Home;
import com.galrovan.models.LocalError;
import com.galrovan.models.ServerResponseListener;
import com.galrovan.models.cart.CartResponse;
import com.galrovan.ui.header.LoadingStateView;
import com.galrovan.utils.AppUtils;
import com.galrovan.utils.MessageUtils;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;

/**
 * Puts a deal variant in the cart for the Add to Cart and Buy buttons. Add to Cart stays on the
 * screen and shows the server's message; Buy opens the cart. Either way the header's cart count
 * follows the new cart. A signed-out user is sent to sign in first and nothing is sent.
 */
public class CartUpdateHandler {
    private Home home;
    private Fragment fragment;
    private LoadingStateView loadingStateView;
    private DialogInterface.OnClickListener errorDialogListener;
    private boolean isForAddToCart;

    /**
     * errorDialogListener is the button of the dialog shown when the server refuses the item; the
     * callers use it to reload what they show.
     */
    public CartUpdateHandler(Home home, Fragment fragment, LoadingStateView loadingStateView,
                             DialogInterface.OnClickListener errorDialogListener, boolean isForAddToCart) {
        this.home = home;
        this.fragment = fragment;
        this.loadingStateView = loadingStateView;
        this.errorDialogListener = errorDialogListener;
        this.isForAddToCart = isForAddToCart;
    }

    public void addToCart(String dealId, String variantId, String quantity) {
        // An empty auth token means no signed-in user; the cart needs one, so sign in opens
        // instead.
        if (AppUtils.getAuthToken().isEmpty()) {
            home.getPresenter().showSignIn();
            return;
        }
        loadingStateView.showLoading();

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("auth_token", AppUtils.getAuthToken());
        params.put("deal_id", dealId);
        params.put("variant_id", variantId);
        params.put("quantity", quantity);
        new GalroVanHttpClient().request(GalroVanHttpClient.RequestType.POST, "/carts/add_item", params,
                TypeToken.get(CartResponse.class), responseListener);
    }

    private ServerResponseListener responseListener = new ServerResponseListener() {
        @Override
        public void handleResponse(LocalError error, Object result) {
            // The reply can arrive after the screen is gone, and then no views may be touched.
            if (AppUtils.isFragmentUnavailable(fragment)) {
                return;
            }
            loadingStateView.hide();
            if (error != null) {
                MessageUtils.showMessage(home, error.errorMessage);
            } else {
                CartResponse cartResponse = (CartResponse) result;
                cartResponse.print();
                if (cartResponse.isSuccess()) {
                    home.updateCartCount(cartResponse.getCart().getCartItemsCount());
                    if (isForAddToCart) {
                        MessageUtils.showMessage(home, cartResponse.getMessage());
                    } else {
                        // The cart screen, behind the sign-in gate.
                        home.getPresenter().showCart();
                    }
                } else {
                    AppUtils.showErrorDialog(home, cartResponse.getErrorMessage(), errorDialogListener);
                }
            }
        }
    };
}
