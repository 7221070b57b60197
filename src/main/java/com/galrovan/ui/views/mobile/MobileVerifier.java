/*
 * Drives a dialog that collects a mobile number. It binds the dialog's views, prefills the stored
 * number, focuses the field after a delay and validates it whenever it loses focus or Send is
 * pressed. A valid number is posted to /user/update_mobile. On success the trimmed number is saved
 * to prefs, the dialog is dismissed and, when notifyPresenter is set, the presenter's phone
 * verification is shown. The dialog has two error lines, one for the field and one global, and
 * showing either one hides the other.
 */
package com.galrovan.ui.views.mobile;

import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.galrovan.R;
import com.galrovan.animation.RippleHelper;
import com.galrovan.controllers.common.baseControllers.Home;
import com.galrovan.helpers.GalroVanHttpClient;
import com.galrovan.models.LocalError;
import com.galrovan.models.ServerResponseListener;
import com.galrovan.models.authentication.UpdateMobileNumberResponse;
import com.galrovan.models.authentication.User;
import com.galrovan.utils.AppUtils;
import com.galrovan.utils.MessageUtils;
import com.galrovan.utils.PrefsUtils;
import com.galrovan.utils.StringUtils;
import com.google.gson.reflect.TypeToken;

import cz.msebera.android.httpclient.message.BasicNameValuePair;

import java.util.ArrayList;

public class MobileVerifier {

	private Home home;
	private DialogFragment dialog;
	private View loader;
	private EditText numberInput;
	private TextView errorText;
	private Button sendButton;
	private View skipButton;
	private TextView globalErrorText;
	private boolean notifyPresenter;

	/**
	 * bindViews must run before setClickListeners, because the listeners are attached to the
	 * buttons that bindViews looks up.
	 */
	public MobileVerifier(Home home, DialogFragment dialog, View parent, boolean notifyPresenter) {
		super();
		this.home = home;
		this.dialog = dialog;
		this.notifyPresenter = notifyPresenter;
		bindViews(parent);
		setClickListeners();
	}

	private void bindViews(View parent) {
		loader = parent.findViewById(R.id.dialog_loader);
		numberInput = (EditText) parent.findViewById(R.id.enter_new_number_edit_text);
		errorText = (TextView) parent.findViewById(R.id.enter_new_number_error);
		sendButton = (Button) parent.findViewById(R.id.send_verification_button);
		skipButton = parent.findViewById(R.id.skip_verification_button);
		globalErrorText = (TextView) parent.findViewById(R.id.sign_in_global_error_text);

		RippleHelper.applyRipple(sendButton);
		RippleHelper.applyRipple(skipButton);

		String mobile = PrefsUtils.getString("mobileNumber");
		numberInput.setText(mobile);

		// The field is focused and the keyboard opened 500 ms later. new Handler() binds to the
		// calling thread's Looper, so the constructor has to run on a thread that has one, such as
		// the main thread.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				numberInput.requestFocus();
				AppUtils.showKeyboard(home, numberInput);
			}
		}, 500);

		numberInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// The number is validated only when focus leaves the field, so the field error
				// updates as the user moves away rather than on each keystroke.
				if (hasFocus == false) {
					validateNumber();
				}
			}
		});
	}

	private void setClickListeners() {
		skipButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		sendButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// isNumberValid shows or hides the field error as a side effect. When the number
				// is valid, both error lines are cleared before the request is sent.
				if (isNumberValid()) {
					hideNumberError();
					hideGlobalError();
					AppUtils.hideKeyboard(home, numberInput);
					sendMobileUpdate();
				} else {
					MessageUtils.showToast(home, home.getString(R.string.first_fix_errors));
				}
			}
		});
	}

	private void sendMobileUpdate() {
		loader.setVisibility(View.VISIBLE);
		// The auth token and the form body are passed to postForm as two separate lists.
		ArrayList<BasicNameValuePair> authTokenParams = new ArrayList<BasicNameValuePair>();
		authTokenParams.add(new BasicNameValuePair("auth_token", AppUtils.getAuthToken()));
		ArrayList<BasicNameValuePair> postParams = new ArrayList<BasicNameValuePair>();
		// The number is sent exactly as typed, while the copy saved on success is trimmed.
		postParams.add(new BasicNameValuePair("mobile", numberInput.getText().toString()));
		GalroVanHttpClient httpClient = new GalroVanHttpClient();
		httpClient.postForm("/user/update_mobile", authTokenParams, postParams,
				TypeToken.get(UpdateMobileNumberResponse.class), responseListener);
	}

	private ServerResponseListener responseListener = new ServerResponseListener() {

		@Override
		public void handleResponse(LocalError localError, final Object response) {
			// When the dialog is no longer available, the response is dropped without touching any
			// views.
			if (!AppUtils.isFragmentUnavailable(dialog)) {
				loader.setVisibility(View.GONE);
				if (localError != null) {
					showGlobalError(localError.errorMessage);
				} else {
					UpdateMobileNumberResponse mobileResponse = (UpdateMobileNumberResponse) response;
					mobileResponse.print();
					if (mobileResponse.isSuccess()) {
						PrefsUtils.setString("mobileNumber", numberInput.getText().toString().trim());
						dialog.dismiss();
						if (notifyPresenter) {
							home.getPresenter().showPhoneVerification();
						}
					} else {
						// Only the first mobile error returned by the server is shown, in the
						// global error line.
						showGlobalError(mobileResponse.getUpdateMobileNumberErrors().getMobileErrors().get(0));
					}
				}
			}

		}
	};

	private void showError(String message) {
		hideGlobalError();
		errorText.setVisibility(View.VISIBLE);
		errorText.setText(message);
	}

	private void hideNumberError() {
		errorText.setVisibility(View.GONE);
	}

	private void showGlobalError(String message) {
		hideNumberError();
		globalErrorText.setVisibility(View.VISIBLE);
		globalErrorText.setText(message);
	}

	private void hideGlobalError() {
		globalErrorText.setVisibility(View.GONE);
	}

	/**
	 * User.validateMobile returns an error message; a blank result means the number is valid.
	 */
	private boolean validateNumber() {
		String mobile = numberInput.getText().toString();
		String error = User.validateMobile(mobile);
		if (StringUtils.isBlank(error)) {
			hideNumberError();
			return true;
		} else {
			showError(error);
			return false;
		}
	}

	/**
	 * Delegates directly to validateNumber, so checking validity also updates the error display.
	 */
	private boolean isNumberValid() {
		return validateNumber();
	}
}
