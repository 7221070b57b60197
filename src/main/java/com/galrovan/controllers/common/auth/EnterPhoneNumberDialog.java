/*
 * Hosts the phone-number entry UI in a dialog. It sets a minimum width from a screen fraction and
 * reads a verification flag from its arguments. It then hands its view, itself and the flag to
 * MobileVerifier. Arguments are only set by newInstance; a dialog built without them keeps the
 * default of true. The cancel button dismisses the dialog, and onStop closes the keyboard.
 */
package com.galrovan.controllers.common.auth;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;

import com.galrovan.R;
import com.galrovan.controllers.common.baseControllers.Home;
import com.galrovan.ui.views.mobile.MobileVerifier;
import com.galrovan.utils.AppUtils;

public class EnterPhoneNumberDialog extends DialogFragment {

    private ImageButton cancelButton;

    private Home home;

    /**
     * Stays true unless arguments supply a different value.
     */
    private boolean shouldShowVerification = true;


    /**
     * Stores the flag under "shouldShowVerificationFragment", which bindViews reads back. The
     * Boolean is unboxed, so passing null throws NullPointerException.
     */
    public static EnterPhoneNumberDialog newInstance(Boolean show) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("shouldShowVerificationFragment", show);
        EnterPhoneNumberDialog enterPhoneNumberDialog = new EnterPhoneNumberDialog();
        enterPhoneNumberDialog.setArguments(bundle);
        return enterPhoneNumberDialog;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.enter_new_number, container, false);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        home = (Home) getActivity();

        // Removes the dialog's title bar.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        bindViews(view);
        setupCancelButton();
    }


    private void bindViews(View view) {

        //setting width
        float dialogWidthFraction = getResources().getDimension(R.dimen.dialog_width_delimiter);
        // The minimum width is the screen width times the dimension value, truncated. For example,
        // a value of 0.8 on a 1080-pixel screen gives 864 pixels.
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        view.setMinimumWidth((int) (metrics.widthPixels * dialogWidthFraction));

        //whether the verification step should be shown is passed in the arguments
        if (getArguments() != null) shouldShowVerification = getArguments().getBoolean("shouldShowVerificationFragment");
        cancelButton = (ImageButton) view.findViewById(R.id.cancel);

        // Receives the flag read above, so that flag must be set before this line. No reference to
        // the verifier is kept here.
        new MobileVerifier(home, this, view, shouldShowVerification);
    }


    private void setupCancelButton() {

        cancelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Closes the dialog without other action.
                dismiss();
            }
        });
    }


    @Override
    public void onStop() {
        super.onStop();
        // Closes the keyboard using the dialog's root view when the dialog stops.
        AppUtils.hideKeyboardFrom(home, getView());
    }
}
