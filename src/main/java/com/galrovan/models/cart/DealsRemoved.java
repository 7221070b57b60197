/*
 * Holds the short title of a deal listed under deals_removed in a cart response; getShortTitle
 * passes it through StringUtils.nullToEmpty.
 */
package com.galrovan.models.cart;

import com.galrovan.utils.StringUtils;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class DealsRemoved {

    @Expose
    @SerializedName("short_title")
    private String shortTitle;

    public String getShortTitle() {
        return StringUtils.nullToEmpty(shortTitle);
    }

    public void setShortTitle(String shortTitle) {
        this.shortTitle = shortTitle;
    }
}
