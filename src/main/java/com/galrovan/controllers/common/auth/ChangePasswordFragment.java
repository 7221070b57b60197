/*
 * Completes a password reset using a code the user already has. The code and a new password are
 * checked locally when a field loses focus and again on save, then posted as a form to
 * /user/reset_password. responseListener handles the reply in one of three ways: it shows a
 * transport error in the global error area, puts the server's per-field errors under the two
 * inputs, or stores the returned session details and leaves the sign-in flow. The response field
 * is filled in by the listener before onPasswordChanged or showResponseErrors read it.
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
import com.galrovan.models.authentication.ChangePasswordErrors;
import com.galrovan.models.authentication.ChangePasswordResponse;
import com.galrovan.models.authentication.User;
import com.galrovan.ui.header.MainHeader;
import com.galrovan.ui.header.PasswordVisibilityToggle;
import com.galrovan.utils.AppUtils;
import com.galrovan.utils.MessageUtils;
import com.galrovan.utils.PrefsUtils;
import com.galrovan.utils.StringUtils;
import com.google.gson.reflect.TypeToken;

import cz.msebera.android.httpclient.message.BasicNameValuePair;

import java.util.ArrayList;

public class ChangePasswordFragment extends BaseFragment {

    /**
     * Host activity, cast in onViewCreated. The listeners, the toggle and the delayed keyboard
     * runnable all rely on it being set.
     */
    private Home home;

    private View globalErrorLayout;
    private TextView globalErrorText, resetCodeError, newPasswordError;
    private EditText resetCodeEditText, newPasswordEditText;
    private Button saveButton;

    /**
     * Last parsed reply from the server. It is assigned in responseListener before
     * onPasswordChanged and showResponseErrors read it, so neither may run before a reply arrives.
     */
    private ChangePasswordResponse response;

    private ServerResponseListener responseListener = new ServerResponseListener() {

        @Override
        public void handleResponse(LocalError error, Object result) {

            // When AppUtils reports the fragment as unavailable, the whole reply is ignored, so
            // views and getString are not touched after the fragment has gone.
            if (!AppUtils.isFragmentUnavailable(ChangePasswordFragment.this)) {

                // The loader is hidden before branching, so every outcome clears it.
                home.hideFullScreenLoader();

                if (error != null) {
                    showGlobalError(error.errorMessage);
                } else {

                    // The cast holds because submitPasswordReset asks the client to parse the
                    // reply as ChangePasswordResponse.
                    response = (ChangePasswordResponse) result;

                    if (response.isSuccess()) {
                        onPasswordChanged();
                    } else {
                        // On a server-side rejection, the per-field messages replace whatever
                        // local validation showed.
                        showResponseErrors();
                    }
                }
            }
        }
    };


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.change_password, container, false);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Set before bindViews, because PasswordVisibilityToggle and the delayed focus runnable
        // receive home.
        home = (Home) getActivity();

        bindViews(view);
        setupSaveButton();
    }


    @Override
    public void onStop() {
        super.onStop();
        // Closes the soft keyboard when the screen stops, so it does not stay open over the next
        // screen.
        AppUtils.hideKeyboard(home, resetCodeEditText);
    }


    @Override
    public boolean handleBackPress() {
        // Returns true, so the back press counts as handled even when home is null and nothing is
        // popped.
        if (home != null) home.popBackStack();
        return true;
    }


    private void bindViews(View view) {

        globalErrorLayout = view.findViewById(R.id.global_error_text_layout);
        globalErrorText = (TextView) view.findViewById(R.id.change_password_global_error_text);
        resetCodeEditText = (EditText) view.findViewById(R.id.change_password_reset_code_edit_text);
        resetCodeError = (TextView) view.findViewById(R.id.change_password_reset_code_error);
        newPasswordEditText = (EditText) view.findViewById(R.id.change_password_enter_new_password_edit_text);
        newPasswordError = (TextView) view.findViewById(R.id.change_password_enter_new_password_error);
        saveButton = (Button) view.findViewById(R.id.change_password_save_button);
        TextView showPassword = (TextView) view.findViewById(R.id.change_password_enter_new_password_show_text);
        RippleHelper.applyRipple(saveButton);

        PasswordVisibilityToggle passwordVisibilityToggle = new PasswordVisibilityToggle(home, newPasswordEditText,
                showPassword);
        passwordVisibilityToggle.setup();

        //autofocus on resetCodeEditText and show keyboard
        new Handler().postDelayed(new Runnable() {

            // Posted through a Handler with a 500 ms delay, so focus and the keyboard request
            // happen after onViewCreated has returned rather than during view setup.
            public void run() {
                resetCodeEditText.requestFocus();
                AppUtils.showKeyboard(home, resetCodeEditText);
            }
        }, 500);

        MainHeader mainHeader = new MainHeader(view);
        mainHeader.setTitleResource(R.string.reset_password_title, new View.OnClickListener() {
            public void onClick(View view) {
                handleBackPress();
            }
        });

        //validation code
        resetCodeEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            // Validates only on focus loss, so an error appears once the user leaves the field,
            // not on every keystroke.
            public void onFocusChange(View view, boolean hasFocus) {
                if (!hasFocus) validateResetCode();
            }
        });

        newPasswordEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View view, boolean hasFocus) {
                if (!hasFocus) validateNewPassword();
            }
        });
    }


    private void setupSaveButton() {

        saveButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                hideGlobalError();
                // The global error is cleared first, so a stale server message does not sit beside
                // fresh validation results.
                if (validateAll()) {
                    AppUtils.hideKeyboard(home, resetCodeEditText);
                    submitPasswordReset();
                } else {
                    // The inline errors have already been set by validateAll; this message only
                    // tells the user to fix them.
                    MessageUtils.showMessage(home, getString(R.string.first_fix_errors));
                }
            }
        });
    }


    private void submitPasswordReset() {

        home.showFullScreenLoader();

        // The query string stays empty; all fields go in the form body.
        ArrayList<BasicNameValuePair> queryParams = new ArrayList<>();
        ArrayList<BasicNameValuePair> params = new ArrayList<>();

        // Text is trimmed here but validated untrimmed. For example, "abc " is checked with its
        // trailing space and then sent as "abc".
        params.add(new BasicNameValuePair("user[reset_password_token]", StringUtils.getTrimmedText(resetCodeEditText)));
        params.add(new BasicNameValuePair("user[password]", StringUtils.getTrimmedText(newPasswordEditText)));
        // The screen has one password field, so the confirmation always equals the new password.
        params.add(new BasicNameValuePair("user[password_confirmation]", StringUtils.getTrimmedText(newPasswordEditText)));
        params.add(new BasicNameValuePair("source_app", "android"));

        new GalroVanHttpClient()
                .postForm("/user/reset_password", queryParams, params, TypeToken.get(ChangePasswordResponse.class),
                        responseListener);
    }


    private void onPasswordChanged() {
        // The auth token, mobile number and verification flag from the reply are saved in
        // preferences for later use.
        PrefsUtils.setString("auth_token", response.getAuthToken());
        PrefsUtils.setString("mobileNumber", response.getMobile());
        PrefsUtils.setBoolean("isMobileVerified", response.isMobileVerified());

        MessageUtils.showMessage(home, getString(R.string.password_changed_successfully));

        home.updateCartCount(response.getCartItemCount());
        // Pops the back stack through the entry tagged "signInFragment", leaving the sign-in flow.
        home.popBackStackInclusive("signInFragment");

        // A blank mobile number or an unverified one opens the phone-number step afterwards.
        if (StringUtils.isBlank(response.getMobile()) || !response.isMobileVerified()) {
            home.getPresenter().showEnterPhoneNumber(true);
        }
    }


    private void showResponseErrors() {

        // Only the first message of each list is shown. An empty list hides that field's error
        // view, so errors from an earlier attempt are cleared.
        ChangePasswordErrors errors = response.getErrors();

        if (errors.getResetPasswordToken().size() != 0) {
            resetCodeError.setVisibility(View.VISIBLE);
            resetCodeError.setText(errors.getResetPasswordToken().get(0));
        } else {
            resetCodeError.setVisibility(View.GONE);
        }

        if (errors.getPassword().size() != 0) {
            newPasswordError.setVisibility(View.VISIBLE);
            newPasswordError.setText(errors.getPassword().get(0));
        } else {
            newPasswordError.setVisibility(View.GONE);
        }
    }


    private void showGlobalError(String errorMessage) {
        // Both the container and the text are made visible; hideGlobalError hides both again.
        globalErrorLayout.setVisibility(View.VISIBLE);
        globalErrorText.setVisibility(View.VISIBLE);
        globalErrorText.setText(errorMessage);
    }


    private void hideGlobalError() {
        globalErrorLayout.setVisibility(View.GONE);
        globalErrorText.setVisibility(View.GONE);
    }


    private boolean validateResetCode() {

        // The raw text goes to User.validateResetPasswordCode, which returns a message on failure.
        // A blank message means the code is valid.
        String error = User.validateResetPasswordCode(resetCodeEditText.getText().toString());

        if (StringUtils.isBlank(error)) {
            resetCodeError.setVisibility(View.GONE);
            return true;
        } else {
            resetCodeError.setVisibility(View.VISIBLE);
            resetCodeError.setText(error);
            return false;
        }
    }


    private boolean validateNewPassword() {

        // A blank message from User.validatePassword means the password passes; any other text is
        // shown under the field.
        String error = User.validatePassword(newPasswordEditText.getText().toString());

        if (StringUtils.isBlank(error)) {
            newPasswordError.setVisibility(View.GONE);
            return true;
        } else {
            newPasswordError.setVisibility(View.VISIBLE);
            newPasswordError.setText(error);
            return false;
        }
    }


    /**
     * Each validator runs on its own line rather than in one && chain, so both fields show their
     * errors even when the first one fails.
     */
    private boolean validateAll() {
        boolean isValid = true;
        if (!validateResetCode()) isValid = false;
        if (!validateNewPassword()) isValid = false;
        return isValid;
    }


    @Override
    public String getFragmentTag() {
        // Fixed tag that identifies this fragment.
        return "changePasswordFragment";
    }
}
