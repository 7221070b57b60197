/*
 * First step of password recovery. An email address is checked locally on focus loss and on send,
 * then posted to /user/forgot_password. On success a message is shown and the presenter opens the
 * change-password screen. A server or transport failure goes to the global error text. The
 * "already have a code" button skips the request and opens the same screen. showEmailError and
 * showGlobalError each hide the other view, so they never show both at once.
 */
package com.galrovan.controllers.common.auth;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.galrovan.R;
import com.galrovan.animation.RippleHelper;
import com.galrovan.controllers.common.baseControllers.BaseFragment;
import com.galrovan.controllers.common.baseControllers.Home;
import com.galrovan.helpers.GalroVanHttpClient;
import com.galrovan.models.LocalError;
import com.galrovan.models.ServerResponseListener;
import com.galrovan.models.authentication.ForgotPasswordResponse;
import com.galrovan.models.authentication.User;
import com.galrovan.ui.header.MainHeader;
import com.galrovan.utils.AppUtils;
import com.galrovan.utils.MessageUtils;
import com.galrovan.utils.StringUtils;
import com.google.gson.reflect.TypeToken;

import cz.msebera.android.httpclient.message.BasicNameValuePair;

import java.util.ArrayList;

public class ForgotPasswordFragment extends BaseFragment {

    private EditText emailEditText;
    private TextView globalErrorText, emailError;
    private Button sendCodeButton, alreadyHaveCodeButton;

    private Home home;

    private ServerResponseListener responseListener = new ServerResponseListener() {

        @Override
        public void handleResponse(LocalError error, Object result) {

            // When AppUtils reports the fragment as unavailable, the reply is ignored and no views
            // are touched.
            if (!AppUtils.isFragmentUnavailable(ForgotPasswordFragment.this)) {

                // The loader is hidden before branching, so every outcome clears it.
                home.hideFullScreenLoader();

                if (error != null) {
                    showGlobalError(error.errorMessage);
                } else {

                    ForgotPasswordResponse response = (ForgotPasswordResponse) result;
                    response.print();

                    if (response.isSuccess()) {
                        MessageUtils.showMessage(home, getString(R.string.password_reset_code_send));
                        // Moves on to the code-entry screen only after the server confirms the
                        // code was sent.
                        home.getPresenter().showChangePassword();
                    } else {
                        // The server's rejection message goes to the global error, which also
                        // hides any email error.
                        showGlobalError(response.getErrorMessage());
                    }
                }
            }
        }
    };


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.forgot_password, container, false);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        home = (Home) getActivity();

        bindViews(view);
        setupButtons();
    }


    @Override
    public void onStop() {
        super.onStop();
        // Closes the keyboard when the screen stops.
        AppUtils.hideKeyboard(home, emailEditText);
    }


    @Override
    public boolean handleBackPress() {
        if (home != null) home.popBackStack();
        return true;
    }


    private void bindViews(View view) {

        emailEditText = (EditText) view.findViewById(R.id.forgot_password_email_edit_text);
        emailError = (TextView) view.findViewById(R.id.forgot_password_email_error);
        globalErrorText = (TextView) view.findViewById(R.id.forgot_password_global_error_text);
        sendCodeButton = (Button) view.findViewById(R.id.forgot_password_send_code_button);
        alreadyHaveCodeButton = (Button) view.findViewById(R.id.forgot_password_already_have_a_code_button);
        RippleHelper.applyRipple(sendCodeButton);
        RippleHelper.applyRipple(alreadyHaveCodeButton);

        //autofocus on emailEditText and showKeyboard
        new Handler().postDelayed(new Runnable() {

            // Delayed 500 ms, so focus and the keyboard come after view setup has finished.
            public void run() {
                emailEditText.requestFocus();
                AppUtils.showKeyboard(home, emailEditText);
            }
        }, 500);

        MainHeader mainHeader = new MainHeader(view);
        mainHeader.setTitleResource(R.string.forgot_password, new View.OnClickListener() {
            public void onClick(View view) {
                handleBackPress();
            }
        });

        //Validation code
        emailEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View view, boolean hasFocus) {
                // The email is checked once the user leaves the field.
                if (!hasFocus) validateEmail();
            }
        });
    }


    private void setupButtons() {

        sendCodeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                AppUtils.hideKeyboard(home, emailEditText);
                if (validateAll()) {
                    // Both error views are cleared before the request, so no stale message shows
                    // while the loader is up.
                    hideEmailError();
                    hideGlobalError();
                    AppUtils.hideKeyboard(home, emailEditText);
                    submitForgotPassword();
                } else
                    MessageUtils.showMessage(home, getString(R.string.first_fix_errors));
            }
        });

        alreadyHaveCodeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                AppUtils.hideKeyboard(home, emailEditText);
                // Goes straight to code entry for users who already received a code; no request is
                // made.
                home.getPresenter().showChangePassword();
            }
        });
    }


    private void submitForgotPassword() {

        home.showFullScreenLoader();

        ArrayList<BasicNameValuePair> queryParams = new ArrayList<>();
        ArrayList<BasicNameValuePair> params = new ArrayList<>();

        // The trimmed email is the only form field, and the query string stays empty.
        params.add(new BasicNameValuePair("email", emailEditText.getText().toString().trim()));

        new GalroVanHttpClient()
                .postForm("/user/forgot_password", queryParams, params,
                        TypeToken.get(ForgotPasswordResponse.class), responseListener);
    }


    private void showEmailError(String error) {
        // Hiding the global error here, and the email error in showGlobalError, keeps at most one
        // error view visible.
        hideGlobalError();
        emailError.setVisibility(View.VISIBLE);
        emailError.setText(error);
    }


    private void hideEmailError() {
        emailError.setVisibility(View.GONE);
    }


    private void showGlobalError(String errorMessage) {
        hideEmailError();
        globalErrorText.setVisibility(View.VISIBLE);
        globalErrorText.setText(errorMessage);
    }


    private void hideGlobalError() {
        globalErrorText.setVisibility(View.GONE);
    }


    private boolean validateEmail() {

        // Validated untrimmed, while submitForgotPassword sends the trimmed text.
        String error = User.validateEmail(emailEditText.getText().toString());

        if (StringUtils.isBlank(error)) {
            emailError.setVisibility(View.GONE);
            return true;
        } else {
            showEmailError(error);
            return false;
        }
    }


    private boolean validateAll() {

        // There is a single field, so overall validity is just the email check.
        return validateEmail();
    }


    @Override
    public String getFragmentTag() {
        // Fixed tag that identifies this fragment.
        return "forgotPasswordFragment";
    }
}
