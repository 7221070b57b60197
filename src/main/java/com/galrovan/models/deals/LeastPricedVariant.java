/*
 * Describes the cheapest variant of a deal: its id, its discounted and list prices, and whether
 * all variants share a price. Prices are stored as text and formatted by
 * StringUtils.formatWholeNumber on every read. The class is Serializable so it can travel inside a
 * serialized Deal.
 */
package com.galrovan.models.deals;

import com.galrovan.utils.DebugLog;
import com.galrovan.utils.StringUtils;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class LeastPricedVariant implements Serializable {

    public void print() {
        DebugLog.log("id = " + getId());
        DebugLog.log("discount Price = " + getDiscountedPrice());
        DebugLog.log("ListPrice = " + getListPrice());
        // Logs the raw flag string, not the boolean from isVariantsHaveSamePrice.
        DebugLog.log("VariantHaveSamePrice = " + variantsHaveSamePrice);
    }

    @Expose
    private String id;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    @SerializedName("discounted_price")
    @Expose
    private String discountedPrice;

    public String getDiscountedPrice() {
        return StringUtils.formatWholeNumber(StringUtils.nullToEmpty(discountedPrice));
    }

    public void setDiscountedPrice(String discountedPrice) {
        this.discountedPrice = discountedPrice;
    }

    @SerializedName("list_price")
    @Expose
    private String listPrice;

    public String getListPrice() {
        return StringUtils.formatWholeNumber(StringUtils.nullToEmpty(listPrice));
    }

    public void setListPrice(String listPrice) {
        this.listPrice = listPrice;
    }

    @SerializedName("variants_have_same_price")
    @Expose
    private String variantsHaveSamePrice;

    public void setVariantsHaveSamePrice(String variantsHaveSamePrice) {
        this.variantsHaveSamePrice = variantsHaveSamePrice;
    }

    /**
     * Only the exact string "0" gives false; "1", "false" or any other text gives true.
     */
    public boolean isVariantsHaveSamePrice() {
        return !StringUtils.nullToEmpty(variantsHaveSamePrice).equals("0");
    }

}
