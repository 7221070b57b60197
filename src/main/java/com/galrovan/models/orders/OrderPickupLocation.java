/*
 * The pickup address of an order line, read by Gson from "address". getAddress passes it through
 * StringUtils.nullToEmpty, including on the empty instance that OrderItems.getPickupLocation
 * creates.
 */
package com.galrovan.models.orders;

import com.galrovan.utils.StringUtils;
import com.google.gson.annotations.Expose;

public class OrderPickupLocation {

    @Expose private String address;

    public String getAddress() {
        return StringUtils.nullToEmpty(address);
    }

    public void setAddress(String address) {
        this.address = address;
    }

}
