/*
 * Runs the login screen inside the Home activity, signing in with either an email and password
 * form or Facebook. Both routes post to the server and send the reply to one shared
 * signInListener. On success it stores the session data in preferences, updates the cart count,
 * and refreshes the home pager and any open merchant or deal screen. It then either goes back, or
 * replaces itself with phone number entry when the mobile number is missing or unverified. Fields
 * are validated when they lose focus and again before submitting; network errors show a retry
 * action, while server rejections show the global error text.
 */
package com.galrovan.controllers.common.auth;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.galrovan.R;
import com.galrovan.animation.RippleHelper;
import com.galrovan.controllers.common.baseControllers.BaseFragment;
import com.galrovan.controllers.common.baseControllers.FacebookBaseActivity;
import com.galrovan.controllers.common.baseControllers.Home;
import com.galrovan.controllers.common.deals.DealDetailsFragment;
import com.galrovan.controllers.common.merchant.MerchantPageFragment;
import com.galrovan.helpers.GalroVanHttpClient;
import com.galrovan.models.LocalError;
import com.galrovan.models.ServerResponseListener;
import com.galrovan.models.authentication.SignInResponse;
import com.galrovan.models.authentication.SocialUserInfo;
import com.galrovan.models.authentication.User;
import com.galrovan.ui.header.LoadingStateView;
import com.galrovan.ui.header.MainHeader;
import com.galrovan.ui.header.PasswordVisibilityToggle;
import com.galrovan.utils.AppUtils;
import com.galrovan.utils.MessageUtils;
import com.galrovan.utils.PrefsUtils;
import com.galrovan.utils.StringUtils;
import com.facebook.Session;
import com.google.gson.reflect.TypeToken;

import cz.msebera.android.httpclient.message.BasicNameValuePair;

import java.util.ArrayList;

public class SignInFragment extends BaseFragment {

    /**
     * Set by casting getActivity() in onViewCreated; every navigation, loader and message call
     * goes through it.
     */
    private Home activity;
    private LoadingStateView loadingStateView;

    private View globalErrorLayout;
    private TextView globalErrorText;
    private EditText emailEditText;
    private TextView emailErrorText;
    private EditText passwordEditText;
    private TextView passwordErrorText;
    private TextView forgotPasswordText;
    private TextView signUpText;
    private Button signInButton;
    private Button facebookButton;
    private TextView showPasswordText;

    /**
     * signInListener assigns this before calling onSignInSuccess, which reads every stored value
     * from it, so that order must be kept.
     */
    private SignInResponse signInResponse;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.sign_in, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        activity = (Home) getActivity();
        loadingStateView = new LoadingStateView(view);
        bindViews(view);
        setClickListeners();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Hides the keyboard on stop so it does not stay open over the next screen.
        AppUtils.hideKeyboard(activity, emailEditText);
    }

    /**
     * Pops the back stack when the activity is set and returns true in every case, even when
     * activity is null.
     */
    @Override
    public boolean handleBackPress() {
        if (activity != null) {
            activity.popBackStack();
        }
        return true;
    }

    private void bindViews(View rootView) {
        globalErrorLayout = rootView.findViewById(R.id.global_error_text_layout);
        globalErrorText = (TextView) rootView.findViewById(R.id.sign_in_global_error_text);
        emailEditText = (EditText) rootView.findViewById(R.id.sign_in_email_edit_text);
        emailErrorText = (TextView) rootView.findViewById(R.id.sign_in_email_error);
        passwordEditText = (EditText) rootView.findViewById(R.id.sign_in_password_edit_text);
        passwordErrorText = (TextView) rootView.findViewById(R.id.sign_in_password_error);
        forgotPasswordText = (TextView) rootView.findViewById(R.id.sign_in_forgot_password_text_view);
        signUpText = (TextView) rootView.findViewById(R.id.sign_in_sign_up_text_view);
        signInButton = (Button) rootView.findViewById(R.id.sign_in_button);
        facebookButton = (Button) rootView.findViewById(R.id.sign_in_login_with_fb_button);
        showPasswordText = (TextView) rootView.findViewById(R.id.sign_in_password_show_text);

        RippleHelper.applyRipple(signInButton);
        RippleHelper.applyRipple(facebookButton);

        // Links the "show" text to the password field so tapping it toggles whether the password
        // is visible.
        PasswordVisibilityToggle passwordVisibilityToggle = new PasswordVisibilityToggle(activity, passwordEditText, showPasswordText);
        passwordVisibilityToggle.setup();

        // The header title reads as login, and tapping it behaves like pressing back.
        MainHeader header = new MainHeader(rootView);
        header.setTitleAndClick(getString(R.string.login), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleBackPress();
            }
        });

        // Each field validates itself when it loses focus, so its own error label updates on its
        // own.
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
    }

    private void setClickListeners() {
        forgotPasswordText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.getPresenter().showForgotPassword();
            }
        });

        // validateFields runs both validators before combining them, so both error labels refresh
        // even when the email already failed.
        signInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (validateFields()) {
                    AppUtils.hideKeyboard(activity, emailEditText);
                    signIn();
                } else {
                    MessageUtils.showMessage(activity, getString(R.string.first_fix_errors));
                }
            }
        });

        signUpText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.getPresenter().showSignUp();
            }
        });

        facebookButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With an open Facebook session, only the user info is fetched; otherwise a
                // Facebook login starts. Both paths report to facebookListener.
                if (Session.getActiveSession() != null && Session.getActiveSession().isOpened()) {
                    activity.fetchUserInfo(facebookListener);
                } else {
                    activity.signIn(facebookListener);
                }
            }
        });

    }

    /**
     * Clears any earlier server error and covers the screen with the full-screen loader until
     * signInListener runs. No query parameters are sent, because no auth token exists yet.
     */
    private void signIn() {
        hideGlobalError();
        activity.showFullScreenLoader();

        ArrayList<BasicNameValuePair> getParams = new ArrayList<>();
        ArrayList<BasicNameValuePair> postParams = new ArrayList<>();

        // Email and password are trimmed before being posted.
        postParams.add(new BasicNameValuePair("email", StringUtils.getTrimmedText(emailEditText)));
        postParams.add(new BasicNameValuePair("password", StringUtils.getTrimmedText(passwordEditText)));
        postParams.add(new BasicNameValuePair("source_app", "android"));
        postParams.add(new BasicNameValuePair("registration_id", PrefsUtils.getString("registration_id")));
        // The email is saved to preferences before the request, so it is stored even if sign-in
        // then fails.
        PrefsUtils.setString("email", StringUtils.getTrimmedText(emailEditText));


        new GalroVanHttpClient().postForm("/user/sign_in", getParams, postParams, TypeToken.get(SignInResponse.class), signInListener);
    }

    private ServerResponseListener signInListener = new ServerResponseListener() {
        @Override
        public void handleResponse(LocalError localError, Object jsonResponse) {
            // Skips all handling when the fragment is no longer available, so detached views are
            // not touched.
            if (!AppUtils.isFragmentUnavailable(SignInFragment.this)) {
                // Clears both the loading state view, which may still show a retry prompt from an
                // earlier failure, and the full-screen loader.
                loadingStateView.hide();
                activity.hideFullScreenLoader();
                if (localError != null) {
                    // A local error, such as a failed connection, goes to the retry prompt. Its
                    // action calls signIn, which reposts the email form even when the failed
                    // request came from Facebook.
                    showSignInError(localError.errorMessage);
                } else {
                    signInResponse = (SignInResponse) jsonResponse;
                    signInResponse.print();
                    if (signInResponse.isSuccess()) {
                        onSignInSuccess();
                    } else {
                        showGlobalError(signInResponse.getErrorMessage());
                    }
                }
            }
        }
    };

    /**
     * Saves the name, auth token, mobile number and verification flag under fixed preference keys,
     * then updates the activity's cart badge and home pager.
     */
    private void onSignInSuccess() {
        PrefsUtils.setString("username", signInResponse.getName());
        PrefsUtils.setString("auth_token", signInResponse.getAuthToken());
        PrefsUtils.setString("mobileNumber", signInResponse.getMobile());
        PrefsUtils.setBoolean("isMobileVerified", signInResponse.isMobileVerified());
        MessageUtils.showMessage(activity, getString(R.string.signed_in_successfully));
        activity.updateCartCount(signInResponse.getCartItemCount());

        activity.refreshHomeViewPager();

        // Screens are looked up by tag and refreshed only if present, so signed-in prices or
        // details reload without the user navigating again.
        MerchantPageFragment merchantPageFragment = (MerchantPageFragment) AppUtils.findFragment(activity, "merchantPageFragment");
        if (merchantPageFragment != null)
            merchantPageFragment.refreshDeals();

        DealDetailsFragment dealDetailsFragment = (DealDetailsFragment) AppUtils.findFragment(activity, "dealDetailFragment");
        if (dealDetailsFragment != null)
            dealDetailsFragment.fetchDealDetails();

        // Example: a reply with mobile "" fails the first check, so the back stack is popped up to
        // and including "signInFragment" and phone entry opens. Only a non-blank, verified number
        // simply goes back.
        if (!StringUtils.isBlank(signInResponse.getMobile()) && signInResponse.isMobileVerified()) {
            handleBackPress();
        } else {
            activity.popBackStackInclusive("signInFragment");
            activity.getPresenter().showEnterPhoneNumber(true);
        }
    }

    /**
     * Shows the server's rejection message above the form; hideGlobalError is called at the start
     * of each signIn.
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
     * User.validateEmail returns an error message, and a blank result means the email passes.
     */
    private boolean validateEmailField() {
        String emailError = User.validateEmail(emailEditText.getText().toString());
        if (StringUtils.isBlank(emailError)) {
            emailErrorText.setVisibility(View.GONE);
            return true;
        } else {
            emailErrorText.setVisibility(View.VISIBLE);
            emailErrorText.setText(emailError);
            return false;
        }
    }

    /**
     * Same pattern as the email check, using User.validatePassword on the untrimmed text.
     */
    private boolean validatePasswordField() {
        String passwordError = User.validatePassword(passwordEditText.getText().toString());
        if (StringUtils.isBlank(passwordError)) {
            passwordErrorText.setVisibility(View.GONE);
            return true;
        } else {
            passwordErrorText.setVisibility(View.VISIBLE);
            passwordErrorText.setText(passwordError);
            return false;
        }
    }

    private boolean validateFields() {
        boolean isValidEmail = validateEmailField();
        boolean isValidPassword = validatePasswordField();
        return isValidEmail && isValidPassword;
    }

    /**
     * Shows the error in the loading state view, with a retry button that runs the email sign-in
     * again.
     */
    private void showSignInError(String error) {
        loadingStateView.showErrorWithAction(error, getString(R.string.error_retry), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signIn();
            }
        });
    }

    /**
     * Must match the name passed to popBackStackInclusive in onSignInSuccess, or that call will
     * not find this fragment.
     */
    @Override
    public String getFragmentTag() {
        return "signInFragment";
    }

    private FacebookBaseActivity.SocialSignInListener facebookListener = new FacebookBaseActivity.SocialSignInListener() {
        @Override
        public void onSignInSuccess(SocialUserInfo socialUserInfo) {
            activity.showFullScreenLoader();
            ArrayList<BasicNameValuePair> getParams = new ArrayList<>();
            ArrayList<BasicNameValuePair> postParams = new ArrayList<>();

            // Sends the Facebook profile as nested user[...] form keys and stores the email in
            // preferences as the email route does.
            postParams.add(new BasicNameValuePair("user[fb_id]", socialUserInfo.getId()));
            postParams.add(new BasicNameValuePair("user[email]", socialUserInfo.getEmail()));
            postParams.add(new BasicNameValuePair("user[firstname]", socialUserInfo.getFirstName()));
            postParams.add(new BasicNameValuePair("user[lastname]", socialUserInfo.getLastName()));
            postParams.add(new BasicNameValuePair("user[access_token]", socialUserInfo.getAccessToken()));
            PrefsUtils.setString("email", socialUserInfo.getEmail());
            postParams.add(new BasicNameValuePair("source_app", "android"));

            // The /fb_auth reply is parsed as a SignInResponse and handled by signInListener, so
            // both sign-in routes share the same success and error handling.
            new GalroVanHttpClient().postForm("/fb_auth", getParams, postParams, TypeToken.get(SignInResponse.class), signInListener);
        }

        @Override
        public void onSignInError(String error) {
            // A null error from the Facebook flow falls back to a generic Facebook login message.
            if (error != null)
                MessageUtils.showMessage(activity, error);
            else
                MessageUtils.showMessage(activity, getString(R.string.error_login_facebook));
        }
    };
}
