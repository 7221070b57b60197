/*
 * Runs the checkout payment screen: it fetches the cart's payment options, shows subtotal,
 * shipping and total, and lets the user pay from the wallet or go on to card or GTPay payment.
 * requestPaymentMethods feeds paymentMethodsListener, which stores the response and calls
 * showPaymentMethods to fill the totals, the wallet area and the other payment headers. A wallet
 * payment posts to complete_by_wallet and, on success, fetches the order details to open the
 * order-complete screen. Card and GTPay post to complete_by_ot_wallet and open a browser on a
 * login URL carrying the returned payment token. The three payment sections act as an accordion
 * tracked by three expanded flags, and request failures offer a retry keyed by an action string.
 */
package com.galrovan.controllers.common.checkout;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.galrovan.AppConfig;
import com.galrovan.R;
import com.galrovan.analytics.Tracker;
import com.galrovan.animation.RippleHelper;
import com.galrovan.controllers.common.baseControllers.BaseFragment;
import com.galrovan.controllers.common.baseControllers.Home;
import com.galrovan.data.CartHolder;
import com.galrovan.helpers.GalroVanHttpClient;
import com.galrovan.models.LocalError;
import com.galrovan.models.ServerResponseListener;
import com.galrovan.models.cart.CartResponse;
import com.galrovan.models.orders.OrderDetails.OrderDetailsResponse;
import com.galrovan.models.paymentMethods.OtherPaymentOption;
import com.galrovan.models.paymentMethods.PayUsingOtWalletResponse;
import com.galrovan.models.paymentMethods.PayUsingWalletResponse;
import com.galrovan.models.paymentMethods.PaymentMethodsErrors;
import com.galrovan.models.paymentMethods.PaymentMethodsResponse;
import com.galrovan.models.paymentMethods.PaymentModes;
import com.galrovan.ui.header.LoadingStateView;
import com.galrovan.ui.header.MainHeader;
import com.galrovan.utils.AppUtils;
import com.galrovan.utils.DebugLog;
import com.galrovan.utils.MessageUtils;
import com.galrovan.utils.PrefsUtils;
import com.google.gson.reflect.TypeToken;

import cz.msebera.android.httpclient.client.utils.URLEncodedUtils;
import cz.msebera.android.httpclient.message.BasicNameValuePair;
import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class PaymentMethodsFragment extends BaseFragment {

    private Home home;

    private LoadingStateView loadingView;

    // Header
    /**
     * Shipping heading
     * Note: This view is hidden when the order is not shippable.
     */
    private TextView shippingToHeading;

    /**
     * Total product price before shipping charges
     */
    private TextView subtotalAmount;

    /**
     * Shipping Charges
     */
    private TextView shippingAmount;

    /**
     * Total amount payable
     */
    private TextView totalAmount;

    // Pay Via Wallet Checkbox Layout
    /**
     * This is shown only when partial payments are allowed and the wallet balance > 0
     */
    private View payViaWalletLayout;

    /**
     * This is shown only when partial payments are allowed and the wallet balance > 0
     */
    private View payBalanceLayout;

    /**
     * This checkbox allows user to set the parameter partialWalletPayment while posting
     * to the APIs while completing the order
     * This checkbox is shown only when partial payments are allowed and the wallet balance > 0
     */
    private CheckBox useWalletCheckbox;

    // Pay using wallet section
    /**
     * This section is shown only when partial payment is not allowed and the wallet
     * balance is not 0
     */
    private View payUsingWalletHeader;

    private View payUsingWalletContent;

    private ImageView payUsingWalletSelector;

    private TextView walletBalance;

    private TextView walletContentBalance;

    private TextView walletCredit;

    private TextView walletContentCredit;

    private TextView selectPaymentModeText;

    private Button payViaWalletButton;

    // Card payment section
    private View cardPaymentHeader;

    private ImageView cardPaymentSelector;

    private View cardPaymentContent;

    private Button cardProceedButton;

    // Pay Via Wallet
    private TextView partialPayViaWalletAmount;

    // Pay Balance
    private TextView partialPayBalanceAmount;

    // GTPay Card Payment section
    private View gtPaymentHeader;

    private ImageView gtPaymentSelector;

    private View gtPaymentContent;

    private Button gtProceedButton;

    // Data Extra
    private PaymentMethodsResponse paymentMethodsResponse;

    /**
     * Naira symbol prefixed to every amount shown on this screen.
     */
    private String currencySymbol;

    /**
     * Record which section is open; the header clicks and updateOtherPaymentOptions read them, so
     * a section keeps its open or closed state when the options are redrawn.
     */
    private boolean payUsingWalletExpanded = false;
    private boolean cardPaymentExpanded = false;
    private boolean gtPaymentExpanded = false;

    /**
     * Last payment mode sent, kept so a retry resends the same mode and so the browser URL is
     * built with the mode that produced the payment token.
     */
    private String paymentMode;

    /**
     * Sent as the partial_wallet_payment form field; it is "1" while the use-wallet checkbox is
     * checked and "0" otherwise.
     */
    private String partialWalletPayment = "0";

    /**
     * Swapped onto section headers: up while a section is expanded, down while it is collapsed.
     */
    private Drawable upArrow;
    private Drawable downArrow;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.payment_method, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        home = (Home) getActivity();
        currencySymbol = getString(R.string.naira_symbol);
        upArrow = getResources().getDrawable(R.drawable.up_arrow);
        downArrow = getResources().getDrawable(R.drawable.down_arrow);
        loadingView = new LoadingStateView(view);

        setupViews(view);
        setupClickListeners();

        // The response field outlives the view, so when the view is rebuilt for the same fragment
        // instance the stored options are redrawn without a new request.
        if (paymentMethodsResponse == null) {
            requestPaymentMethods();
        } else {
            showPaymentMethods();
        }
    }

    private void setupViews(View view) {
        shippingToHeading = (TextView) view.findViewById(R.id.payment_method_shipping_to_heading);
        subtotalAmount = (TextView) view.findViewById(R.id.payment_method_subtotal_amount);
        shippingAmount = (TextView) view.findViewById(R.id.payment_method_shipping_amount);
        totalAmount = (TextView) view.findViewById(R.id.payment_method_total_amount);

        useWalletCheckbox = (CheckBox) view.findViewById(R.id.payment_method_use_wallet_checkbox);

        payUsingWalletHeader = view.findViewById(R.id.payment_method_pay_using_wallet_header);
        payUsingWalletContent = view.findViewById(R.id.payment_method_pay_using_wallet_content);
        payUsingWalletSelector = (ImageView) view.findViewById(R.id.payment_method_pay_using_wallet_selector_image);

        walletBalance = (TextView) view.findViewById(R.id.payment_method_wallet_balance);
        walletContentBalance = (TextView) view.findViewById(R.id.payment_method_wallet_balance_2);

        walletCredit = (TextView) view.findViewById(R.id.payment_method_wallet_credit);
        walletContentCredit = (TextView) view.findViewById(R.id.payment_method_wallet_credit_2);

        selectPaymentModeText = (TextView) view.findViewById(R.id.payment_method_select_any_payment_mode_text_view);

        payViaWalletButton = (Button) view.findViewById(R.id.payment_method_pay_via_wallet_complete_order_button);

        cardPaymentHeader = view.findViewById(R.id.payment_method_card_payment_header);
        cardPaymentSelector = (ImageView) view.findViewById(R.id.payment_method_card_payment_selector_image);

        cardPaymentContent = view.findViewById(R.id.payment_method_card_payment_content);
        cardProceedButton = (Button) view.findViewById(R.id.payment_method_card_proceed_to_payment_button);

        gtPaymentHeader = view.findViewById(R.id.payment_method_gt_payment_header);
        gtPaymentSelector = (ImageView) view.findViewById(R.id.payment_method_gt_payment_selector_image);

        gtPaymentContent = view.findViewById(R.id.payment_method_gt_payment_content);
        gtProceedButton = (Button) view.findViewById(R.id.payment_method_gt_proceed_to_payment_button);

        payViaWalletLayout = view.findViewById(R.id.pay_via_wallet_layout);
        payBalanceLayout = view.findViewById(R.id.pay_balance_layout);

        partialPayViaWalletAmount = (TextView) view.findViewById(R.id.partial_pay_via_wallet_amount);
        partialPayBalanceAmount = (TextView) view.findViewById(R.id.partial_pay_balance_amount);


        // Set Header
        MainHeader mainHeader = new MainHeader(view);
        mainHeader.setTitleResource(R.string.payment_method, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The header's back action pops this fragment off the back stack.
                home.popBackStack();
            }
        });

        RippleHelper.applyRipple(payViaWalletButton);
        RippleHelper.applyRipple(cardProceedButton);
        RippleHelper.applyRipple(gtProceedButton);
    }

    private void setupClickListeners() {
        // Opening any section collapses the other two, while clicking an already open header only
        // closes that one.
        payUsingWalletHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (payUsingWalletExpanded) {
                    collapseWalletSection();
                } else {
                    expandWalletSection();

                    collapseCardSection();
                    collapseGtSection();
                }
            }
        });

        cardPaymentHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (cardPaymentExpanded) {
                    collapseCardSection();
                } else {
                    expandCardSection();

                    collapseWalletSection();
                    collapseGtSection();
                }
            }
        });

        gtPaymentHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (gtPaymentExpanded) {
                    collapseGtSection();
                } else {
                    expandGtSection();

                    collapseWalletSection();
                    collapseCardSection();
                }
            }
        });

        useWalletCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Update partialWalletPayment and the payment modes shown
                if (isChecked) {
                    partialWalletPayment = "1";
                    // Checking shows the minimum-amount notice, which may hide the card or GTPay
                    // headers. Unchecking calls refreshPaymentModes, which hides the notice and
                    // re-shows the headers that the options list includes.
                    updateMinimumAmountNotice();
                    showPartialPaymentViews();
                } else {
                    partialWalletPayment = "0";
                    refreshPaymentModes();
                    hidePartialPaymentViews();
                }
            }
        });

        payViaWalletButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                completeWalletPayment();
            }
        });

        cardProceedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Card payment is sent as mode "web_pay" and GTPay as "gtpay"; both carry the
                // current partial wallet flag.
                completeOtWalletPayment("web_pay", partialWalletPayment);
            }
        });

        gtProceedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                completeOtWalletPayment("gtpay", partialWalletPayment);
            }
        });
    }

    private void collapseWalletSection() {
        // The wallet content is collapsed visually only when the wallet-only section is in use: no
        // partial payment and a balance that is not exactly the string "0". The expanded flag is
        // cleared in every case.
        if (paymentMethodsResponse != null) {
            if (!paymentMethodsResponse.getPartialPayment()) {
                if (!paymentMethodsResponse.getPaymentModes().getWallet().getBalance().equals("0")) {
                    payUsingWalletSelector.setImageDrawable(downArrow);
                    payUsingWalletContent.setVisibility(View.GONE);
                }
            }
        }
        payUsingWalletExpanded = false;
    }

    private void expandWalletSection() {
        payUsingWalletSelector.setImageDrawable(upArrow);
        payUsingWalletContent.setVisibility(View.VISIBLE);
        payUsingWalletExpanded = true;
    }

    private void collapseCardSection() {
        cardPaymentSelector.setImageDrawable(downArrow);
        cardPaymentContent.setVisibility(View.GONE);
        cardPaymentExpanded = false;
    }

    private void expandCardSection() {
        cardPaymentSelector.setImageDrawable(upArrow);
        cardPaymentContent.setVisibility(View.VISIBLE);
        cardPaymentExpanded = true;
    }

    private void collapseGtSection() {
        gtPaymentSelector.setImageDrawable(downArrow);
        gtPaymentContent.setVisibility(View.GONE);
        gtPaymentExpanded = false;
    }

    private void expandGtSection() {
        gtPaymentSelector.setImageDrawable(upArrow);
        gtPaymentContent.setVisibility(View.VISIBLE);
        gtPaymentExpanded = true;
    }

    private void requestPaymentMethods() {
        loadingView.showLoading();

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("auth_token", AppUtils.getAuthToken());

        TypeToken typeToken = TypeToken.get(PaymentMethodsResponse.class);
        GalroVanHttpClient client = new GalroVanHttpClient();
        // GET /carts/payment_options with the auth token; the parsed PaymentMethodsResponse
        // arrives in paymentMethodsListener.
        client.request(GalroVanHttpClient.RequestType.GET, "/carts/payment_options", params, typeToken, paymentMethodsListener);
    }

    /**
     * Storing the mode and flag in fields lets showErrorWithRetry resend the same request and lets
     * otWalletPaymentListener build the URL with the same mode.
     */
    private void completeOtWalletPayment(String paymentMode, String partialWalletPayments) {
        this.paymentMode = paymentMode;
        this.partialWalletPayment = partialWalletPayments;

        home.showFullScreenLoader();

        this.paymentMode = paymentMode;

        // The auth token goes in the query parameters, while the payment mode and partial flag go
        // in the form body.
        ArrayList<BasicNameValuePair> getParams = new ArrayList<BasicNameValuePair>();
        getParams.add(new BasicNameValuePair("auth_token", AppUtils.getAuthToken()));

        ArrayList<BasicNameValuePair> postParams = new ArrayList<BasicNameValuePair>();
        postParams.add(new BasicNameValuePair("order[payment_mode]", paymentMode));
        postParams.add(new BasicNameValuePair("partial_wallet_payment", partialWalletPayments));

        TypeToken typeToken = TypeToken.get(PayUsingOtWalletResponse.class);
        GalroVanHttpClient client = new GalroVanHttpClient();
        client.postForm("/carts/complete_by_ot_wallet", getParams, postParams, typeToken, otWalletPaymentListener);
    }

    protected String buildPaymentUrl(String baseUrl, String paymentMode, String paymentToken) {
        // Adds "?" only when it is missing, then appends the URL-encoded auth token, payment mode
        // and payment token. For example, a base ending "/web_view/login" with mode "gtpay"
        // becomes "/web_view/login?auth_token=…&order%5Bpayment_mode%5D=gtpay&payment_token=…",
        // with the brackets percent-encoded.
        if (!baseUrl.endsWith("?")) {
            baseUrl += "?";
        }
        List<BasicNameValuePair> postParams = new LinkedList<BasicNameValuePair>();
        postParams.add(new BasicNameValuePair("auth_token", AppUtils.getAuthToken()));
        postParams.add(new BasicNameValuePair("order[payment_mode]", paymentMode));
        postParams.add(new BasicNameValuePair("payment_token", paymentToken));

        String paymentUrl = baseUrl + URLEncodedUtils.format(postParams, "utf-8");

        // The query carries the auth and payment tokens, so only the base is logged
        DebugLog.log("111111 Url = " + baseUrl);

        return paymentUrl;
    }

    private void completeWalletPayment() {
        home.showFullScreenLoader();

        ArrayList<BasicNameValuePair> getParams = new ArrayList<BasicNameValuePair>();
        getParams.add(new BasicNameValuePair("auth_token", AppUtils.getAuthToken()));

        ArrayList<BasicNameValuePair> postParams = new ArrayList<BasicNameValuePair>();
        // A full wallet payment sends only the mode "wallet"; no partial wallet flag is posted on
        // this path.
        postParams.add(new BasicNameValuePair("order[payment_mode]", "wallet"));

        TypeToken typeToken = TypeToken.get(PayUsingWalletResponse.class);
        GalroVanHttpClient client = new GalroVanHttpClient();
        client.postForm("/carts/complete_by_wallet", getParams, postParams, typeToken, walletPaymentListener);
    }

    private void openOrderConfirmation(String orderId) {
        // After a wallet payment the full-screen loader is always used, because the screen's own
        // loading view is not showing at that point.
        boolean useFullScreenLoader = true;
        fetchOrderDetails(useFullScreenLoader, orderId);
    }

    private void fetchOrderDetails(boolean useFullScreenLoader, String orderId) {
        // Exactly one of the two loaders is shown here; orderDetailsListener clears both, so
        // either choice is undone.
        if (useFullScreenLoader) {
            home.showFullScreenLoader();
        } else {
            loadingView.showLoading();
        }

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("auth_token", AppUtils.getAuthToken());

        TypeToken typeToken = TypeToken.get(OrderDetailsResponse.class);
        GalroVanHttpClient client = new GalroVanHttpClient();
        // GET /orders/{orderId} with the auth token; the result goes to orderDetailsListener.
        client.request(GalroVanHttpClient.RequestType.GET, "/orders/" + orderId, params, typeToken, orderDetailsListener);
    }

    private ServerResponseListener paymentMethodsListener = new ServerResponseListener() {
        @Override
        public void handleResponse(LocalError error, Object data) {
            // Each listener except orderDetailsListener returns at once when the fragment is
            // unavailable, so no view or activity is touched after the screen is gone.
            if (AppUtils.isFragmentUnavailable(PaymentMethodsFragment.this)) {
                return;
            }

            if (error != null) {
                showErrorWithRetry(error.errorMessage , "getPaymentMethods");
            } else {
                paymentMethodsResponse = (PaymentMethodsResponse) data;
                paymentMethodsResponse.print();

                // On failure, field errors are shown first. If there are none, the response's
                // cart, best-seller deals and removed deals are wrapped in a CartResponse for the
                // fix-issue action.
                if (paymentMethodsResponse.getSuccess()) {
                    showPaymentMethods();
                } else {
                    PaymentMethodsErrors errors = paymentMethodsResponse.getErrors();
                    if (errors.areErrorsPresent()) {
                        showPaymentErrors(errors);
                    } else {
                        CartResponse cartResponse = new CartResponse(true, paymentMethodsResponse.getCart(), paymentMethodsResponse.getBestSellerDeals(), paymentMethodsResponse.getRemovedDealsList());
                        showCartError(cartResponse);
                    }
                }
            }
        }
    };

    private void showPaymentErrors(PaymentMethodsErrors errors) {
        String globalErrors = errors.getGlobalErrorString();
        // Only a non-empty global error string is shown; an empty one leaves the loading view as
        // it was.
        if (!globalErrors.equals("")) {
            loadingView.showMessage(globalErrors);
        }
    }

    private void showCartError(final CartResponse cartResponse) {
        loadingView.showErrorWithAction(getString(R.string.cart_generic_error), getString(R.string.fix_issue), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openCartFragment(cartResponse);
            }
        });
    }

    private void openCartFragment(CartResponse cartResponse) {
        // The screen returns to the cart fragment if it is on the back stack, then posts a
        // CartHolder on the default EventBus so subscribers receive the cart from the failed
        // response.
        home.popBackStackIfExists("cartFragment");
        CartHolder cartHolder = new CartHolder(cartResponse);
        EventBus.getDefault().post(cartHolder);
    }

    private ServerResponseListener otWalletPaymentListener = new ServerResponseListener() {
        @Override
        public void handleResponse(LocalError error, Object data) {
            if (AppUtils.isFragmentUnavailable(PaymentMethodsFragment.this)) {
                return;
            }

            // The loader is hidden before any branch, so it is cleared on success, on a failed
            // result and on a request error alike.
            home.hideFullScreenLoader();

            if (error != null) {
                showErrorWithRetry(error.errorMessage, "payUsingOtWallet");
            } else {
                PayUsingOtWalletResponse payUsingOtWalletResponse = (PayUsingOtWalletResponse) data;
                payUsingOtWalletResponse.print();

                if (payUsingOtWalletResponse.isSuccess()) {
                    String webViewUrlBase;
                    // The "httpsEnabled" preference chooses between the HTTPS and HTTP base URLs
                    // from AppConfig for the login page.
                    if (Boolean.valueOf(PrefsUtils.getBoolean("httpsEnabled"))) {
                        webViewUrlBase = AppConfig.httpsBaseUrl + "/web_view/login";
                    } else {
                        webViewUrlBase = AppConfig.httpBaseUrl + "/web_view/login";
                    }
                    String webUrl = buildPaymentUrl(webViewUrlBase, paymentMode, payUsingOtWalletResponse.getPaymentToken());
                    // Payment continues in the presenter's browser screen, titled with the payment
                    // string.
                    home.getPresenter().showBrowser(webUrl, getString(R.string.payment));
                } else {
                    if (!payUsingOtWalletResponse.getError().equals("")) {
                        loadingView.showMessage(payUsingOtWalletResponse.getError());
                    } else {

                        CartResponse cartResponse = new CartResponse(true, payUsingOtWalletResponse.getCart(), payUsingOtWalletResponse.getBestSellerDeals(), payUsingOtWalletResponse.getRemovedDealsList());
                        showCartError(cartResponse);
                    }
                }
            }
        }
    };

    private ServerResponseListener walletPaymentListener = new ServerResponseListener() {
        @Override
        public void handleResponse(LocalError error, Object data) {
            if (AppUtils.isFragmentUnavailable(PaymentMethodsFragment.this)) {
                return;
            }

            home.hideFullScreenLoader();

            if (error != null) {
                showErrorWithRetry(error.errorMessage, "payUsingWallet");
            } else {
                PayUsingWalletResponse payUsingWalletResponse = (PayUsingWalletResponse) data;
                payUsingWalletResponse.print();

                if (payUsingWalletResponse.isSuccess()) {
                    // On success the cart badge is reset to "0" and the order details are fetched
                    // to open the confirmation.
                    MessageUtils.showMessage(home, "Order placed successfully");
                    home.updateCartCount("0");
                    openOrderConfirmation(payUsingWalletResponse.getOrderId());
                } else {
                    if (!payUsingWalletResponse.getError().equals("")) {
                        loadingView.showMessage(payUsingWalletResponse.getError());
                    } else {

                        CartResponse cartResponse = new CartResponse(true, payUsingWalletResponse.getCart(), payUsingWalletResponse.getBestSellerDeals(), payUsingWalletResponse.getRemovedDealsList());
                        showCartError(cartResponse);
                    }
                }
            }
        }
    };

    private ServerResponseListener orderDetailsListener = new ServerResponseListener() {
        @Override
        public void handleResponse(LocalError error, Object data) {
            // Clears both loaders: fetchOrderDetails shows one of them.
            loadingView.hide();
            home.hideFullScreenLoader();

            // Unlike the other listeners, the loaders are cleared before this check, so a response
            // arriving after the view is gone still removes them.
            if (AppUtils.isFragmentUnavailable(PaymentMethodsFragment.this)) {
                return;
            }

            if (error != null) {
                loadingView.showMessage(error.errorMessage);
            } else {
                OrderDetailsResponse orderDetailsResponse = (OrderDetailsResponse) data;
                Tracker.trackOrder(home.getApplicationContext(), orderDetailsResponse);
                // The order is tracked first, then the user's mobile-verified flag from the order
                // is passed to the presenter's order-complete screen.
                home.getPresenter().showOrderComplete(orderDetailsResponse.getOrder().
                        getUser().isMobileVerified());
            }
        }
    };

    private void showPaymentMethods() {
        DebugLog.log("11111111111 handlePaymentMethodsData");
        // Both loaders are hidden, because this runs after the first request and also when a
        // stored response is redrawn.
        loadingView.hide();
        home.hideFullScreenLoader();
        if (paymentMethodsResponse == null) {
            loadingView.showMessage("For Developer: Payment Method Response is null in handleShippingAddressData.");
        } else {
            // The order matters: totals first, then the wallet area, which already refreshes the
            // headers, and finally the other payment options.
            updateTotals();
            setupWalletSection();
            updateOtherPaymentOptions(paymentMethodsResponse.getPaymentModes());
        }
    }

    private void updateTotals() {
        subtotalAmount.setText(currencySymbol + AppUtils.formatPrice(home, paymentMethodsResponse.getSubTotal()));

        // A shipping charge of "750" is shown as the symbol followed by 750 through %d, without
        // formatPrice. A charge of 0 or less shows the server's shipping message, or the
        // free-shipping string when that message is empty. Orders that cannot be shipped hide both
        // the heading and the amount.
        int shippingFees = AppUtils.parseIntOrZero(paymentMethodsResponse.getShippingCharges());
        if (!paymentMethodsResponse.isShippable()) {
            shippingToHeading.setVisibility(View.GONE);
            shippingAmount.setVisibility(View.GONE);
        } else {
            if (shippingFees <= 0) {
                shippingAmount.setText((paymentMethodsResponse.getShippingFeeMessage().isEmpty() ? getString(R.string.free_shipping) : paymentMethodsResponse.getShippingFeeMessage()));
            } else {
                shippingAmount.setText(String.format("%s%d", currencySymbol, shippingFees));
            }
        }

        totalAmount.setText(currencySymbol + AppUtils.formatPrice(home, paymentMethodsResponse.getTotalAmount()));
    }

    private void setupWalletSection() {
        String walletBalanceText = paymentMethodsResponse.getPaymentModes().getWallet().getBalance();
        // The same balance text fills both the header's balance view and the one inside the wallet
        // section, and both credit links open the presenter's wallet screen.
        walletBalance.setText(currencySymbol + AppUtils.formatPrice(home, walletBalanceText));
        walletCredit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                home.getPresenter().showWallet();
            }
        });

        // Only the balance view inside the wallet section is null-checked here.
        if (walletContentBalance != null) {
            walletContentBalance.setText(currencySymbol + AppUtils.formatPrice(home, walletBalanceText));
            walletContentCredit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    home.getPresenter().showWallet();
                }
            });
        }

        // refreshPaymentModes runs before the wallet branch, so the notice is hidden and the
        // headers match the options before hideWalletSection may expand the card section.
        refreshPaymentModes();

        // There are three cases. A balance of exactly "0" hides the checkbox and the wallet
        // section. When partial payment is allowed, the checkbox and the split amounts are shown.
        // Otherwise the wallet-only section is shown with its pay button.
        if (paymentMethodsResponse.getPaymentModes().getWallet().getBalance().equals("0")) {
            hideWalletCheckbox();
            hideWalletSection();
        } else {
            if (paymentMethodsResponse.getPartialPayment()) {
                showWalletCheckbox();
                hideWalletSection();
                showPartialPaymentAmounts(paymentMethodsResponse);
            } else {
                showWalletOnlyLayout();
                hideWalletCheckbox();
            }
        }
    }

    private void showPartialPaymentAmounts(PaymentMethodsResponse paymentMethodsResponse) {
        String walletBalance = paymentMethodsResponse.getPaymentModes().getWallet().getBalance();
        partialPayViaWalletAmount.setText(currencySymbol + AppUtils.formatPrice(home, walletBalance));

        int totalAmount = AppUtils.parseIntOrZero(paymentMethodsResponse.getTotalAmount());
        int walletAmount = AppUtils.parseIntOrZero(paymentMethodsResponse.getPaymentModes().getWallet().getBalance());

        // Example: a total of 5000 and a wallet balance of 1200 show 3800 as the balance still to
        // pay.
        int remainingAmount = totalAmount - walletAmount;
        partialPayBalanceAmount.setText(currencySymbol + AppUtils.formatPrice(home, String.valueOf(remainingAmount)));
    }

    private void showWalletCheckbox() {
        useWalletCheckbox.setVisibility(View.VISIBLE);
    }

    private void showPartialPaymentViews() {
        payViaWalletLayout.setVisibility(View.VISIBLE);
        payBalanceLayout.setVisibility(View.VISIBLE);
    }

    private void hidePartialPaymentViews() {
        payViaWalletLayout.setVisibility(View.GONE);
        payBalanceLayout.setVisibility(View.GONE);
    }

    /**
     * This function is used to enable the "Pay using wallet" section
     * but only when partial wallet payment is not allowed
     * and the wallet balance is > 0
     */
    private void showWalletOnlyLayout() {
        payUsingWalletHeader.setVisibility(View.VISIBLE);
        // In the wallet-only layout the credit links are hidden and the pay-via-wallet button is
        // shown.
        walletCredit.setVisibility(View.GONE);
        walletContentCredit.setVisibility(View.GONE);
        payViaWalletButton.setVisibility(View.VISIBLE);

        // expandWalletSection sets the expanded flag, so the check that follows takes the expand
        // branch and the section is left open.
        expandWalletSection();
        if (payUsingWalletExpanded) {
            expandWalletSection();
        } else {
            collapseWalletSection();
        }
    }

    private void hideWalletCheckbox() {
        useWalletCheckbox.setVisibility(View.GONE);
    }

    private void hideWalletSection() {
        payUsingWalletHeader.setVisibility(View.GONE);
        payUsingWalletContent.setVisibility(View.GONE);

        // The card section opens on its own only when the use-wallet checkbox is not on screen;
        // isShown is also false when any ancestor is hidden.
        if (!useWalletCheckbox.isShown()) {
            expandCardSection();
        }
        payViaWalletButton.setVisibility(View.GONE);
    }

    private void refreshPaymentModes() {
        // This hides the minimum-amount notice and re-shows the card and GTPay headers that the
        // options list includes, undoing what updateMinimumAmountNotice hid.
        selectPaymentModeText.setVisibility(View.GONE);

        updateOtherPaymentOptions(paymentMethodsResponse.getPaymentModes());
    }

    private void updateMinimumAmountNotice() {
        selectPaymentModeText.setVisibility(View.VISIBLE);

        if (paymentMethodsResponse != null) {
            double amountAfterUsingWallet = paymentMethodsResponse.getAmountAfterUsingWallet();
            // If both limits are above the amount left after the wallet, both headers are hidden
            // and a red notice is shown. Example: with 400 left, a web_pay limit of 500 and a
            // gtpay limit of 300, the else branch runs and hides only the card header.
            if ((amountAfterUsingWallet < paymentMethodsResponse.getMinimumAmountLimit("web_pay"))
                    && (amountAfterUsingWallet < paymentMethodsResponse.getMinimumAmountLimit("gtpay"))) {
                selectPaymentModeText.setText(
                        String.format(getString(R.string.minimum_balance_required),
                                currencySymbol + AppUtils.formatPrice(home,
                                        "" + paymentMethodsResponse.getMinimumAmountLimit("web_pay"))));
                selectPaymentModeText.setTextColor(getResources().getColor(R.color.text_color_red));
                cardPaymentHeader.setVisibility(View.GONE);
                collapseCardSection();
                gtPaymentHeader.setVisibility(View.GONE);
                collapseGtSection();
            } else {
                selectPaymentModeText.setText(getString(R.string.select_any_payment_mode));
                selectPaymentModeText.setTextColor(getResources().getColor(R.color.text_title_color));

                if (amountAfterUsingWallet < paymentMethodsResponse.getMinimumAmountLimit("web_pay")) {
                    cardPaymentHeader.setVisibility(View.GONE);
                    collapseCardSection();
                }

                if (amountAfterUsingWallet < paymentMethodsResponse.getMinimumAmountLimit("gtpay")) {
                    gtPaymentHeader.setVisibility(View.GONE);
                    collapseGtSection();
                }
            }
        }
    }

    private void updateOtherPaymentOptions(PaymentModes paymentModes) {
        // Display names are matched case-insensitively against "Card Payment" and "GTPay", and
        // other names are ignored. This method only makes headers visible; hiding them is left to
        // updateMinimumAmountNotice. Each matched header is expanded or collapsed again according
        // to its stored flag.
        if (paymentModes.getOtherPaymentOptions().size() > 0) {
            for (OtherPaymentOption otherPaymentOption : paymentModes.getOtherPaymentOptions()) {
                if (otherPaymentOption.getDisplayName().equalsIgnoreCase("Card Payment")) {
                    cardPaymentHeader.setVisibility(View.VISIBLE);

                    if (cardPaymentExpanded) {
                        expandCardSection();
                    } else {
                        collapseCardSection();
                    }
                } else if (otherPaymentOption.getDisplayName().equalsIgnoreCase("GTPay")) {
                    gtPaymentHeader.setVisibility(View.VISIBLE);

                    if (gtPaymentExpanded) {
                        expandGtSection();
                    } else {
                        collapseGtSection();
                    }
                }
            }
        }
    }

    private void showErrorWithRetry(String message, final String action) {
        // The retry button dispatches on the action string; an unknown action does nothing. The
        // ot-wallet retry reuses the stored mode and partial flag.
        loadingView.showErrorWithAction(message, getString(R.string.error_retry), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (action.equals("getPaymentMethods")) {
                    requestPaymentMethods();
                } else if (action.equals("payUsingOtWallet")) {
                    completeOtWalletPayment(paymentMode, partialWalletPayment);
                } else if (action.equals("payUsingWallet")) {
                    completeWalletPayment();
                }
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // On tablets the cart, search layout and hidden cart buttons are restored when leaving,
        // since onResume hid the cart.
        if (AppUtils.isTablet(home)) {
            home.showCart();
            home.showSearchLayout();
            home.hideCartButtons();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (home != null) {
            // The cart and search icon are hidden on every resume; onDestroyView puts them back on
            // tablets.
            home.hideCart();
            home.collapseSearchIcon();
        }
    }

    @Override
    public boolean handleBackPress() {
        return false;
    }

    @Override
    public String getFragmentTag() {
        return "paymentMethodsFragment";
    }
}
