/*
 * Shows whether the user follows a merchant and turns taps into follow or unfollow requests. A tap
 * while signed out opens sign-in. A tap on a followed merchant first asks for confirmation in a
 * dialog. Any other tap goes straight to toggleFollow. toggleFollow hands the bound merchant to a
 * MerchantFollowController whose callbacks redraw the button and show the server's message. The
 * followInProgress flag, set on start and cleared on finish, keeps a second request from starting
 * while one is pending.
 */
package com.galrovan.ui.banner;

import android.content.DialogInterface;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.galrovan.R;
import com.galrovan.animation.RippleHelper;
import com.galrovan.controllers.common.baseControllers.Home;
import com.galrovan.merchant.follow.MerchantFollowController;
import com.galrovan.models.deals.FollowMerchantResponse;
import com.galrovan.models.deals.Merchant;
import com.galrovan.ui.header.DialogHelper;
import com.galrovan.utils.AppUtils;
import com.galrovan.utils.MessageUtils;

/**
 * Follow / unfollow button of a merchant, on the merchant page and in the merchant block of a
 * deal page. Taps before bind has given a merchant do nothing.
 */
public class MerchantFollowButton {
    private Home activity;
    private View followButton;
    private TextView followTextView;
    private Merchant merchant;
    /**
     * Set in onStart and cleared in onFinish; while it is true, toggleFollow ignores taps.
     */
    private boolean followInProgress;

    public MerchantFollowButton(Home activity, View view) {
        this.activity = activity;
        followButton = view.findViewById(R.id.follow_button);
        followTextView = (TextView) view.findViewById(R.id.follow_textview);
        RippleHelper.applyRipple(followButton);
        setupFollowButton();
    }

    public void bind(Merchant merchant) {
        // The button is drawn from the merchant's flag before the field is stored. A null merchant
        // throws here, leaving the previous merchant bound.
        updateFollowButton(merchant.isFollowing());
        this.merchant = merchant;
    }

    /**
     * Called when a follow or unfollow succeeds, before the button changes; the merchant page
     * shows the new follower count.
     */
    protected void onFollowChanged(FollowMerchantResponse response) {
    }

    private void setupFollowButton() {
        followButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty auth token counts as signed out, so no request is made and sign-in is
                // shown instead.
                if (AppUtils.getAuthToken().isEmpty()) {
                    activity.getPresenter().showSignIn();
                } else if (merchant != null && merchant.isFollowing()) {
                    // Unfollowing goes through the dialog; toggleFollow is called only from the
                    // listener handed to it.
                    DialogHelper.showUnfollowDialog(activity, merchant.getMerchantName(), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            toggleFollow();
                        }
                    });
                } else {
                    // Reached for a merchant not yet followed, or before bind; in that case
                    // toggleFollow sees the null merchant and does nothing.
                    toggleFollow();
                }
            }
        });
    }

    private void toggleFollow() {
        // Clicks before the first merchant arrives, or while a request runs, do nothing.
        if (merchant != null && !followInProgress) {
            new MerchantFollowController(merchant, new MerchantFollowController.MerchantFollowCallback() {

                @Override
                public void onStart() {
                    followInProgress = true;
                    // The button flips before the response arrives; success and failure both
                    // reset it to whatever the merchant then reports.
                    updateFollowButton(!merchant.isFollowing());
                }

                @Override
                public void onFinish() {
                    followInProgress = false;
                }

                @Override
                public void onSuccess(FollowMerchantResponse response) {
                    MerchantFollowButton.this.onFollowChanged(response);
                    updateFollowButton(merchant.isFollowing());
                    MessageUtils.showMessage(activity, response.getMessage());
                }

                @Override
                public void onFailure(FollowMerchantResponse response) {
                    // Failures and errors redraw from the merchant's current flag, which undoes
                    // the early flip whenever the flag did not change.
                    updateFollowButton(merchant.isFollowing());
                    MessageUtils.showMessage(activity, response.getErrorMessage());
                }

                @Override
                public void onError(String message) {
                    updateFollowButton(merchant.isFollowing());
                    MessageUtils.showMessage(activity, message);
                }
            });
        }
    }

    public void updateFollowButton(boolean following) {
        // The following style needs both the flag and a sign-in. For example, following true with
        // an empty token still shows the plain follow style with the add icon.
        if (following && !AppUtils.getAuthToken().isEmpty()) {
            followTextView.setText(activity.getString(R.string.following_caps));
            followTextView.setTextColor(Color.WHITE);
            followTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.following_icon,0,0,0);
            followButton.setBackgroundResource(R.drawable.green_button);
        } else {
            followTextView.setText(activity.getString(R.string.follow_caps));
            followTextView.setTextColor(activity.getResources().getColor(R.color.color_primary));
            followTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.follow_add_icon,0,0,0);
            followButton.setBackgroundResource(R.drawable.white_bg_with_green_curved_border);
        }
    }
}
