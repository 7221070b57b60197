/*
 * Shows a dialog where the user enters the code sent to their stored mobile number, checks it
 * locally, then posts it to the server for verification. onViewCreated binds the views and then
 * wires the listeners, so every listener can rely on the view fields being set. Resending and
 * verifying both show the loader and post a form with the auth token as a query parameter and the
 * mobile number in the body. Each request has its own response listener, which hides the loader
 * and either shows a toast or puts the first server error into the error views that local
 * validation also uses.
 */
package com.galrovan.controllers.common.auth;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.galrovan.R;
import com.galrovan.animation.RippleHelper;
import com.galrovan.controllers.common.baseControllers.Home;
import com.galrovan.helpers.GalroVanHttpClient;
import com.galrovan.models.LocalError;
import com.galrovan.models.ServerResponseListener;
import com.galrovan.models.authentication.UpdateMobileNumberResponse;
import com.galrovan.models.authentication.User;
import com.galrovan.models.authentication.VerifyMobileNumberResponse;
import com.galrovan.utils.AppUtils;
import com.galrovan.utils.MessageUtils;
import com.galrovan.utils.StringUtils;
import com.google.gson.reflect.TypeToken;

import cz.msebera.android.httpclient.message.BasicNameValuePair;

import java.util.ArrayList;

public class PhoneVerificationDialog extends DialogFragment {

    //views
    private View loader;
    private View globalErrorLayout;
    private TextView mobileNumberText;
    private EditText codeEditText;
    private TextView codeErrorText;
    private TextView resendText;
    private TextView mightTakeTimeText;
    private TextView hereText;
    private Button verifyButton;
    private ImageButton cancelButton;

    /**
     * Set by casting getActivity() in onViewCreated, so a host that is not a Home fails there with
     * a ClassCastException.
     */
    private Home activity;
    /**
     * Written only by verifyListener, holding the last parsed verification result.
     */
    private VerifyMobileNumberResponse verifyResponse;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.phone_verification, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        activity = (Home) getActivity();
        // Removes the dialog's title bar so only the inflated layout is shown.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        bindViews(view);
        setClickListeners();
    }

    @Override
    public void onStop() {
        super.onStop();
        // The keyboard is opened from code after a delay, so it is hidden here so it does not stay
        // up once the dialog stops.
        AppUtils.hideKeyboard(activity, codeEditText);
    }


    private void bindViews(View rootView) {

        // Sets a minimum width as a fraction of the screen width: a dimension that resolves to 0.8
        // on a 1080px-wide screen gives (int)(0.8 * 1080) = 864px.
        float widthDelimiter = getResources().getDimension(R.dimen.dialog_width_delimiter);
        int minWidth = (int) (widthDelimiter * getResources().getDisplayMetrics().widthPixels);
        rootView.setMinimumWidth(minWidth);

        loader = rootView.findViewById(R.id.dialog_loader);
        globalErrorLayout = rootView.findViewById(R.id.global_error_text_layout);
        mobileNumberText = (TextView) rootView.findViewById(R.id.mobile_number);
        codeEditText = (EditText) rootView.findViewById(R.id.phone_verification_enter_code_edit_text);
        codeErrorText = (TextView) rootView.findViewById(R.id.phone_verification_enter_code_error);
        resendText = (TextView) rootView.findViewById(R.id.phone_verification_resend_text_view);
        mightTakeTimeText = (TextView) rootView.findViewById(R.id.phone_verification_might_take_time_text);
        hereText = (TextView) rootView.findViewById(R.id.phone_verification_here_text_view);
        verifyButton = (Button) rootView.findViewById(R.id.phone_verification_verify_button);
        cancelButton = (ImageButton) rootView.findViewById(R.id.cancel);

        RippleHelper.applyRipple(verifyButton);

        // On tablets only, tints the code field's background with the primary colour.
        if (AppUtils.isTablet(activity))
            codeEditText.getBackground().setColorFilter(getResources().getColor(R.color.color_primary), PorterDuff.Mode.SRC_ATOP);

        // Waits 500 ms before taking focus and opening the keyboard, giving the dialog time to
        // appear.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                codeEditText.requestFocus();
                AppUtils.showKeyboard(activity, codeEditText);
            }
        }, 500);

        // The number shown is the same User.getMobileNumber() value that both requests send.
        mobileNumberText.setText(User.getMobileNumber());

        codeEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Validates when the field loses focus, so the error or the delay hint updates as
                // the user leaves the field.
                if (!hasFocus) {
                    validateCode();
                }
            }
        });

    }

    private void setClickListeners() {

        resendText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendVerificationCode();
            }
        });

        // Closes this dialog and reopens phone number entry, so the user can change the number the
        // code goes to.
        hereText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                activity.getPresenter().showEnterPhoneNumber(true);
            }
        });

        verifyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isCodeValid re-runs validation and refreshes the error views; hideError then
                // clears any earlier server error before the new request.
                if (isCodeValid()) {
                    hideError();
                    AppUtils.hideKeyboard(activity, codeEditText);
                    verifyCode();
                } else {
                    MessageUtils.showToast(activity, getString(R.string.first_fix_errors));
                }
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

    }

    /**
     * Asks the server to send a new code to the stored number; the loader stays visible until
     * resendListener runs.
     */
    private void sendVerificationCode() {
        loader.setVisibility(View.VISIBLE);

        ArrayList<BasicNameValuePair> getParams = new ArrayList<>();
        getParams.add(new BasicNameValuePair("auth_token", AppUtils.getAuthToken()));

        ArrayList<BasicNameValuePair> postParams = new ArrayList<>();
        postParams.add(new BasicNameValuePair("mobile", User.getMobileNumber()));

        new GalroVanHttpClient().postForm("/user/send_mobile_verification_code", getParams, postParams, TypeToken.get(UpdateMobileNumberResponse.class), resendListener);
    }

    private ServerResponseListener resendListener = new ServerResponseListener() {
        @Override
        public void handleResponse(LocalError localError, Object jsonResponse) {
            // Does nothing if the fragment is no longer available, so views of a dismissed dialog
            // are never touched.
            if (!AppUtils.isFragmentUnavailable(PhoneVerificationDialog.this)) {
                loader.setVisibility(View.GONE);
                if (localError != null) {
                    showError(localError.errorMessage);
                } else {
                    UpdateMobileNumberResponse response = (UpdateMobileNumberResponse) jsonResponse;
                    response.print();
                    if (response.isSuccess()) {
                        MessageUtils.showToast(activity, getString(R.string.phone_verification_code_send));
                    } else {
                        // A rejected resend shows only the first entry of the mobile error list.
                        showError(response.getUpdateMobileNumberErrors().getMobileErrors().get(0));
                    }
                }
            }
        }
    };

    /**
     * The delay hint is toggled only on tablets; on other devices its visibility stays as the
     * layout defines it.
     */
    private void showMightTakeTime() {
        if (AppUtils.isTablet(activity)) {
            mightTakeTimeText.setVisibility(View.VISIBLE);
        }
    }

    private void hideMightTakeTime() {
        if (AppUtils.isTablet(activity)) {
            mightTakeTimeText.setVisibility(View.GONE);
        }
    }

    /**
     * Sends the code exactly as typed, with no trimming, together with the stored mobile number.
     */
    private void verifyCode() {
        loader.setVisibility(View.VISIBLE);

        ArrayList<BasicNameValuePair> getParams = new ArrayList<>();
        getParams.add(new BasicNameValuePair("auth_token", AppUtils.getAuthToken()));

        ArrayList<BasicNameValuePair> postParams = new ArrayList<>();
        postParams.add(new BasicNameValuePair("mobile", User.getMobileNumber()));
        postParams.add(new BasicNameValuePair("mobile_verification_code", codeEditText.getText().toString()));

        new GalroVanHttpClient().postForm("/user/mobile_number_verification", getParams, postParams, TypeToken.get(VerifyMobileNumberResponse.class), verifyListener);
    }

    private ServerResponseListener verifyListener = new ServerResponseListener() {
        @Override
        public void handleResponse(LocalError localError, Object jsonResponse) {
            if (!AppUtils.isFragmentUnavailable(PhoneVerificationDialog.this)) {
                loader.setVisibility(View.GONE);
                if (localError != null) {
                    showError(localError.errorMessage);
                } else {
                    verifyResponse = (VerifyMobileNumberResponse) jsonResponse;
                    verifyResponse.print();
                    // A verified code shows a confirmation toast and closes the dialog; a rejected
                    // one shows the first verification-code error and leaves the dialog open.
                    if (verifyResponse.isSuccess()) {
                        MessageUtils.showToast(activity, getString(R.string.mobile_verified_successfully));
                        dismiss();
                    } else {
                        showError(verifyResponse.getVerifyMobileNumberErrors().getMobileVerificationCode().get(0));

                    }
                }
            }
        }
    };

    /**
     * Trims the message and hides the delay hint, because it uses the same error views as
     * validateCode.
     */
    private void showError(String errorText) {
        hideMightTakeTime();
        globalErrorLayout.setVisibility(View.VISIBLE);
        codeErrorText.setVisibility(View.VISIBLE);
        codeErrorText.setText(errorText.trim());
    }

    private void hideError() {
        globalErrorLayout.setVisibility(View.GONE);
        codeErrorText.setVisibility(View.GONE);
    }

    /**
     * User.validateVerificationCode returns an error message, and a blank result means valid. When
     * the code is valid, the errors are hidden and the delay hint is shown; when it is not, the
     * message is shown and the hint is hidden.
     */
    private boolean validateCode() {
        String codeError = User.validateVerificationCode(codeEditText.getText().toString());
        if (StringUtils.isBlank(codeError)) {
            globalErrorLayout.setVisibility(View.GONE);
            codeErrorText.setVisibility(View.GONE);
            showMightTakeTime();
            return true;
        } else {
            globalErrorLayout.setVisibility(View.VISIBLE);
            codeErrorText.setVisibility(View.VISIBLE);
            codeErrorText.setText(codeError);
            hideMightTakeTime();
            return false;
        }
    }

    /**
     * Delegates to validateCode, so a verify tap also updates the error views and not only returns
     * the result.
     */
    private boolean isCodeValid() {
        return validateCode() ;
    }

}
