/*
 * Collects a new shipping address on a form and posts it to the server. The form has name, address
 * line and landmark fields, plus a state and an area picked from dropdowns. States come from
 * State.getAll() when the view is created. Picking a different state loads that state's areas and
 * clears the area choice, so an area can only be chosen after a state. Name and address line are
 * checked when they lose focus, and all four checks run on save; only when every check passes does
 * submitNewAddress send the form. The response listener then returns to the cart and posts an
 * AddressChangedEvent, shows the server's field and global errors, or offers a retry that hands
 * the cart data from the response back to the cart screen.
 */
package com.galrovan.controllers.common.cart.address;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListPopupWindow;
import android.widget.TextView;

import com.galrovan.R;
import com.galrovan.animation.RippleHelper;
import com.galrovan.controllers.common.baseControllers.BaseFragment;
import com.galrovan.controllers.common.baseControllers.Home;
import com.galrovan.helpers.GalroVanHttpClient;
import com.galrovan.models.LocalError;
import com.galrovan.models.ServerResponseListener;
import com.galrovan.models.cart.CartResponse;
import com.galrovan.models.locality.Area;
import com.galrovan.models.locality.State;
import com.galrovan.models.shippingAddress.AddressErrors;
import com.galrovan.models.shippingAddress.EnterNewAddressResponse;
import com.galrovan.ui.header.LoadingStateView;
import com.galrovan.ui.header.MainHeader;
import com.galrovan.ui.locality.AreaDropdown;
import com.galrovan.ui.locality.StateDropdown;
import com.galrovan.utils.AppUtils;
import com.galrovan.utils.MessageUtils;
import com.galrovan.utils.StringUtils;
import com.galrovan.data.AddressChangedEvent;
import com.galrovan.data.CartHolder;
import com.google.gson.reflect.TypeToken;

import cz.msebera.android.httpclient.message.BasicNameValuePair;
import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class EnterNewAddressFragment extends BaseFragment
{
	/**
	 * Host activity, cast in onViewCreated; used for the loader, the keyboard, messages and
	 * back-stack navigation.
	 */
	private Home activity;


	private LoadingStateView loadingStateView;
	private TextView errorText;

	private EditText nameEdit;
	private EditText addressLineEdit;
	private EditText landmarkEdit;
	private TextView stateSpinner, areaSpinner;

	/**
	 * States shown in the state dropdown; selectedStateIndex indexes into this list, and -1 means
	 * no state is picked yet.
	 */
	private ArrayList<State> states = new ArrayList<>();
	private int selectedStateIndex = -1;
	/**
	 * Areas of the currently selected state. The list is replaced whenever a different state is
	 * picked, and selectedAreaIndex goes back to -1 at the same time.
	 */
	private ArrayList<Area> areas = new ArrayList<>();
	private int selectedAreaIndex = -1;


	private TextView nameError;
	private TextView addressLineError;
	private TextView landmarkError;
	private TextView stateError, areaError;
	private Button saveButton;

	/**
	 * Last parsed create response, kept in a field so the retry action in showCartErrorRetry can
	 * read its cart data after the listener has returned.
	 */
	EnterNewAddressResponse enterNewAddressResponse;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.enter_new_address, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		// The cast requires the host to be Home, because the fragment calls Home methods such as
		// showFullScreenLoader and popBackStack.
		activity = (Home) getActivity();
		// Loaded before the click listeners are set, so the state dropdown already has its list on
		// the first tap.
		states = State.getAll();

		loadingStateView = new LoadingStateView(view);


		bindViews(view);
		setClickListeners();

	}

	private void bindViews(View view) {
		errorText = (TextView) view.findViewById(R.id.enter_new_address_error_text);

		nameEdit = (EditText) view.findViewById(R.id.enter_new_address_name_edit_text);
    	addressLineEdit = (EditText) view.findViewById(R.id.enter_new_address_address_line_edit_text);
    	landmarkEdit = (EditText) view.findViewById(R.id.enter_new_address_landmark_edit_text);

		stateSpinner = (TextView) view.findViewById(R.id.enter_new_address_state_spinner);
		areaSpinner = (TextView) view.findViewById(R.id.enter_new_address_area_spinner);

		nameError = (TextView) view.findViewById(R.id.enter_new_address_name_error);
		addressLineError = (TextView) view.findViewById(R.id.enter_new_address_address_line_error);
		landmarkError = (TextView) view.findViewById(R.id.enter_new_address_landmark_error);
		stateError = (TextView) view.findViewById(R.id.enter_new_address_state_error);
		areaError = (TextView) view.findViewById(R.id.enter_new_address_area_error);
		saveButton = (Button) view.findViewById(R.id.enter_new_address_save_address_button);

		RippleHelper.applyRipple(saveButton);
		RippleHelper.applyRipple(stateSpinner);
		RippleHelper.applyRipple(areaSpinner);

		//on starting fragment open keyboard
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				// Posted with a 300 ms delay, so this runs after bindViews and onViewCreated have
				// returned.
				nameEdit.requestFocus();
				AppUtils.showKeyboard(activity,nameEdit);
			}
		}, 300);

		new MainHeader(view).setTitleResource(R.string.add_new_address_title, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyboard is hidden before popping, because the name field may still hold
                // focus from the delayed request above.
                AppUtils.hideKeyboard(activity,nameEdit);
				activity.popBackStack();
            }
        });

		//validation on focus listeners
		nameEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Validates only when focus leaves the field, so an empty field shows no error
				// while the user is still entering it.
				if (!hasFocus)
				{
					validateName();
				}
			}
		});
		addressLineEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus)
				{
					validateAddressLine();
				}
			}
		});
	}

	private void setClickListeners() {
		stateSpinner.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The keyboard is closed before the popup opens. On tablets the popup waits 250
				// ms; elsewhere it is posted with zero delay.
				AppUtils.hideKeyboard(activity,landmarkEdit);

				int delay = AppUtils.isTablet(activity) ? 250 : 0;
				landmarkEdit.postDelayed(new Runnable() {
					@Override
					public void run()
					{
						StateDropdown stateDropdown = new StateDropdown(activity, stateSpinner, 18);
						ListPopupWindow listPopupWindow = stateDropdown.show(
								states,
								-1,
								new StateDropdown.OnStateSelectedListener()
								{
									@Override
									public void onSelected(int position)
                                    {
										// Picking the same state again keeps the current area.
										// Only a change loads the new state's areas and resets the
										// area choice and its label, so an area from another state
										// cannot stay selected.
										if (selectedStateIndex != position)
										{
											selectedStateIndex = position;
											validateState();

											areas = states.get(position).getAreas();
											selectedAreaIndex = -1;
											areaSpinner.setText(getString(R.string.select_area));

										}
									}
								});

						listPopupWindow.show();
						// Scrolls the list to the current state. This is called after show()
						// because the popup's list exists only once it is shown, and it is skipped
						// while nothing is chosen (-1).
						if (selectedStateIndex != -1)
						{
							listPopupWindow.setSelection(selectedStateIndex);
						}
					}
				}, delay);
			}
		});

		areaSpinner.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppUtils.hideKeyboard(activity, landmarkEdit);

				int delay = AppUtils.isTablet(activity) ? 250 : 0;
				landmarkEdit.postDelayed(new Runnable() {
					@Override
					public void run()
					{
						// An area list exists only once a state has been picked, so until then the
						// dropdown is refused with a message.
						if (selectedStateIndex == -1)
						{
							MessageUtils.showMessage(activity, getString(R.string.first_select_state));
						} else
						{
							AreaDropdown areaDropdown = new AreaDropdown(activity, areaSpinner, 18);
							ListPopupWindow listPopupWindow = areaDropdown.show(
									areas,
									new AreaDropdown.OnAreaSelectedListener()
									{
										@Override
										public void onSelected(int position)
                                        {
											// Unlike the state picker, there is no check for the
											// same position here; picking the same area again just
											// validates it again.
											selectedAreaIndex = position;
											validateArea();
										}
									});
							listPopupWindow.show();
							if (selectedAreaIndex != -1)
							{
								listPopupWindow.setSelection(selectedAreaIndex);
							}
						}
					 }
				}, delay);
			}
		});

		saveButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
                AppUtils.hideKeyboard(activity, landmarkEdit);

				// validateAll updates every field's error view. The form is submitted only when
				// all of them pass; otherwise a single message asks the user to fix the errors.
				if (validateAll())
				{
					submitNewAddress();
				}
				else
				{
					MessageUtils.showMessage(activity, getString(R.string.first_fix_errors));
				}
			}
		});
	}

	/**
	 * Requires validateAll to have passed, so selectedStateIndex and selectedAreaIndex point into
	 * states and areas; the get calls below rely on that. The old global error is cleared, and the
	 * loader shown here is hidden by responseListener.
	 */
	public void submitNewAddress() {
		errorText.setVisibility(View.GONE);
		activity.showFullScreenLoader();

		ArrayList<BasicNameValuePair> getParams = new ArrayList<>();
		// The auth token is sent as a query parameter, and the address values are sent as form
		// fields.
		getParams.add(new BasicNameValuePair("auth_token", AppUtils.getAuthToken()));

		ArrayList<BasicNameValuePair> postParams = new ArrayList<>();
		// Text fields are sent trimmed. State and area are sent by name, not by index; for
		// example, with selectedStateIndex 2, the name of states.get(2) becomes
		// shipping_address[state].
		postParams.add(new BasicNameValuePair("shipping_address[name]", StringUtils.getTrimmedText(nameEdit)));
		postParams.add(new BasicNameValuePair("shipping_address[address_line]", StringUtils.getTrimmedText(addressLineEdit)));
		postParams.add(new BasicNameValuePair("shipping_address[landmark]", StringUtils.getTrimmedText(landmarkEdit)));
		postParams.add(new BasicNameValuePair("shipping_address[state]", states.get(selectedStateIndex).getName()));
		postParams.add(new BasicNameValuePair("shipping_address[area]", areas.get(selectedAreaIndex).getName()));

		GalroVanHttpClient httpClient = new GalroVanHttpClient();
		httpClient.postForm(
				"/shipping_addresses/create_for_cart",
				getParams,
				postParams,
				TypeToken.get(EnterNewAddressResponse.class),
				responseListener);
	}

	/**
	 * Handles the create reply. It returns at once, before touching the activity or views, when
	 * AppUtils.isFragmentUnavailable reports the fragment as unusable.
	 */
	private ServerResponseListener responseListener = new ServerResponseListener()
	{
		@Override
		public void handleResponse(LocalError error, Object data)
		{
			if (AppUtils.isFragmentUnavailable(EnterNewAddressFragment.this))
				return;

			// The loader is hidden on every path past the early return: transport error, success
			// and server rejection.
			activity.hideFullScreenLoader();

			if (error != null)
			{
				// A LocalError means there is no parsed response; its message goes to the global
				// error line, and the form keeps what was entered.
				showGlobalError(error.errorMessage);
			}
			else
			{
				enterNewAddressResponse = (EnterNewAddressResponse) data;
				if (enterNewAddressResponse.isSuccess())
				{
					MessageUtils.showMessage(activity, getString(R.string.new_address_saved));
					navigateBackToCart();
				}
				else
				{
					AddressErrors addressErrors = enterNewAddressResponse.getErrors();
					// A failed response that carries no address errors is treated as a cart
					// problem, and the user is offered a way back to the cart with the response's
					// cart data.
					if(addressErrors.areErrorsPresent())
					{
						showAddressErrors(addressErrors);
					}
					else
					{
						showCartErrorRetry();
					}
				}
			}
		}
	};

	/**
	 * Copies the server's errors onto the form. A non-empty global string goes to errorText;
	 * otherwise errorText is hidden. Each field shows the first message of its list or hides its
	 * error view, which also clears local errors left from earlier. For example, if getName()
	 * holds two messages, only the first is shown.
	 */
	private void showAddressErrors(AddressErrors addressErrors) {
		String globalErrorString = addressErrors.getGlobalErrorString();
		if (!globalErrorString.equals("")) {
			showGlobalError(globalErrorString);
		} else {
			hideError();
		}

		if (addressErrors.getName().size() != 0)
		{
			nameError.setVisibility(View.VISIBLE);
			nameError.setText(addressErrors.getName().get(0));
		}
		else
		{
			nameError.setVisibility(View.GONE);
		}
		if (addressErrors.getAddressLine().size() != 0)
		{
			addressLineError.setVisibility(View.VISIBLE);
			addressLineError.setText(addressErrors.getAddressLine().get(0));
		}
		else
		{
			addressLineError.setVisibility(View.GONE);
		}
		if (addressErrors.getLandmark().size() != 0)
		{
			landmarkError.setVisibility(View.VISIBLE);
			landmarkError.setText(addressErrors.getLandmark().get(0));
		}
		else
		{
			landmarkError.setVisibility(View.GONE);
		}
		if (addressErrors.getState().size() != 0)
		{
			stateError.setVisibility(View.VISIBLE);
			stateError.setText(addressErrors.getState().get(0));
		}
		else
		{
			stateError.setVisibility(View.GONE);
		}
		if (addressErrors.getArea().size() != 0)
		{
			areaError.setVisibility(View.VISIBLE);
			areaError.setText(addressErrors.getArea().get(0));
		}
		else
		{
			areaError.setVisibility(View.GONE);
		}

	}

	/**
	 * Makes the error line visible again in case hideError hid it, and trims the message before
	 * showing it.
	 */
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
	 * Replaces the content with an error and an action button. The action builds a CartResponse
	 * from enterNewAddressResponse, which the listener sets before this method is called.
	 */
	private void showCartErrorRetry()
	{
		loadingStateView.showErrorWithAction(getString(R.string.cart_generic_error),
				getString(R.string.fix_issue), new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				CartResponse cartResponse = new CartResponse(true,
						enterNewAddressResponse.getCart(),
						enterNewAddressResponse.getBestSellerDeals(),
						enterNewAddressResponse.getRemovedDealsList());
				showCartResponse(cartResponse);
			}
		});
	}

	/**
	 * Pops back to the cart entry, then posts an AddressChangedEvent on the default EventBus for
	 * subscribers.
	 */
	private void navigateBackToCart()
	{
		activity.popBackStackIfExists("cartFragment");
		EventBus.getDefault().post(new AddressChangedEvent());
	}

	/**
	 * Same navigation as navigateBackToCart, but posts a CartHolder with the given cart data
	 * instead of an address event.
	 */
	private void showCartResponse(CartResponse cartResponse)
	{
		activity.popBackStackIfExists("cartFragment");
		EventBus.getDefault().post(new CartHolder(cartResponse));
	}

	/**
	 * A blank name, as judged by StringUtils.isBlank, shows the error and returns false; otherwise
	 * the error is hidden. Called by the focus listener and by validateAll.
	 */
	private boolean validateName()
	{
		String name = nameEdit.getText().toString();
		if (StringUtils.isBlank(name))
		{
			nameError.setVisibility(View.VISIBLE);
			nameError.setText(getString(R.string.blank_name));
			return false;
		}
		else
		{
			nameError.setVisibility(View.GONE);
			return true;
		}
	}

	private boolean validateAddressLine()
	{
		String addressLine = addressLineEdit.getText().toString();
		if (StringUtils.isBlank(addressLine))
		{
			addressLineError.setVisibility(View.VISIBLE);
			addressLineError.setText(getString(R.string.blank_address));
			return false;
		}
		else
		{
			addressLineError.setVisibility(View.GONE);
			return true;
		}
	}

	/**
	 * Fails when no state is picked (-1), when the index is past the end of states, or when the
	 * chosen state's name is empty. For example, with three states and index 3, the size check
	 * fails before get is called.
	 */
	private boolean validateState()
	{
		if (selectedStateIndex == -1 || selectedStateIndex >= states.size() || states.get(selectedStateIndex).getName().equals(""))
		{
			stateError.setVisibility(View.VISIBLE);
			stateError.setText(getString(R.string.state_not_selected));
			return false;
		}
		else
		{
			stateError.setVisibility(View.GONE);
			return true;
		}
	}

	/**
	 * Same checks as validateState, applied to areas and selectedAreaIndex.
	 */
	private boolean validateArea()
	{
		if (selectedAreaIndex == -1 || selectedAreaIndex >= areas.size() || areas.get(selectedAreaIndex).getName().equals(""))
		{
			areaError.setVisibility(View.VISIBLE);
			areaError.setText(getString(R.string.area_not_selected));
			return false;
		}
		else
		{
			areaError.setVisibility(View.GONE);
			return true;
		}
	}

	/**
	 * All four validators are called before their results are combined, with no short-circuit, so
	 * one save tap updates every field's error view.
	 */
	private boolean validateAll()
	{
		boolean name = validateName();
		boolean addressLine = validateAddressLine();
		boolean state = validateState();
		boolean area = validateArea();

		if (name && addressLine && state && area)
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// On leaving, this hides the keyboard and asks the presenter to refresh shipping
		// addresses; both are skipped if activity was never set.
		if (activity != null) {
			AppUtils.hideKeyboard(activity,nameEdit);
			activity.getPresenter().refreshShippingAddress();
		}
	}

	/**
	 * Returning false leaves back-press handling to the caller.
	 */
	@Override
	public boolean handleBackPress() {
		return false;
	}

	public static final String FRAGMENT_TAG = "enterNewAddressFragment";

	@Override
	public String getFragmentTag() {
		return FRAGMENT_TAG;
	}
}
