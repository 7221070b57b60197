/*
 * Lists the user's saved shipping addresses for the cart, lets one be checked, and posts the
 * chosen address id to the server. The first onResume loads the list; later resumes redraw it from
 * the cached response. showAddresses draws at most three blocks until the show-more link appends
 * the rest, and each block is built by an AddressBlockView that is given this fragment.
 * selectedPosition indexes both addressViews and the response's address list, and the save button
 * sends that address's id. The update listener returns to the cart, shows server errors on one
 * line, or offers the cart data through a retry. Choosing to enter a new address clears the
 * selection and asks the presenter to show the new-address screen.
 */
package com.galrovan.controllers.common.cart.address;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrovan.R;
import com.galrovan.controllers.common.baseControllers.BaseFragment;
import com.galrovan.controllers.common.baseControllers.Home;
import com.galrovan.ui.views.cart.AddressBlockView;
import com.galrovan.helpers.GalroVanHttpClient;
import com.galrovan.models.LocalError;
import com.galrovan.models.ServerResponseListener;
import com.galrovan.models.cart.CartResponse;
import com.galrovan.models.shippingAddress.Address;
import com.galrovan.models.shippingAddress.AddressErrors;
import com.galrovan.models.shippingAddress.ShippingAddressesResponse;
import com.galrovan.models.shippingAddress.UpdateShippingAddressResponse;
import com.galrovan.ui.header.LoadingStateView;
import com.galrovan.ui.header.MainHeader;
import com.galrovan.utils.AppUtils;
import com.galrovan.utils.DebugLog;
import com.galrovan.utils.MessageUtils;
import com.galrovan.data.AddressChangedEvent;
import com.galrovan.data.CartHolder;
import com.google.gson.reflect.TypeToken;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;

public class SelectShippingAddressFragment extends BaseFragment {

    /**
     * Host activity, cast in onViewCreated; used for loaders, messages, navigation and the
     * presenter.
     */
    private Home activity;

    private LoadingStateView loadingStateView;
    private TextView showMoreText;
    private TextView errorText;
    private Button saveButton;

    private LinearLayout addressListLayout;
    private View pickupLocationView;
    private View enterNewAddressRadio;

    /**
     * Rendered block views, in the same order as userAddresses starting at index 0, so one
     * position indexes both lists. Cleared whenever the list is rebuilt from the start.
     */
    private ArrayList<View> addressViews = new ArrayList<>();
    private ArrayList<Address> userAddresses;
    /**
     * Index of the checked address, or -1 for none; the save button refuses to send when it is -1.
     */
    private int selectedPosition = -1;
    /**
     * Pickup choice index; in this class it is only ever reset to -1, together with hiding
     * pickupLocationView.
     */
    private int selectedPickupPosition = -1;

    /**
     * Id last sent to the update endpoint, kept so the retry action can resend the same id.
     */
    private String selectedAddressId;

    /**
     * Cached list response. It stays null until the first reply is parsed, and onResume uses that
     * to decide between loading from the network and redrawing.
     */
    private ShippingAddressesResponse shippingAddressesResponse;
    private UpdateShippingAddressResponse updateAddressResponse;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.select_shipping_address, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        activity = (Home) getActivity();

        loadingStateView = new LoadingStateView(view);

        bindViews(view);
        setClickListeners();
        showAddressList();
        // Starts collapsed. The link's label is the state of the toggle, because its click
        // listener compares the label text to decide which way to go.
        setShowMoreLabel(getString(R.string.show_more));
    }

    @Override
    public void onResume() {
        super.onResume();
        // The first resume loads from the server. Later resumes rebuild the list from the cached
        // response without a new request, its blocks unchecked, so the choice is dropped as well.
        if (shippingAddressesResponse == null)
        {
            loadShippingAddresses();
        }
        else
        {
            clearSelectedAddress();
            handleShippingAddressData();
        }
        // hideCart and collapseSearchIcon run on every resume, after the load or the redraw has
        // started.
        if (activity != null) {
            activity.hideCart();
            activity.collapseSearchIcon();
        }
    }

    private void setShowMoreLabel(String label)
    {
        // The underline spans the whole label, from 0 to label.length(), with no flags.
        SpannableString content = new SpannableString(label);
        content.setSpan(new UnderlineSpan(), 0, label.length(), 0);
        showMoreText.setText(content);
    }

    private void bindViews(View view)
    {
        showMoreText = (TextView) view.findViewById(R.id.show_more_text);
        errorText = (TextView) view.findViewById(R.id.select_shipping_address_error_text);

        addressListLayout = (LinearLayout) view.findViewById(R.id.select_shipping_Address_layout_for_listing_addresses);
        pickupLocationView = view.findViewById(R.id.select_shipping_address_selected_pickup_location_view);
        enterNewAddressRadio = view.findViewById(R.id.select_shipping_address_enter_new_address_radio_button);
        saveButton = (Button) view.findViewById(R.id.select_shipping_address_save_address_button);

        MainHeader mainHeader = new MainHeader(view);
        mainHeader.setTitleResource(R.string.select_address, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.popBackStack();
            }
        });
    }

    private void setClickListeners() {

        showMoreText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If the label reads show_more, blocks from index 3 to the end are appended
                // without clearing (reset false); otherwise the list is cut back to the first
                // three. For example, with 5 addresses, blocks 3 and 4 are added and addressViews
                // grows to 5.
                if (showMoreText.getText().toString().equals(getString(R.string.show_more))) {
                    //show more
                    setShowMoreLabel(getString(R.string.show_less));
                    addAddressBlocks(userAddresses, 3, userAddresses.size(), false);
                } else {
                    setShowMoreLabel(getString(R.string.show_more));
                    resetAddressList();
                }
            }
        });

        enterNewAddressRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Entering a new address drops any checked address and any pickup, hides the old
                // error, asks the presenter to open the new-address screen, and hides the save
                // button.
                clearSelectedAddress();
                clearPickupLocation();
                clearSelectedAddress();
                hideError();
                activity.getPresenter().showNewAddress();
                saveButton.setVisibility(View.GONE);
            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideError();

                // selectedPosition is used against the response's address list, which is in the
                // same order as the drawn blocks.
                if (selectedPosition == -1) //no selection
                {
                    MessageUtils.showMessage(activity, getString(R.string.blank_shipping_address));
                }
                else
                {
                    updateShippingAddress(shippingAddressesResponse.getUserAddresses().get(selectedPosition).getId());
                }
            }
        });
    }

    /**
     * Restores the checked block's unchecked look: white background, default typeface, subtitle
     * color and unchecked radio. The bounds check skips the view change when the index is past the
     * current blocks, for example after collapsing from 5 blocks to 3 while the fifth was checked.
     * The position is reset to -1 either way.
     */
    private void clearSelectedAddress() {
        if (selectedPosition != -1 && selectedPosition < addressViews.size()) {
            addressViews.get(selectedPosition).setBackgroundResource(R.drawable.white_button);

            TextView addressTextView = (TextView) addressViews.get(selectedPosition).findViewById(R.id.user_address_block_text_view);
            addressTextView.setTypeface(Typeface.DEFAULT);
            addressTextView.setTextColor(getResources().getColor(R.color.text_subtitle_color));

            addressTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.radio_unchecked, 0);
        }
        selectedPosition = -1;
    }

    private void clearPickupLocation()
    {
        selectedPickupPosition = -1;
        pickupLocationView.setVisibility(View.GONE);
    }

    private void showAddressList()
    {
        addressListLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the loading state and sends a GET with the auth token; loadListener handles the reply.
     */
    private void loadShippingAddresses()
    {
        loadingStateView.showLoading();

        HashMap<String, String> params = new HashMap<>();
        params.put("auth_token", AppUtils.getAuthToken());

        GalroVanHttpClient httpClient = new GalroVanHttpClient();
        httpClient.request(GalroVanHttpClient.RequestType.GET,
                "/shipping_addresses/list_for_cart",
                params,
                TypeToken.get(ShippingAddressesResponse.class),
                loadListener);
    }

    private ServerResponseListener loadListener = new ServerResponseListener() {
        @Override
        public void handleResponse(LocalError error, Object data) {
            // Returns before touching views when AppUtils.isFragmentUnavailable reports the
            // fragment as unusable.
            if (AppUtils.isFragmentUnavailable(SelectShippingAddressFragment.this)) {
                return;
            }

            if (error != null) {
                // On a transport error, the retry button re-runs loadShippingAddresses through the
                // getShippingAddress action key.
                showRetryError(error.errorMessage, "getShippingAddress");
            } else {
                // The response is cached even when isSuccess is false, so later resumes redraw
                // from it instead of loading again.
                shippingAddressesResponse = (ShippingAddressesResponse) data;
                shippingAddressesResponse.print();
                if (shippingAddressesResponse.isSuccess()) {
                    handleShippingAddressData();
                } else {
                    // An unsuccessful list response is turned into a CartResponse from its own
                    // cart data, and the retry button hands that data to the cart screen.
                    CartResponse cartResponse = new CartResponse(true,
                            shippingAddressesResponse.getCart(),
                            shippingAddressesResponse.getBestSellerDeals(),
                            shippingAddressesResponse.getRemovedDealsList());
                    showCartErrorRetry(cartResponse);
                }
            }
        }
    };

    /**
     * Hides both the inline and the full-screen loaders, then draws the cached response. Called
     * from loadListener and from onResume.
     */
    private void handleShippingAddressData()
    {
        DebugLog.log("11111111111 handleShippingAddressData");
        loadingStateView.hide();
        activity.hideFullScreenLoader();

        if (shippingAddressesResponse == null) {
            loadingStateView.showMessage("For Developer: Shipping Address Response is null in handleShippingAddressData.");
        }
        else
        {
            userAddresses = shippingAddressesResponse.getUserAddresses();
            showAddresses(userAddresses);
        }
    }

    private void showAddresses(ArrayList<Address> userAddresses) {
        // An empty list hides both the list and the link. With more than three addresses, the
        // first three are drawn and the link is shown; otherwise all are drawn. For example, 2
        // addresses give blocks 0 and 1 and no link.
        if (userAddresses.size() == 0) {
            addressListLayout.setVisibility(View.GONE);
            showMoreText.setVisibility(View.GONE);
        } else {
            addressListLayout.setVisibility(View.VISIBLE);
            addressViews.clear();

            if (userAddresses.size() > 3) {
                showMoreText.setVisibility(View.VISIBLE);

                addAddressBlocks(userAddresses, 0, 3, true);
            } else {
                showMoreText.setVisibility(View.GONE);
                addAddressBlocks(userAddresses, 0, userAddresses.size(), true);
            }
        }
    }

    /**
     * Builds one block for each index from startingIndex (inclusive) to endingIndex (exclusive)
     * and appends its view to addressViews; reset first removes all child views. endingIndex must
     * not exceed the list size, or get throws.
     */
    public void addAddressBlocks(ArrayList<Address> userAddressesToShow, int startingIndex, int endingIndex, boolean reset) {
        if (reset) {
            addressListLayout.removeAllViews();
        }

        //adding new address blocks
        for (int i = startingIndex; i < endingIndex; i++) {
            Address address = userAddressesToShow.get(i);
            AddressBlockView blockAdapter = new AddressBlockView(activity,this,addressListLayout);
            DebugLog.log("inside for address is  "+address.getAddressString());
            View block = blockAdapter.bind(address, i);
            addressViews.add(block);
        }
    }

    /**
     * Collapses the list to the first three blocks. In this class it is reached only from the
     * show-less label, which appears only when there are more than three addresses, so index 3 is
     * in range.
     */
    public void resetAddressList() {
        addressViews.clear();
        addressListLayout.removeAllViews();
        int startingIndex = 0;
        int endingIndex = 3;

        addAddressBlocks(userAddresses, startingIndex, endingIndex, true);
    }

    /**
     * A repeat pick of the checked position is ignored. Otherwise the old block is unchecked, the
     * new one gets the title color and a checked radio, the position is recorded, and any pickup
     * choice is dropped.
     */
    public void selectAddress(int position) {
        if (selectedPosition == position) {
            return;
        }

        DebugLog.log("1111111 selected User Address position = " + selectedPosition);
        DebugLog.log("1111111 position = " + position);
        clearSelectedAddress();

        //select new address
        TextView addressTextView = (TextView) addressViews.get(position).findViewById(R.id.user_address_block_text_view);
        addressTextView.setTextColor(getResources().getColor(R.color.text_title_color));
        addressTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.radio_checked, 0);
        selectedPosition = position;
        clearPickupLocation();
    }

    /**
     * Shows an error view whose action returns to the cart and posts the given cart data.
     */
    private void showCartErrorRetry(final CartResponse cartResponse) {
        loadingStateView.showErrorWithAction(getString(R.string.cart_generic_error),
                getString(R.string.fix_issue),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showCartResponse(cartResponse);
                    }
                });
    }

    private void navigateBackToCart() {
        activity.popBackStackIfExists("cartFragment");
        EventBus.getDefault().post(new AddressChangedEvent());
    }

    private void showCartResponse(CartResponse cartResponse) {
        activity.popBackStackIfExists("cartFragment");
        EventBus.getDefault().post(new CartHolder(cartResponse));
    }

    /**
     * Remembers the id for retry, shows the full-screen loader and POSTs the id with the auth
     * token; updateListener handles the reply.
     */
    private void updateShippingAddress(String shippingId)
    {
        selectedAddressId = shippingId;
        activity.showFullScreenLoader();

        HashMap<String, String> params = new HashMap<>();
        params.put("auth_token", AppUtils.getAuthToken());
        params.put("shipping_address_id", shippingId);

        GalroVanHttpClient httpClient = new GalroVanHttpClient();
        httpClient.request(GalroVanHttpClient.RequestType.POST,
                "/shipping_addresses/update_for_cart",
                params,
                TypeToken.get(UpdateShippingAddressResponse.class),
                updateListener);
    }

    private ServerResponseListener updateListener = new ServerResponseListener()
    {
        @Override
        public void handleResponse(LocalError error, Object data)
        {
            if (AppUtils.isFragmentUnavailable(SelectShippingAddressFragment.this))
                return;

            // The loader is hidden on every path past the early return.
            activity.hideFullScreenLoader();

            if (error != null)
            {
                showRetryError(error.errorMessage, "updateShippingAddress");
            }
            else
            {
                updateAddressResponse = (UpdateShippingAddressResponse) data;
                if (updateAddressResponse.isSuccess())
                {
                    MessageUtils.showMessage(activity, getString(R.string.address_updated_successfully));
                    navigateBackToCart();
                }
                else
                {
                    // Address errors are shown on the error line. With none present, the failure
                    // is treated as a cart problem and the cart data in the response is offered
                    // through the retry button.
                    AddressErrors addressErrors = updateAddressResponse.getErrors();
                    if(addressErrors.areErrorsPresent())
                    {
                        showAddressErrors(addressErrors);
                    }
                    else
                    {
                        CartResponse cartResponse = new CartResponse(true,
                                updateAddressResponse.getCart(),
                                updateAddressResponse.getBestSellerDeals(),
                                updateAddressResponse.getRemovedDealsList());
                        showCartErrorRetry(cartResponse);
                    }
                }
            }
        }
    };

    /**
     * There are no per-field views here, so errors go to the one error line. The global string
     * comes first, then the combined inline errors; when both are empty, the line is hidden.
     */
    private void showAddressErrors(AddressErrors addressErrors)
    {
        String globalErrorString = addressErrors.getGlobalErrorString();
        if (!globalErrorString.equals(""))
        {
            showGlobalError(globalErrorString);
        }
        else if (!addressErrors.getCombinedInLineErrors().equals(""))
        {
            showGlobalError(addressErrors.getCombinedInLineErrors());
        }
        else
        {
            hideError();
        }
    }

    private void showGlobalError(String error)
    {
        errorText.setVisibility(View.VISIBLE);
        errorText.setText(error.trim());
    }

    private void hideError()
    {
        errorText.setVisibility(View.GONE);
    }

    /**
     * The action key picks which request the retry repeats: getShippingAddress reloads the list,
     * and updateShippingAddress resends selectedAddressId. Any other key makes the button do
     * nothing.
     */
    private void showRetryError(String message, final String action)
    {
        loadingStateView.showErrorWithAction(message,
                getString(R.string.error_retry),
                new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (action.equals("getShippingAddress"))
                {
                    loadShippingAddresses();
                }
                else if (action.equals("updateShippingAddress"))
                {
                    updateShippingAddress(selectedAddressId);
                }
            }
        });
    }

    /**
     * Shows the save button again after the new-address radio has hidden it.
     */
    public void showSaveButton()
    {
        saveButton.setVisibility(View.VISIBLE);
    }


    /**
     * Returning false leaves back-press handling to the caller.
     */
    @Override
    public boolean handleBackPress() {
        return false;
    }

    public static final String FRAGMENT_TAG = "selectShippingAddressFragment";

    @Override
    public String getFragmentTag() {
        return FRAGMENT_TAG;
    }
}
