/*
 * Toggles whether the user follows a merchant by posting a form as soon as the object is
 * constructed. The action sent is "unfollow" when the merchant is marked as followed and "follow"
 * otherwise, together with the merchant key, a mobile flag and the auth token. The response
 * listener always calls onFinish first, then onError, onSuccess or onFailure. onStart runs
 * synchronously inside the constructor, so the callback must be ready before creation.
 */
package com.galrovan.merchant.follow;

import com.galrovan.helpers.GalroVanHttpClient;
import com.galrovan.models.LocalError;
import com.galrovan.models.ServerResponseListener;
import com.galrovan.models.deals.FollowMerchantResponse;
import com.galrovan.models.deals.Merchant;
import com.galrovan.wishlist.WishListCache;
import com.galrovan.utils.AppUtils;
import com.google.gson.reflect.TypeToken;

import cz.msebera.android.httpclient.message.BasicNameValuePair;

import java.util.ArrayList;

public class MerchantFollowController {
    private WishListCache wishListCache;
    private Merchant merchant;
    private MerchantFollowCallback callback;

    public interface MerchantFollowCallback {
        public void onStart();
        public void onFinish();
        public void onError(String errorMessage);
        public void onSuccess(FollowMerchantResponse response);
        public void onFailure(FollowMerchantResponse response);
    }

    public MerchantFollowController(Merchant merchant, MerchantFollowCallback callback) {
        this.merchant = merchant;
        this.callback = callback;
        wishListCache = WishListCache.getInstance();
        sendFollowRequest();
    }

    private void sendFollowRequest() {
        callback.onStart();
        ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        // No images are sent, so an empty list is passed for the image part of the form.
        ArrayList<BasicNameValuePair> imageParams = new ArrayList<BasicNameValuePair>();

        params.add(new BasicNameValuePair("merchant_key", merchant.getId()));
        params.add(new BasicNameValuePair("is_mobile", "1"));
        params.add(new BasicNameValuePair("auth_token", AppUtils.getAuthToken()));

        // For example, a merchant whose isFollowing is true sends "unfollow".
        params.add(new BasicNameValuePair("user_action", merchant.isFollowing() ? "unfollow" : "follow"));

        new GalroVanHttpClient().postForm("/user/follow_business", params, imageParams,
                TypeToken.get(FollowMerchantResponse.class), followResponseListener);
    }

    private ServerResponseListener followResponseListener = new ServerResponseListener() {
        @Override
        public void handleResponse(LocalError error, Object response) {
            // onFinish runs before any outcome callback, even when the error or cast path fails.
            callback.onFinish();
            try {
                if (error != null) {
                    callback.onError(error.errorMessage);
                } else {
                    FollowMerchantResponse followerResponse = (FollowMerchantResponse)response;
                    followerResponse.print();
                    if(followerResponse.isSuccess()) {
                        // The local flag flips only on success. onSuccess therefore means the
                        // toggle succeeded in either direction, while onFailure means the
                        // server reported failure.
                        merchant.setIsFollowing(!merchant.isFollowing());
                        callback.onSuccess(followerResponse);
                    } else {
                        callback.onFailure(followerResponse);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
}
