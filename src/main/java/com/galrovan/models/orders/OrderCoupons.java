/*
 * One coupon in an order line, read by Gson from coupon_number, status and id. Each getter passes
 * its value through StringUtils.nullToEmpty.
 */
package com.galrovan.models.orders;

import com.galrovan.utils.StringUtils;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class OrderCoupons {

    /**
     * Filled from the JSON key "coupon_number".
     */
    @Expose @SerializedName("coupon_number") private String couponNumber;
    @Expose private String status;
    @Expose private String id;

    public String getCouponNumber() {
        return StringUtils.nullToEmpty(couponNumber);
    }

    public void setCouponNumber(String couponNumber) {
        this.couponNumber = couponNumber;
    }

    public String getStatus() {
        return StringUtils.nullToEmpty(status);
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getId() {
        return StringUtils.nullToEmpty(id);
    }

    public void setId(String id) {
        this.id = id;
    }

}
