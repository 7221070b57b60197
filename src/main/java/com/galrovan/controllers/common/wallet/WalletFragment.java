/*
 * Shows the user's wallet balance and bank accounts, and lets the user top up through five
 * collapsible sections, two of which redeem vouchers. onViewCreated binds the views and wires the
 * click handlers. It then either fetches the wallet and bank accounts or redraws from a
 * walletResponse the fragment instance already holds. Opening any section collapses the other
 * four, and boolean *Open flags record the choice so that showWalletData can replay it on a
 * rebuilt view. The GalroVan voucher is redeemed with one form POST. The Suregifts voucher needs
 * two: a verify whose response is kept in voucherCodeResponse, then a confirm that sends that
 * response's amount back. Every listener checks the fragment is still available before touching
 * views, and request errors lead to a retry that reruns fetchWallet.
 */
package com.galrovan.controllers.common.wallet;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.galrovan.R;
import com.galrovan.animation.RippleHelper;
import com.galrovan.controllers.common.baseControllers.BaseFragment;
import com.galrovan.controllers.common.baseControllers.Home;
import com.galrovan.ui.header.LoadingStateView;
import com.galrovan.ui.header.MainHeader;
import com.galrovan.helpers.GalroVanHttpClient;
import com.galrovan.models.LocalError;
import com.galrovan.models.ServerResponseListener;
import com.galrovan.models.VoucherCodeResponse;
import com.galrovan.models.authentication.User;
import com.galrovan.models.wallet.BankAccount;
import com.galrovan.models.wallet.BankAccountsResponse;
import com.galrovan.models.wallet.WalletResponse;
import com.galrovan.utils.AppUtils;
import com.galrovan.utils.DebugLog;
import com.galrovan.utils.MessageUtils;
import com.galrovan.utils.StringUtils;
import com.galrovan.wallet.adapter.BankAccountAdapter;
import com.google.gson.reflect.TypeToken;

import cz.msebera.android.httpclient.message.BasicNameValuePair;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Wallet screen: shows the balance, an accordion of top-up sections (Quickteller, cash deposit,
 * PayDirect, GalroVan voucher, Suregifts voucher) and the list of bank accounts. At most one
 * section is open at a time; the *Open flags record which one.
 */
public class WalletFragment extends BaseFragment {
    private TextView balanceText;
    /**
     * Persists on the fragment instance across view recreation. When it is non-null, onViewCreated
     * redraws from it instead of fetching. showVoucherResult also overwrites its balance in place
     * after a successful redemption.
     */
    private WalletResponse walletResponse;
    private TextView quicktellerEmailText;
    /**
     * Loaded once in onViewCreated and placed before every amount this screen displays.
     */
    private String nairaSymbol;
    /**
     * One pair of arrow drawables is shared by all five section selectors: up means open, down
     * means collapsed.
     */
    private Drawable upArrowDrawable, downArrowDrawable;

    private View quicktellerHeader;
    private View quicktellerContent;
    private ImageView quicktellerSelectorImage;
    private Button payWithQuicktellerButton;

    private View cashDepositHeader;
    private ImageView cashDepositSelectorImage;
    private View cashDepositContent;

    private View payDirectHeader;
    private ImageView payDirectSelectorImage;
    private View payDirectContent;

    private View voucherHeader;
    private View voucherContent;
    private ImageView voucherSelectorImage;
    private TextView errorText;
    private EditText voucherEditText;
    private Button redeemVoucherButton;

    private View suregiftsVoucherHeader;
    private View suregiftsVoucherContent;
    private ImageView suregiftsSelectorImage;
    private EditText suregiftsEditText;
    private TextView suregiftsResultText;
    private Button suregiftsRedeemButton;
    private Button suregiftsConfirmButton;
    private Button suregiftsCancelButton;
    private View suregiftsEntryPanel;
    private View suregiftsConfirmationPanel;

    private NestedScrollView scrollView;

    /**
     * Each header click that expands a section also collapses the other four, so after a click at
     * most one of these flags is true.
     */
    private boolean quicktellerOpen = false;
    private boolean cashDepositOpen = false;
    private boolean payDirectOpen = false;
    private boolean voucherOpen = false;
    private boolean suregiftsOpen = false;

    private RecyclerView bankRecycler;
    private BankAccountAdapter bankAccountsAdapter;

    private Home homeActivity;

    /**
     * Stays null until a bank-accounts response has been parsed, whether that response reports
     * success or not. fetchWallet requests bank accounts only while this is null, so retries and
     * later fetches don't repeat that request once a response has been parsed.
     */
    private BankAccountsResponse bankAccountsResponse;
    /**
     * The list the adapter is built over at bind time. Later data reaches the adapter through
     * setBankAccounts, not by changing this list.
     */
    private List<BankAccount> bankAccounts = new ArrayList<>();
    private LoadingStateView loadingStateView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.wallet, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The cast requires the host activity to be Home; any other host throws ClassCastException
        // here.
        homeActivity = (Home) getActivity();
        AppUtils.isTablet(homeActivity);
        nairaSymbol = getString(R.string.naira_symbol);

        upArrowDrawable = getResources().getDrawable(R.drawable.up_arrow);
        downArrowDrawable = getResources().getDrawable(R.drawable.down_arrow);

        // Must be created before the fetch below, because fetchWallet immediately calls
        // showLoading on it.
        loadingStateView = new LoadingStateView(view);

        bindViews(view);

        // Listeners are attached before any data arrives, so the sections can be opened while the
        // wallet is still loading.
        setClickListeners();

        // A walletResponse left from an earlier view of the same fragment instance skips the
        // network. In that case bank accounts are also not requested; the adapter is rebuilt over
        // the bankAccounts list.
        if (walletResponse == null) {
            fetchWallet();
        } else {
            showWalletData();
        }
    }

    private void bindViews(View view) {
        balanceText = (TextView) view.findViewById(R.id.wallet_balance_text);
        quicktellerEmailText = (TextView) view.findViewById(R.id.wallet_quickteller_email_address_text);
        errorText = (TextView) view.findViewById(R.id.wallet_secondary_header_error_text);

        // The header's back action pops the back stack rather than finishing the activity.
        new MainHeader(view).setTitleResource(R.string.wallet, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                homeActivity.popBackStack();
            }
        });

        quicktellerHeader = view.findViewById(R.id.wallet_quickteller_header);
        quicktellerContent = view.findViewById(R.id.wallet_quickteller_content);
        quicktellerSelectorImage = (ImageView) view.findViewById(R.id.wallet_quickteller_selector_image);
        payWithQuicktellerButton = (Button) view.findViewById(R.id.wallet_pay_with_quickteller_button);

        cashDepositHeader = view.findViewById(R.id.wallet_cash_deposit_header);
        cashDepositSelectorImage = (ImageView) view.findViewById(R.id.wallet_cash_deposit_selector_image);
        cashDepositContent = view.findViewById(R.id.wallet_cash_deposit_content);

        payDirectHeader = view.findViewById(R.id.wallet_pay_direct_header);
        payDirectSelectorImage = (ImageView) view.findViewById(R.id.wallet_pay_direct_selector_image);
        payDirectContent = view.findViewById(R.id.wallet_paydirect_content);

        voucherHeader = view.findViewById(R.id.galrovan_voucher_header);
        voucherContent = view.findViewById(R.id.galrovan_voucher_content);
        voucherSelectorImage = (ImageView) view.findViewById(R.id.galrovan_voucher_selector_image);
        voucherEditText = (EditText) view.findViewById(R.id.galrovan_voucher_edittext);
        redeemVoucherButton = (Button) view.findViewById(R.id.galrovan_redeem_voucher);

        suregiftsVoucherHeader = view.findViewById(R.id.suregits_voucher_header);
        suregiftsVoucherContent = view.findViewById(R.id.suregits_voucher_content);
        suregiftsSelectorImage = (ImageView) view.findViewById(R.id.suregits_voucher_selector_image);
        suregiftsEditText = (EditText) view.findViewById(R.id.suregits_voucher_edittext);
        suregiftsCancelButton = (Button) view.findViewById(R.id.suregits_redeem_voucher_cancel);
        suregiftsConfirmButton = (Button) view.findViewById(R.id.suregits_redeem_voucher_confirm);
        suregiftsRedeemButton = (Button) view.findViewById(R.id.suregits_redeem_voucher);
        suregiftsResultText = (TextView) view.findViewById(R.id.suregits_wallet_result_message);
        suregiftsEntryPanel = view.findViewById(R.id.suregits_voucher_entry_panel);
        suregiftsConfirmationPanel = view.findViewById(R.id.suregits_voucher_confirmation_panel);

        scrollView = (NestedScrollView) view.findViewById(R.id.wallet_scroll_view);

        bankRecycler = (RecyclerView) view.findViewById(R.id.bank_recycler);
        // Bound to the bankAccounts field, which stays empty until bankAccountsListener pushes
        // server data through setBankAccounts.
        bankAccountsAdapter = new BankAccountAdapter(homeActivity, bankAccounts);
        bankRecycler.setLayoutManager(new LinearLayoutManager(homeActivity));
        bankRecycler.setAdapter(bankAccountsAdapter);

        // Adds ripple touch feedback to the four action buttons only; the section headers get none
        // here.
        RippleHelper.applyRipple(payWithQuicktellerButton);
        RippleHelper.applyRipple(redeemVoucherButton);
        RippleHelper.applyRipple(suregiftsConfirmButton);
        RippleHelper.applyRipple(suregiftsRedeemButton);
    }

    private void scrollToBottom() {
        // The target y is the scroll view's own height, and NestedScrollView clamps it to its
        // scroll range. The call is used after a voucher section opens so the newly shown input
        // comes into view.
        scrollView.smoothScrollTo(0, scrollView.getHeight());
    }

    private void setClickListeners() {
        // Every header handler follows one pattern. If its section is open, it collapses only that
        // section. Otherwise it expands its section and collapses the other four. clearError runs
        // first so an inline error from an earlier voucher attempt does not stay on screen.
        quicktellerHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clearError();
                if (quicktellerOpen) {
                    collapseQuickteller();
                } else {
                    expandQuickteller();
                    collapseCashDeposit();
                    collapsePayDirect();
                    collapseVoucher();
                    collapseSuregifts();
                }
            }
        });

        cashDepositHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clearError();
                if (cashDepositOpen) {
                    collapseCashDeposit();
                } else {
                    expandCashDeposit();
                    collapseQuickteller();
                    collapsePayDirect();
                    collapseVoucher();
                    collapseSuregifts();
                }
            }
        });

        payDirectHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clearError();
                if (payDirectOpen) {
                    collapsePayDirect();
                } else {
                    expandPayDirect();
                    collapseQuickteller();
                    collapseCashDeposit();
                    collapseVoucher();
                    collapseSuregifts();
                }
            }
        });

        payWithQuicktellerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clearError();
                // Quickteller payment happens outside the app: this opens an external page through
                // AppUtils.openUrl and sends no request of its own.
                AppUtils.openUrl(homeActivity, "https://www.quickteller.com/galrovan");
            }
        });

        voucherHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clearError();
                if (voucherOpen) {
                    collapseVoucher();
                } else {
                    expandVoucher();
                    collapseQuickteller();
                    collapseCashDeposit();
                    collapsePayDirect();
                    collapseSuregifts();
                }
            }
        });

        redeemVoucherButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clearError();
                // Validation and the network call both happen in submitGalroVanVoucher; this
                // handler only resets the inline error first.
                submitGalroVanVoucher();
            }
        });

        suregiftsVoucherHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clearError();
                if (suregiftsOpen) {
                    collapseSuregifts();
                } else {
                    expandSuregifts();
                    collapseQuickteller();
                    collapseCashDeposit();
                    collapsePayDirect();
                    collapseVoucher();
                }
            }
        });

        // Cancel returns to the entry panel without a request. The verified amount stays in
        // voucherCodeResponse until the next verify replaces it.
        suregiftsCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clearError();
                hideSuregiftsConfirmation();
                showSuregiftsEntryPanel();
            }
        });

        suregiftsConfirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clearError();
                // The code is read from the edit text again at confirm time and sent together with
                // the amount stored from the verify response.
                confirmSuregiftsVoucher(suregiftsEditText.getText().toString().trim());
            }
        });

        suregiftsRedeemButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clearError();
                // This starts only the verify step. The actual transaction waits for the confirm
                // button, which belongs to the confirmation panel that the verify listener shows.
                submitSuregiftsVoucher();
            }
        });
    }

    /**
     * Collapse and expand methods only set the arrow, the content visibility and the flag. Calling
     * them on a section already in that state changes nothing, which is why handlers collapse all
     * other sections without checking them.
     */
    private void collapseQuickteller() {
        quicktellerSelectorImage.setImageDrawable(downArrowDrawable);
        quicktellerContent.setVisibility(View.GONE);
        quicktellerOpen = false;
    }

    private void expandQuickteller() {
        quicktellerSelectorImage.setImageDrawable(upArrowDrawable);
        quicktellerContent.setVisibility(View.VISIBLE);
        quicktellerOpen = true;
    }

    private void collapseCashDeposit() {
        cashDepositSelectorImage.setImageDrawable(downArrowDrawable);
        cashDepositContent.setVisibility(View.GONE);
        cashDepositOpen = false;
    }

    private void expandCashDeposit() {
        cashDepositSelectorImage.setImageDrawable(upArrowDrawable);
        cashDepositContent.setVisibility(View.VISIBLE);
        cashDepositOpen = true;
    }

    private void collapsePayDirect() {
        payDirectSelectorImage.setImageDrawable(downArrowDrawable);
        payDirectContent.setVisibility(View.GONE);
        payDirectOpen = false;
    }

    private void expandPayDirect() {
        payDirectSelectorImage.setImageDrawable(upArrowDrawable);
        payDirectContent.setVisibility(View.VISIBLE);
        payDirectOpen = true;
    }

    private void expandVoucher() {
        voucherSelectorImage.setImageDrawable(upArrowDrawable);
        voucherContent.setVisibility(View.VISIBLE);
        voucherOpen = true;

        // The scroll is posted 100 ms later so it runs after the newly visible content has gone
        // through layout. Scrolling at once would use the scroll view's measurements taken before
        // the section opened.
        voucherContent.postDelayed(new Runnable() {
            @Override
            public void run() {
                scrollToBottom();
            }
        }, 100);
    }

    private void collapseVoucher() {
        voucherSelectorImage.setImageDrawable(downArrowDrawable);
        voucherContent.setVisibility(View.GONE);
        voucherOpen = false;
    }

    /**
     * Mirrors expandVoucher, including the delayed scroll, for the Suregifts section.
     */
    private void expandSuregifts() {
        suregiftsSelectorImage.setImageDrawable(upArrowDrawable);
        suregiftsVoucherContent.setVisibility(View.VISIBLE);
        suregiftsOpen = true;

        suregiftsVoucherContent.postDelayed(new Runnable() {
            @Override
            public void run() {
                scrollToBottom();
            }
        }, 100);
    }

    private void collapseSuregifts() {
        suregiftsSelectorImage.setImageDrawable(downArrowDrawable);
        suregiftsVoucherContent.setVisibility(View.GONE);
        suregiftsOpen = false;
    }

    private void fetchWallet() {
        // Puts the loading state over the content. showWalletData hides it when data arrives; an
        // error replaces it through showRetryError.
        loadingStateView.showLoading();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("auth_token", AppUtils.getAuthToken());

        GalroVanHttpClient dhc = new GalroVanHttpClient();
        // A GET with the auth token as a parameter. The result is parsed into WalletResponse and
        // delivered to walletResponseListener.
        dhc.request(GalroVanHttpClient.RequestType.GET, "/user/wallet", params, TypeToken.get(WalletResponse.class), walletResponseListener);

        // Bank accounts are requested alongside the wallet, but only until a bank-accounts
        // response has been parsed.
        if (bankAccountsResponse == null) {
            fetchBankAccounts();
        }
    }

    private void fetchBankAccounts() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("auth_token", AppUtils.getAuthToken());

        GalroVanHttpClient dhc = new GalroVanHttpClient();
        // The response goes to bankAccountsListener. There is no loading indicator of its own; the
        // wallet request's loading state covers the screen.
        dhc.request(GalroVanHttpClient.RequestType.GET, "/bank_accounts", params, TypeToken.get(BankAccountsResponse.class), bankAccountsListener);
    }

    private void submitSuregiftsVoucher() {
        clearError();

        String suregiftsVoucher = suregiftsEditText.getText().toString().trim();
        // Validation returns an error message, and a blank result means the code is acceptable.
        // Only then is the verify request sent; otherwise the message is shown and no request is
        // made.
        String errorString = User.validateSureGiftsVoucherForm(suregiftsVoucher);

        AppUtils.hideKeyboard(homeActivity, voucherEditText);

        if (StringUtils.isBlank(errorString)) {
            verifySuregiftsVoucher(suregiftsVoucher);
        } else {
            MessageUtils.showMessage(homeActivity, errorString);
        }
    }

    /**
     * Validates the GalroVan voucher locally. A request is sent only when validation returns a
     * blank error.
     */
    private void submitGalroVanVoucher() {
        clearError();

        String voucherCode = voucherEditText.getText().toString().trim();
        String errorString = User.validateGalroVanVoucherForm(voucherCode);

        AppUtils.hideKeyboard(homeActivity, voucherEditText);

        if (StringUtils.isBlank(errorString)) {
            redeemGalroVanVoucher(voucherCode);
        } else {
            MessageUtils.showMessage(homeActivity, errorString);
        }
    }

    /**
     * Shows a full-screen loader that voucherRedeemListener hides first thing. The query list
     * stays empty; the code and token travel in the form body.
     */
    private void redeemGalroVanVoucher(String voucherCode) {
        homeActivity.showFullScreenLoader();
        clearError();

        ArrayList<BasicNameValuePair> queryParams = new ArrayList<BasicNameValuePair>();
        ArrayList<BasicNameValuePair> bodyParams = new ArrayList<BasicNameValuePair>();

        bodyParams.add(new BasicNameValuePair("voucher_code", voucherCode));
        bodyParams.add(new BasicNameValuePair("auth_token", AppUtils.getAuthToken()));

        GalroVanHttpClient dhc = new GalroVanHttpClient();
        dhc.postForm("/voucher_codes/redeem", queryParams, bodyParams, TypeToken.get(VoucherCodeResponse.class), voucherRedeemListener);
    }

    private void verifySuregiftsVoucher(String suregiftsVoucher) {
        // Same request shape as the GalroVan redeem but a different endpoint. Its listener stores
        // the response in the voucherCodeResponse field for the confirm step.
        homeActivity.showFullScreenLoader();
        clearError();

        ArrayList<BasicNameValuePair> queryParams = new ArrayList<BasicNameValuePair>();
        ArrayList<BasicNameValuePair> bodyParams = new ArrayList<BasicNameValuePair>();

        bodyParams.add(new BasicNameValuePair("voucher_code", suregiftsVoucher));
        bodyParams.add(new BasicNameValuePair("auth_token", AppUtils.getAuthToken()));

        GalroVanHttpClient dhc = new GalroVanHttpClient();
        dhc.postForm("/suregifts_transactions/verify", queryParams, bodyParams, TypeToken.get(VoucherCodeResponse.class), suregiftsVerifyListener);
    }

    /**
     * Precondition: voucherCodeResponse must hold a verify response, because its amount is sent
     * back unchanged. Form keys are bracketed under suregifts_transaction, unlike the flat keys
     * the verify and redeem requests use.
     */
    private void confirmSuregiftsVoucher(String suregiftsVoucher) {
        homeActivity.showFullScreenLoader();
        clearError();

        ArrayList<BasicNameValuePair> queryParams = new ArrayList<BasicNameValuePair>();
        ArrayList<BasicNameValuePair> bodyParams = new ArrayList<BasicNameValuePair>();

        bodyParams.add(new BasicNameValuePair("suregifts_transaction[voucher_code]", suregiftsVoucher));
        bodyParams.add(new BasicNameValuePair("auth_token", AppUtils.getAuthToken()));
        bodyParams.add(new BasicNameValuePair("suregifts_transaction[amount]", String.valueOf(voucherCodeResponse.getAmount())));

        GalroVanHttpClient dhc = new GalroVanHttpClient();
        dhc.postForm("/suregifts_transactions", queryParams, bodyParams, TypeToken.get(VoucherCodeResponse.class), suregiftsTransactionListener);
    }

    private void showVoucherResult(VoucherCodeResponse response) {
        // isShown is true only if the view and every ancestor are visible. So only the input of
        // the section currently open is cleared, with the GalroVan field checked first.
        if (voucherContent.isShown()) {
            voucherEditText.setText("");
        } else if (suregiftsVoucherContent.isShown()) {
            suregiftsEditText.setText("");
        }

        // The server's message field is shown to the user on success as well, not only for
        // failures.
        MessageUtils.showMessage(homeActivity, response.getErrorMessage());

        if (walletResponse != null) {
            walletResponse.setWalletBalance(response.getBalance());
            // Example: a response balance of 1500 becomes " <symbol>1500" substituted into the
            // your_wallet_balance string. Here the balance is used as returned, not passed through
            // AppUtils.formatPrice as in showWalletData.
            String newBalanceMessage = String.format(getString(R.string.your_wallet_balance), " " + nairaSymbol + walletResponse.getWalletBalance());
            balanceText.setText(newBalanceMessage);
        }
    }

    /**
     * Inline error text under the secondary header. It is used for redemption failures the server
     * reports, while transport errors go to showRetryError instead.
     */
    private void showError(String errorString) {
        errorText.setText(errorString);
        errorText.setVisibility(View.VISIBLE);
    }

    /**
     * Both hides the view and empties its text, so a later showError always starts from a clean
     * state.
     */
    private void clearError() {
        errorText.setVisibility(View.GONE);
        errorText.setText("");
    }

    /**
     * The entry and confirmation panels are toggled independently. Callers hide one and show the
     * other to switch between the two Suregifts steps.
     */
    private void showSuregiftsEntryPanel() {
        suregiftsEntryPanel.setVisibility(View.VISIBLE);
    }

    private void hideSuregiftsEntryPanel() {
        suregiftsEntryPanel.setVisibility(View.GONE);
    }

    /**
     * For example, amount "2500" gives "<your_galrovan_wallet> <symbol>2500".
     */
    private void showSuregiftsConfirmation(String amount) {
        String resultMessage = getString(R.string.your_galrovan_wallet) + " " + nairaSymbol + amount;
        suregiftsResultText.setText(resultMessage);
        suregiftsConfirmationPanel.setVisibility(View.VISIBLE);
    }

    private void hideSuregiftsConfirmation() {
        suregiftsConfirmationPanel.setVisibility(View.GONE);
    }

    /**
     * Returns before touching views when the fragment is no longer available, since the response
     * can arrive after the user has left the screen.
     */
    private ServerResponseListener walletResponseListener = new ServerResponseListener() {
        @Override
        public void handleResponse(LocalError error, Object dataObject) {
            if (AppUtils.isFragmentUnavailable(WalletFragment.this)) {
                return;
            }

            if (error != null) {
                // A transport error swaps the content for a retry prompt. A server-side failure
                // instead shows the server's message in the loading view, with no retry action.
                showRetryError(error.errorMessage);
            } else {
                walletResponse = (WalletResponse) dataObject;
                walletResponse.print();

                if (walletResponse.isSuccess()) {
                    showWalletData();
                } else {
                    loadingStateView.showMessage(walletResponse.getErrorMessage());
                }
            }
        }
    };

    private ServerResponseListener bankAccountsListener = new ServerResponseListener() {
        // Unlike the wallet listener, a failed response shows nothing. It is still stored, so
        // fetchWallet will not request bank accounts again.
        @Override
        public void handleResponse(LocalError error, Object dataObject) {
            if (AppUtils.isFragmentUnavailable(WalletFragment.this)) {
                return;
            }

            if (error != null) {
                showRetryError(error.errorMessage);
            } else {
                bankAccountsResponse = (BankAccountsResponse) dataObject;

                if (bankAccountsResponse.getSuccess()) {
                    // Only a successful response replaces the adapter's accounts; otherwise the
                    // list stays as it was.
                    bankAccountsAdapter.setBankAccounts(bankAccountsResponse.getBankAccounts());
                }
            }
        }
    };

    /**
     * Set only by the verify listener, so confirmSuregiftsVoucher reads the verified amount from
     * it. The redeem and transaction listeners keep their responses in local variables.
     */
    private VoucherCodeResponse voucherCodeResponse;
    private ServerResponseListener voucherRedeemListener = new ServerResponseListener() {
        @Override
        public void handleResponse(LocalError error, Object dataObject) {
            // The loader is hidden before the availability check, so it is cleared even when the
            // fragment has gone and the rest of the handler is skipped.
            homeActivity.hideFullScreenLoader();

            if (AppUtils.isFragmentUnavailable(WalletFragment.this)) {
                return;
            }

            if (error != null) {
                showRetryError(error.errorMessage);
            } else {
                VoucherCodeResponse voucherCodeResponse = (VoucherCodeResponse) dataObject;
                voucherCodeResponse.print();

                if (voucherCodeResponse.isSuccess()) {
                    showVoucherResult(voucherCodeResponse);
                } else {
                    // A rejected voucher is reported inline, keeping the typed code in the field
                    // so the user can correct it.
                    showError(voucherCodeResponse.getErrorMessage());
                }
            }
        }
    };

    private ServerResponseListener suregiftsVerifyListener = new ServerResponseListener() {
        @Override
        public void handleResponse(LocalError error, Object dataObject) {
            homeActivity.hideFullScreenLoader();

            if (AppUtils.isFragmentUnavailable(WalletFragment.this)) {
                return;
            }

            if (error != null) {
                showRetryError(error.errorMessage);
            } else {
                // Assigned to the field, not to a local, so confirmSuregiftsVoucher can later send
                // this response's amount.
                voucherCodeResponse = (VoucherCodeResponse) dataObject;
                voucherCodeResponse.print();

                // On success the entry panel is replaced by the confirmation panel showing the
                // verified amount. On failure the entry panel stays and the error appears inline.
                if (voucherCodeResponse.isSuccess()) {
                    hideSuregiftsEntryPanel();
                    showSuregiftsConfirmation(String.valueOf(voucherCodeResponse.getAmount()));
                } else {
                    showError(voucherCodeResponse.getErrorMessage());
                }
            }
        }
    };

    private ServerResponseListener suregiftsTransactionListener = new ServerResponseListener() {
        @Override
        public void handleResponse(LocalError error, Object dataObject) {
            homeActivity.hideFullScreenLoader();

            if (AppUtils.isFragmentUnavailable(WalletFragment.this)) {
                return;
            }

            if (error != null) {
                showRetryError(error.errorMessage);
            } else {
                VoucherCodeResponse voucherCodeResponse = (VoucherCodeResponse) dataObject;
                voucherCodeResponse.print();

                // On success the flow resets: the confirmation panel closes, the balance and input
                // update through showVoucherResult, and the entry panel reopens for another
                // voucher.
                if (voucherCodeResponse.isSuccess()) {
                    hideSuregiftsConfirmation();
                    showVoucherResult(voucherCodeResponse);
                    MessageUtils.showMessage(homeActivity, voucherCodeResponse.getErrorMessage());
                    showSuregiftsEntryPanel();
                } else {
                    showError(voucherCodeResponse.getErrorMessage());
                }
            }
        }
    };

    private void showWalletData() {
        DebugLog.log("11111111111 Wallet showData");
        // Clears both the inline loading view and the full-screen loader, since either may be
        // showing when data arrives.
        loadingStateView.hide();
        homeActivity.hideFullScreenLoader();

        if (walletResponse == null) {
            loadingStateView.showMessage("For Developer: Wallet Response is null in showData.");
        } else {
            // The displayed balance goes through AppUtils.formatPrice, and the account email is
            // shown in parentheses beside the Quickteller instructions.
            String price = AppUtils.formatPrice(homeActivity, walletResponse.getWalletBalance());
            String hugeMessage = String.format(getString(R.string.your_wallet_balance), " " + nairaSymbol + price);
            balanceText.setText(hugeMessage);
            quicktellerEmailText.setText("(" + walletResponse.getEmail() + ")");

            // The flags outlive the view, but freshly inflated views start in their layout's
            // default state. Replaying the flags makes the new views match the section that was
            // open before. The checks run in a fixed order, so the first true flag wins.
            if (quicktellerOpen) {
                expandQuickteller();
                collapseCashDeposit();
                collapsePayDirect();
                collapseVoucher();
                collapseSuregifts();
            } else if (cashDepositOpen) {
                expandCashDeposit();
                collapseQuickteller();
                collapsePayDirect();
                collapseVoucher();
                collapseSuregifts();
            } else if (payDirectOpen) {
                expandPayDirect();
                collapseQuickteller();
                collapseCashDeposit();
                collapseVoucher();
                collapseSuregifts();
            } else if (voucherOpen) {
                expandVoucher();
                collapseQuickteller();
                collapseCashDeposit();
                collapsePayDirect();
                collapseSuregifts();
            } else if (suregiftsOpen) {
                expandSuregifts();
                collapseQuickteller();
                collapseCashDeposit();
                collapsePayDirect();
                collapseVoucher();
            } else {
                collapseQuickteller();
                collapseCashDeposit();
                collapsePayDirect();
                collapseVoucher();
            }
        }
    }

    @Override
    public String getFragmentTag() {
        // Fixed tag under which the host identifies this fragment.
        return "walletFragment";
    }

    @Override
    public boolean handleBackPress() {
        // Returning false leaves the back press unhandled here, so the host's default back
        // handling applies.
        return false;
    }

    @Override
    public void onResume() {
        // homeActivity is set only in onViewCreated, hence the null check. While this screen is
        // showing, the cart is hidden and the cart buttons shown; onDestroyView shows the cart
        // again.
        super.onResume();
        if (homeActivity != null) {
            homeActivity.hideCart();
            homeActivity.showCartButtons();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (homeActivity != null) {
            homeActivity.showCart();
        }
    }

    private void showRetryError(String errorString) {
        // The retry always reruns fetchWallet, whichever request failed. That reloads the wallet
        // and requests bank accounts again only if no bank-accounts response has been parsed yet.
        loadingStateView.showErrorWithAction(errorString, getString(R.string.error_retry), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fetchWallet();
            }
        });
    }
}
