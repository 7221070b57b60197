/*
 * Changes the password of an existing session. The user enters the current password and a new one,
 * both checked with the same password rule. The request is posted with the stored auth token to
 * /user/change_password. A failure message goes to serverErrorText when AppUtils.isTablet reports
 * a tablet, and to globalErrorText otherwise; showError and clearErrors make the same choice, so
 * clearing always hits the view that was used. While this screen is started the cart is hidden and
 * the cart buttons are shown, and onStop shows the cart again.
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
import com.galrovan.models.authentication.ChangePasswordOverflowMenuResponse;
import com.galrovan.models.authentication.User;
import com.galrovan.ui.header.MainHeader;
import com.galrovan.ui.header.PasswordVisibilityToggle;
import com.galrovan.utils.AppUtils;
import com.galrovan.utils.MessageUtils;
import com.galrovan.utils.StringUtils;
import com.google.gson.reflect.TypeToken;

import cz.msebera.android.httpclient.message.BasicNameValuePair;

import java.util.ArrayList;

/**
 * Lets a signed-in user change their password.
 */
public class ChangePasswordOverlayFragment extends BaseFragment {

    private EditText currentPasswordEditText, newPasswordEditText;
    /**
     * globalErrorText is used on phones and serverErrorText on tablets; the two current/new error
     * views are used on both.
     */
    private TextView currentPasswordError, newPasswordError, globalErrorText, serverErrorText;
    private Button saveButton;

    private Home home;

    /**
     * Assigned in responseListener right before onPasswordChanged reads it.
     */
    private ChangePasswordOverflowMenuResponse response;

    private ServerResponseListener responseListener = new ServerResponseListener() {

        @Override
        public void handleResponse(LocalError error, Object result) {

            // When AppUtils reports the fragment as unavailable, the reply is dropped, so no views
            // or resources are touched.
            if (!AppUtils.isFragmentUnavailable(ChangePasswordOverlayFragment.this)) {

                // The loader is hidden first, so both branches clear it.
                home.hideFullScreenLoader();

                if (error != null) {
                    showError(error.errorMessage);
                } else {
                    // Unlike the reset screen, success is checked inside onPasswordChanged, not
                    // here.
                    response = (ChangePasswordOverflowMenuResponse) result;
                    onPasswordChanged();
                }
            }
        }
    };


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.change_password_overflow_menu, container, false);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // home must be set before bindViews, since the toggles and the delayed focus runnable use
        // it.
        home = (Home) getActivity();

        bindViews(view);
        setupSaveButton(view);
    }


    @Override
    public void onStart() {
        super.onStart();
        // Hides the cart while this screen is in front; onStop reverses this with showCart.
        home.showCartButtons();
        home.hideCart();
    }


    @Override
    public void onStop() {
        super.onStop();
        home.showCart();
        // Also closes the soft keyboard, so it does not carry over to the next screen.
        AppUtils.hideKeyboard(home, currentPasswordEditText);
    }


    @Override
    public boolean handleBackPress() {
        if (home != null) home.popBackStack();
        return true;
    }


    private void bindViews(View view) {

        globalErrorText = (TextView) view.findViewById(R.id.change_password_global_error_text);
        currentPasswordEditText = (EditText) view.findViewById(R.id.change_password_current_password_edit_text);
        currentPasswordError = (TextView) view.findViewById(R.id.change_password_current_password);
        newPasswordEditText = (EditText) view.findViewById(R.id.change_password_new_password_edit_text);
        newPasswordError = (TextView) view.findViewById(R.id.change_password_enter_new_password_error);
        saveButton = (Button) view.findViewById(R.id.change_password_save_button);
        TextView currentPasswordShow = (TextView) view.findViewById(R.id.current_password_show_text);
        TextView newPasswordShow = (TextView) view.findViewById(R.id.new_password_show_text);
        serverErrorText = (TextView) view.findViewById(R.id.change_password_server_error);
        RippleHelper.applyRipple(saveButton);
        // Each password field gets its own show/hide toggle, so one field can be revealed without
        // the other.
        PasswordVisibilityToggle currentPasswordToggle = new PasswordVisibilityToggle(home, currentPasswordEditText,
                currentPasswordShow);
        PasswordVisibilityToggle newPasswordToggle = new PasswordVisibilityToggle(home, newPasswordEditText,
                newPasswordShow);
        currentPasswordToggle.setup();
        newPasswordToggle.setup();

        MainHeader mainHeader = new MainHeader(view);
        mainHeader.setTitleResource(R.string.change_password_header_title, new View.OnClickListener() {
            public void onClick(View v) {
                handleBackPress();
            }
        });

        //autofocus on currentPasswordEditText and show keyboard
        new Handler().postDelayed(new Runnable() {

            // Runs 500 ms after bindViews, so the first field gets focus and the keyboard once
            // setup has finished.
            public void run() {
                currentPasswordEditText.requestFocus();
                AppUtils.showKeyboard(home, currentPasswordEditText);
            }
        }, 500);

        //validation code
        currentPasswordEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            // Validation only on focus loss gives feedback once the user leaves the field.
            public void onFocusChange(View view, boolean hasFocus) {
                if (!hasFocus) {
                    validateCurrentPassword();
                }
            }
        });

        newPasswordEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View view, boolean hasFocus) {
                if (!hasFocus) {
                    validateNewPassword();
                }
            }
        });
    }


    private void setupSaveButton(View view) {

        saveButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Clears the previous server or global error before validating, so an old reply's
                // message does not linger.
                clearErrors();
                if (validateAll()) {
                    AppUtils.hideKeyboard(home, currentPasswordEditText);
                    submitPasswordChange();
                } else
                    MessageUtils.showMessage(home, getString(R.string.first_fix_errors));
            }
        });
    }


    private void hideGlobalError() {
        globalErrorText.setVisibility(View.GONE);
    }


    private void submitPasswordChange() {

        home.showFullScreenLoader();

        ArrayList<BasicNameValuePair> queryParams = new ArrayList<>();
        ArrayList<BasicNameValuePair> params = new ArrayList<>();

        // Sent trimmed, although validation saw the untrimmed text.
        params.add(new BasicNameValuePair("user[current_password]", StringUtils.getTrimmedText(currentPasswordEditText)));
        params.add(new BasicNameValuePair("user[password]", StringUtils.getTrimmedText(newPasswordEditText)));
        // There is one new-password field, so the confirmation is always the same value.
        params.add(new BasicNameValuePair("user[password_confirmation]", StringUtils.getTrimmedText(newPasswordEditText)));
        // The session token from AppUtils goes in the form body, not in the query string.
        params.add(new BasicNameValuePair("auth_token", AppUtils.getAuthToken()));

        new GalroVanHttpClient()
                .postForm("/user/change_password", queryParams, params,
                        TypeToken.get(ChangePasswordOverflowMenuResponse.class), responseListener);
    }


    private void showError(String errorMessage) {
        // One device check picks the error view; clearErrors must use the same check to hide it.
        if (AppUtils.isTablet(home)) showServerError(errorMessage);
        else showGlobalError(errorMessage);
    }


    private void clearErrors() {
        if (AppUtils.isTablet(home)) hideServerError();
        else hideGlobalError();
    }


    private void showServerError(String errorMessage) {
        serverErrorText.setVisibility(View.VISIBLE);
        serverErrorText.setText(errorMessage);
    }


    private void hideServerError() {
        serverErrorText.setVisibility(View.GONE);
        // The text is emptied as well as hidden, unlike hideGlobalError, which only hides.
        serverErrorText.setText("");
    }


    private void showGlobalError(String errorMessage) {
        globalErrorText.setVisibility(View.VISIBLE);
        globalErrorText.setText(errorMessage);
    }


    private void onPasswordChanged() {

        if (response.isSuccess()) {
            MessageUtils.showMessage(home, getString(R.string.password_changed_successfully));
            // On success the stack is popped back to "homeViewPagerFragment", when that entry
            // exists.
            home.popBackStackIfExists("homeViewPagerFragment");
        } else {
            // Builds the message from a localized prefix plus the first server error. If the
            // prefix is "X" and the first error is "Y", the user sees "X Y".
            showError(getString(R.string.global_error_password_change) + " " + response.getErrors().getError().get(0));
        }
    }


    private boolean validateCurrentPassword() {

        // The current password is checked with the same rule as the new one, so a current password
        // that fails User.validatePassword cannot be submitted.
        String error = User.validatePassword(currentPasswordEditText.getText().toString());

        if (StringUtils.isBlank(error)) {
            currentPasswordError.setVisibility(View.GONE);
            return true;
        } else {
            currentPasswordError.setVisibility(View.VISIBLE);
            currentPasswordError.setText(error);
            return false;
        }
    }


    private boolean validateNewPassword() {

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


    private boolean validateAll() {
        boolean isValid = true;
        // Separate statements, so both validators run and both error views update even when the
        // first check fails.
        if (!validateCurrentPassword()) isValid = false;
        if (!validateNewPassword()) isValid = false;
        return isValid;
    }


    @Override
    public void onResume() {
        // Repeats onStart's cart changes on every resume, guarded against a null home.
        super.onResume();
        if (home != null) {
            home.hideCart();
            home.showCartButtons();
        }
    }


    @Override
    public String getFragmentTag() {
        // Fixed tag that identifies this fragment.
        return "changePasswordOverflowFragment";
    }
}
