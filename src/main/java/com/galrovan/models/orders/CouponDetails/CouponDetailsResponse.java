/*
 * Top-level body of a coupon details reply, pairing a success flag and error_message with the
 * coupon itself. getCoupon and getErrorMessage substitute defaults for missing values, but
 * getSuccess returns the boxed Boolean as read.
 */
package com.galrovan.models.orders.CouponDetails;

import com.galrovan.utils.StringUtils;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CouponDetailsResponse {

    @SerializedName("error_message")
    @Expose
    private String errorMessage;
    @Expose
    private Boolean success;
    @Expose
    private Coupon coupon;

    /**
     * 
     * @return
     *     The coupon
     */
    public Coupon getCoupon() {
        // A missing coupon yields a fresh empty Coupon on each call, not stored, whose own getters
        // then apply their fallbacks.
        return coupon == null ? new Coupon() : coupon;
    }

    /**
     * 
     * @param coupon
     *     The coupon
     */
    public void setCoupon(Coupon coupon) {
        this.coupon = coupon;
    }

    /**
     * 
     * @return
     *     The success
     */
    public Boolean getSuccess() {
        // Boxed and returned unchanged, so it is null when the key is missing; unboxing it, for
        // example in an if condition, would then throw NullPointerException.
        return success;
    }

    /**
     * 
     * @param success
     *     The success
     */
    public void setSuccess(Boolean success) {
        this.success = success;
    }

    public String getErrorMessage() {
        return StringUtils.nullToEmpty(errorMessage);
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }
}
