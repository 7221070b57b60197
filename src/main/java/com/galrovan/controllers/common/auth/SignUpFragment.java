/*
 * Shows the account creation form, checks each field on the device, and submits the form to the
 * server. Name, email, password and mobile are checked when they lose focus, and every field
 * including the state is checked again on the sign-up tap. Only a fully valid form is posted, to
 * "/users". The reply comes back through responseListener and is stored in signUpResponse. It then
 * goes either to onSignUpSuccess, which saves the account to prefs and leaves the sign-in flow, or
 * to showSignUpErrors, which shows the first server message for each field. stateId is set by the
 * state dropdown, and defaultMobile is set when the views are bound; submitSignUp reads both.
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

import com.galrovan.AppConfig;
import com.galrovan.R;
import com.galrovan.animation.RippleHelper;
import com.galrovan.controllers.common.baseControllers.BaseFragment;
import com.galrovan.controllers.common.baseControllers.Home;
import com.galrovan.helpers.GalroVanHttpClient;
import com.galrovan.models.LocalError;
import com.galrovan.models.ServerResponseListener;
import com.galrovan.models.authentication.SignUpErrors;
import com.galrovan.models.authentication.SignUpResponse;
import com.galrovan.models.authentication.User;
import com.galrovan.models.locality.State;
import com.galrovan.ui.header.MainHeader;
import com.galrovan.ui.header.PasswordVisibilityToggle;
import com.galrovan.ui.locality.StateDropdown;
import com.galrovan.utils.AppUtils;
import com.galrovan.utils.MessageUtils;
import com.galrovan.utils.PrefsUtils;
import com.galrovan.utils.StringUtils;
import com.google.gson.reflect.TypeToken;

import cz.msebera.android.httpclient.message.BasicNameValuePair;

import java.util.ArrayList;

public class SignUpFragment extends BaseFragment {

    private Home home;
    private EditText nameEditText;
    private EditText emailEditText;
    private EditText passwordEditText;
    private EditText mobileEditText;
    private Button selectStateButton;
    private Button signUpButton;
    private View globalErrorLayout;
    private TextView globalErrorText;
    private TextView nameError;
    private TextView emailError;
    private TextView passwordError;
    private TextView mobileError;
    private TextView stateError;
    /**
     * Id of the chosen state. It stays null until the dropdown reports a pick, and
     * validateStateField treats blank or "-1" as nothing chosen.
     */
    private String stateId;
    private TextView termsTextView;
    private TextView signInGotoTextView;
    private TextView passwordShowText;
    /**
     * Loaded once when the view is created. Dropdown positions index straight into this list, so
     * it must stay in the order it was shown in.
     */
    private ArrayList<State> states;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.sign_up, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Assigned before bindViews because the password toggle, the keyboard calls and the header
        // callbacks all use home.
        home = (Home) getActivity();
        states = State.getAll();
        bindViews(view);
        setupListeners();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Hides the soft keyboard when the fragment stops, so it is not left open over whatever
        // screen comes next.
        AppUtils.hideKeyboard(home, nameEditText);
    }

    @Override
    public String getFragmentTag() {
        return "signUpFragment";
    }

    @Override
    public boolean handleBackPress() {
        AppUtils.hideKeyboard(home, emailEditText);
        if (home != null) {
            home.popBackStack();
        }
        return true;
    }

    private void bindViews(View view) {
        globalErrorLayout = view.findViewById(R.id.global_error_text_layout);
        globalErrorText = (TextView) view.findViewById(R.id.sign_up_global_error_text);
        nameEditText = (EditText) view.findViewById(R.id.sign_up_name_edit_text);
        nameError = (TextView) view.findViewById(R.id.sign_up_name_error);
        emailEditText = (EditText) view.findViewById(R.id.sign_up_email_address_edit_text);
        emailError = (TextView) view.findViewById(R.id.sign_up_email_address_error);
        passwordEditText = (EditText) view.findViewById(R.id.sign_up_password_edit_text);
        passwordError = (TextView) view.findViewById(R.id.sign_up_password_error);
        mobileEditText = (EditText) view.findViewById(R.id.sign_up_mobile_edit_text);
        mobileError = (TextView) view.findViewById(R.id.sign_up_mobile_error);
        selectStateButton = (Button) view.findViewById(R.id.sign_up_select_state_button);
        stateError = (TextView) view.findViewById(R.id.sign_up_state_error);
        termsTextView = (TextView) view.findViewById(R.id.sign_up_terms_text_view);
        signInGotoTextView = (TextView) view.findViewById(R.id.sign_in_goto_text_view);
        signUpButton = (Button) view.findViewById(R.id.sign_up_button);
        passwordShowText = (TextView) view.findViewById(R.id.sign_up_password_show_text);

        RippleHelper.applyRipple(signUpButton);
        new PasswordVisibilityToggle(home, passwordEditText, passwordShowText).setup();

        // Focus and keyboard are applied 300 ms later on the thread that created the Handler, not
        // straight away while the view is still being set up.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                nameEditText.requestFocus();
                AppUtils.showKeyboard(home, nameEditText);
            }
        }, 300L);

        MainHeader header = new MainHeader(view);
        header.setTitleResource(R.string.create_account_header, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleBackPress();
            }
        });
        header.hideRightText();

        // Prefills the device's phone number and keeps the value so submitSignUp can tell whether
        // the user changed it.
        defaultMobile = AppUtils.getPhoneNumber(getContext());
        mobileEditText.setText(defaultMobile);

        // Name, email, password and mobile are checked only when focus leaves them. The state has
        // no focus listener, so it is checked only on submit.
        nameEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    validateNameField();
                }
            }
        });

        emailEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    validateEmailField();
                }
            }
        });

        passwordEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    validatePasswordField();
                }
            }
        });

        mobileEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    validateMobileField();
                }
            }
        });
    }

    private void setupListeners() {
        termsTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.hideKeyboardFrom(home, termsTextView);
                home.getPresenter().showBrowser(AppConfig.TERMS_URL_SUFFIX, getString(R.string.terms));
            }
        });
        signInGotoTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                home.popBackStack();
            }
        });
        selectStateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.hideKeyboard(home, nameEditText);
                // The chosen position maps back into states, and only that state's id is kept in
                // stateId for the submit and the state check.
                new StateDropdown(home, selectStateButton, 18).show(states, -1, new StateDropdown.OnStateSelectedListener() {
                    @Override
                    public void onSelected(int selectedPosition) {
                        stateId = states.get(selectedPosition).getId();
                    }
                }).show();
            }
        });
        signUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every validator runs even after one fails, so all field errors are visible
                // before the toast appears.
                if (validateAllFields()) {
                    AppUtils.hideKeyboard(home, emailEditText);
                    submitSignUp();
                } else {
                    MessageUtils.showMessage(home, getString(R.string.first_fix_errors));
                }
            }
        });
    }

    /**
     * Device phone number used to prefill the mobile field. It may be null; in that case the
     * auto_verify comparison never matches.
     */
    private String defaultMobile;

    private void submitSignUp() {
        // Clears any banner from an earlier attempt. The loader shown here is hidden again in
        // responseListener.
        hideGlobalError();
        home.showFullScreenLoader();

        // Trimmed once and used both as the sent value and for the defaultMobile comparison. If
        // the prefilled value was kept with only spaces added around it, it still counts as
        // unchanged.
        String mobile = StringUtils.getTrimmedText(mobileEditText);

        ArrayList<BasicNameValuePair> parameters = new ArrayList<>();
        ArrayList<BasicNameValuePair> body = new ArrayList<>();
        body.add(new BasicNameValuePair("user[firstname]", StringUtils.getTrimmedText(nameEditText)));
        body.add(new BasicNameValuePair("user[email]", StringUtils.getTrimmedText(emailEditText)));
        body.add(new BasicNameValuePair("user[password]", StringUtils.getTrimmedText(passwordEditText)));
        body.add(new BasicNameValuePair("user[mobile]", mobile));
        // stateId is non-blank here because submitSignUp is reached only after validateStateField
        // has passed.
        body.add(new BasicNameValuePair("email_subscription_state_id", stateId));
        body.add(new BasicNameValuePair("source_app", "android"));
        body.add(new BasicNameValuePair("registration_id", PrefsUtils.getString("registration_id")));

        // Ask for automatic verification when the prefilled number was kept
        if (mobile.equals(defaultMobile)) {
            body.add(new BasicNameValuePair("auto_verify", "1"));
        }

        // The parsed SignUpResponse, or a LocalError, is delivered to responseListener.
        new GalroVanHttpClient().postForm("/users", parameters, body, TypeToken.get(SignUpResponse.class), responseListener);
    }

    /**
     * The container and the text are toggled together, so hideGlobalError must undo both.
     */
    private void showGlobalError(String errorText) {
        globalErrorLayout.setVisibility(View.VISIBLE);
        globalErrorText.setVisibility(View.VISIBLE);
        globalErrorText.setText(errorText);
    }

    private void hideGlobalError() {
        globalErrorLayout.setVisibility(View.GONE);
        globalErrorText.setVisibility(View.GONE);
    }

    /**
     * Latest parsed reply. It is set in responseListener before onSignUpSuccess or
     * showSignUpErrors reads it.
     */
    private SignUpResponse signUpResponse;

    private ServerResponseListener responseListener = new ServerResponseListener() {
        @Override
        public void handleResponse(LocalError error, Object response) {
            // The reply can arrive after the fragment has gone. In that case all view work is
            // skipped.
            if (AppUtils.isFragmentUnavailable(SignUpFragment.this)) {
                return;
            }
            home.hideFullScreenLoader();
            if (error != null) {
                // A request-level error goes only to the banner and leaves the per-field error
                // views as they were.
                showGlobalError(error.errorMessage);
            } else {
                signUpResponse = (SignUpResponse) response;
                signUpResponse.print();
                if (signUpResponse.isSuccess()) {
                    onSignUpSuccess();
                } else {
                    showSignUpErrors();
                }
            }
        }
    };

    private void onSignUpSuccess() {
        // Name and email are saved as typed, trimmed. Token, mobile and verification state come
        // from the server reply.
        PrefsUtils.setString("username", StringUtils.getTrimmedText(nameEditText));
        PrefsUtils.setString("email", StringUtils.getTrimmedText(emailEditText));
        PrefsUtils.setString("auth_token", signUpResponse.getAuthToken());
        PrefsUtils.setString("mobileNumber", signUpResponse.getMobile());
        PrefsUtils.setBoolean("isMobileVerified", signUpResponse.isMobileVerified());
        MessageUtils.showMessage(home, getString(R.string.signed_up_successfully));
        home.updateCartCount(signUpResponse.getCartItemCount());
        // Leaves the auth screens by popping back to the "signInFragment" entry, named as the
        // inclusive pop requires.
        home.popBackStackInclusive("signInFragment");

        // An unverified mobile sends the user on to the phone number screen, with the flag set to
        // true.
        if (!signUpResponse.isMobileVerified()) {
            home.getPresenter().showEnterPhoneNumber(true);
        }
    }

    private void showSignUpErrors() {
        // The banner was hidden in submitSignUp, so it stays hidden when the server sends no
        // general message.
        String errorMessage = signUpResponse.getErrorMessage();
        if (StringUtils.isNotBlank(errorMessage)) {
            showGlobalError(errorMessage);
        }
        SignUpErrors signUpErrors = signUpResponse.getSignUpErrors();
        // Each field shows only the first server message, or hides its error view. Errors left
        // from the on-device checks are replaced either way.
        if (signUpErrors.getName().size() != 0) {
            nameError.setVisibility(View.VISIBLE);
            nameError.setText(signUpErrors.getName().get(0));
        } else {
            nameError.setVisibility(View.GONE);
        }
        if (signUpErrors.getEmail().size() != 0) {
            emailError.setVisibility(View.VISIBLE);
            emailError.setText(signUpErrors.getEmail().get(0));
        } else {
            emailError.setVisibility(View.GONE);
        }
        if (signUpErrors.getPassword().size() != 0) {
            passwordError.setVisibility(View.VISIBLE);
            passwordError.setText(signUpErrors.getPassword().get(0));
        } else {
            passwordError.setVisibility(View.GONE);
        }
        if (signUpErrors.getMobile().size() != 0) {
            mobileError.setVisibility(View.VISIBLE);
            mobileError.setText(signUpErrors.getMobile().get(0));
        } else {
            mobileError.setVisibility(View.GONE);
        }
        if (signUpErrors.getEmailSubscription().size() != 0) {
            stateError.setVisibility(View.VISIBLE);
            stateError.setText(signUpErrors.getEmailSubscription().get(0));
        } else {
            stateError.setVisibility(View.GONE);
        }
    }

    /**
     * The User validator returns a blank string for valid input. The raw, untrimmed text is
     * checked here, while submitSignUp sends trimmed text.
     */
    private boolean validateNameField() {
        String errorMessage = User.validateName(nameEditText.getText().toString());
        if (StringUtils.isBlank(errorMessage)) {
            nameError.setVisibility(View.GONE);
            return true;
        } else {
            nameError.setVisibility(View.VISIBLE);
            nameError.setText(errorMessage);
            return false;
        }
    }

    private boolean validateEmailField() {
        String errorMessage = User.validateEmail(emailEditText.getText().toString());
        if (StringUtils.isBlank(errorMessage)) {
            emailError.setVisibility(View.GONE);
            return true;
        } else {
            emailError.setVisibility(View.VISIBLE);
            emailError.setText(errorMessage);
            return false;
        }
    }

    private boolean validatePasswordField() {
        String errorMessage = User.validatePassword(passwordEditText.getText().toString());
        if (StringUtils.isBlank(errorMessage)) {
            passwordError.setVisibility(View.GONE);
            return true;
        } else {
            passwordError.setVisibility(View.VISIBLE);
            passwordError.setText(errorMessage);
            return false;
        }
    }

    private boolean validateMobileField() {
        String errorMessage = User.validateMobile(mobileEditText.getText().toString());
        if (StringUtils.isBlank(errorMessage)) {
            mobileError.setVisibility(View.GONE);
            return true;
        } else {
            mobileError.setVisibility(View.VISIBLE);
            mobileError.setText(errorMessage);
            return false;
        }
    }

    private boolean validateStateField() {
        String errorMessage = "";
        // "-1" counts the same as no pick at all.
        if (StringUtils.isBlank(stateId) || stateId.equals("-1")) {
            errorMessage = getString(R.string.state_not_selected);
        }
        if (StringUtils.isBlank(errorMessage)) {
            stateError.setVisibility(View.GONE);
            return true;
        } else {
            stateError.setVisibility(View.VISIBLE);
            stateError.setText(errorMessage);
            return false;
        }
    }

    private boolean validateAllFields() {
        // The non-short-circuit & makes every validator run and show its own error. Example: with
        // bad name and bad email, both errors appear and valid ends false. With && the email check
        // would be skipped after the name check failed.
        boolean valid = true;
        valid = validateNameField() & valid;
        valid = validateEmailField() & valid;
        valid = validatePasswordField() & valid;
        valid = validateMobileField() & valid;
        valid = validateStateField() & valid;
        return valid;
    }

}
