package com.galrovan.models.orders.OrderDetails;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The buyer of an order, as far as the app reads it.
 */
public class OrderDetailsUser {

    @Expose
    @SerializedName("mobile_verified")
    private boolean isMobileVerified;

    public boolean isMobileVerified() {
        return isMobileVerified;
    }
}
