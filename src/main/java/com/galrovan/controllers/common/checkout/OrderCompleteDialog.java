/*
 * Shows the order-complete dialog after checkout. newInstance stores a mobile-verified flag in the
 * arguments, and onViewCreated reads it back before setupViews decides what the dialog offers. A
 * verified user gets a continue-shopping button that dismisses the dialog. An unverified user gets
 * a mobile verification block driven by MobileVerifier instead. The dialog is also widened
 * relative to the screen, fills a text view from the stored "email" preference and may apply a
 * seasonal top image; while it is resumed, the host activity's cart and search icon stay hidden.
 */
package com.galrovan.controllers.common.checkout;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.galrovan.R;
import com.galrovan.animation.RippleHelper;
import com.galrovan.controllers.common.baseControllers.Home;
import com.galrovan.ui.header.SeasonManager;
import com.galrovan.ui.views.mobile.MobileVerifier;
import com.galrovan.utils.PrefsUtils;

public class OrderCompleteDialog extends DialogFragment {

    private Home home;
    private Button continueShoppingButton;
    private ImageView topImage;
    /**
     * Defaults to true, so a dialog created without arguments shows the continue-shopping button
     * and no verification block.
     */
    private boolean isMobileVerified = true;

    public static OrderCompleteDialog newInstance(boolean isMobileVerified) {
        Bundle bundle = new Bundle();
        // The key must match the one read in onViewCreated; fragment arguments are restored when
        // the fragment is re-created, unlike a field set directly on the instance.
        bundle.putBoolean("user_mobile_verification_extra", isMobileVerified);
        OrderCompleteDialog orderCompleteDialog = new OrderCompleteDialog();
        orderCompleteDialog.setArguments(bundle);
        return orderCompleteDialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The host activity must be a Home; the cast fails otherwise, and the reference is used
        // later for MobileVerifier and in onResume.
        home = (Home) getActivity();

        // Window features have to be requested before the dialog's content is set, which is why
        // this runs in onCreateView rather than later.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        return inflater.inflate(R.layout.order_complete, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            isMobileVerified = bundle.getBoolean("user_mobile_verification_extra");
        }
        setupViews(view);
        setupClickListeners();
    }

    private void setupViews(View view) {
        float percentage = getResources().getDimension(R.dimen.dialog_width_delimiter);
        DisplayMetrics metrics = getResources().getDisplayMetrics();

        // The minimum width is the screen width in pixels times the dimension value; for example,
        // 1080 px and a value of 0.9 give a minimum of 972 px.
        view.setMinimumWidth((int) (metrics.widthPixels * percentage));

        TextView orderMobileTextView = (TextView) view.findViewById(R.id.order_complete_order_mobile);
        continueShoppingButton = (Button) view.findViewById(R.id.order_complete_continue_shopping_button);
        topImage = (ImageView) view.findViewById(R.id.order_bg_top);


        View mobileVerificationPlaceHolder = view.findViewById(R.id.mobile_verification);
        // When unverified, the continue button is removed and the verification block is shown, and
        // MobileVerifier is handed the activity, this dialog and its view to work on.
        if (!isMobileVerified) {
            continueShoppingButton.setVisibility(View.GONE);
            mobileVerificationPlaceHolder.setVisibility(View.VISIBLE);
            new MobileVerifier(home, this, view, true);
        } else {
            continueShoppingButton.setVisibility(View.VISIBLE);
            mobileVerificationPlaceHolder.setVisibility(View.GONE);
        }

        // The text view is filled from the stored "email" preference, whatever that holds at the
        // time the view is built.
        String currentLoginCredentialUsed = PrefsUtils.getString("email");
        orderMobileTextView.setText(currentLoginCredentialUsed);

        RippleHelper.applyRipple(continueShoppingButton);

        applyBackgroundTheme();
    }

    private void applyBackgroundTheme() {
        // Only a seasonal event value of 1 swaps the top image; any other value keeps the image
        // the layout defines.
        if (SeasonManager.getInstance().getSeasonalEvent() == 1) {
            topImage.setImageResource(R.drawable.order_bg_frost);
        }
    }

    private void setupClickListeners() {
        continueShoppingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // hideCart and collapseSearchIcon run on every resume, so they stay hidden while the
        // dialog is showing even if the host restored them in between.
        if (home != null) {
            home.hideCart();
            home.collapseSearchIcon();
        }
    }
}
