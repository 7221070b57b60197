/*
 * Pairs a payment option name with a minimum_limit that arrives as a string and is converted to an
 * int each time it is read.
 */
package com.galrovan.models.paymentMethods;

import com.galrovan.utils.AppUtils;
import com.galrovan.utils.StringUtils;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class MinimumAmount {
    @SerializedName("minimum_limit")
    @Expose
    private String minimumLimit;
    @Expose
    private String name;

    public String getName() {
        return StringUtils.nullToEmpty(name);
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getMinimumLimit() {
        // Parsing happens on every call through AppUtils.parseIntOrZero; setMinimumLimit stores
        // the raw string, so the int form never exists as a field.
        return AppUtils.parseIntOrZero(minimumLimit);
    }

    public void setMinimumLimit(String minimumLimit) {
        this.minimumLimit = minimumLimit;
    }
}
