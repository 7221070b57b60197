/*
 * Holds deal-level flags and identifiers parsed by Gson from JSON, with snake_case keys mapped to
 * fields through @SerializedName. Callers reach instances through getDeal on the variant
 * responses. The string getters pass id and permalink through StringUtils.nullToEmpty instead of
 * returning them raw.
 */
package com.galrovan.models.deals.variants;

import com.galrovan.utils.StringUtils;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Deal {

    /**
     * Gson reads this from the limit_quantity_from_deal key; like every boolean here, it stays
     * false when the key is absent from the JSON.
     */
    @Expose
    @SerializedName("limit_quantity_from_deal")
    private boolean limitQuantityFromDeal;

    @Expose
    private String id;

    @Expose
    private String permalink;

    @Expose
    @SerializedName("is_product_deal")
    private boolean isProductDeal;

    @Expose
    @SerializedName("display_sold_quantity")
    private boolean displaySoldQuantity;

    @Expose
    @SerializedName("display_remaining_quantity")
    private boolean displayRemainingQuantity;

    @Expose
    @SerializedName("display_sold_percentage")
    private boolean displaySoldPercentage;

    @Expose
    @SerializedName("variants_have_same_price")
    private boolean variantsHaveSamePrice;

    /**
     * Returns the same field as shouldDisplayRemainingQuantity, so both accessors always agree and
     * both change through setDisplayRemainingQuantity.
     */
    public boolean getDisplayRemainingQuantity() {
        return displayRemainingQuantity;
    }

    /**
     * Never hands back the raw field: an id missing from the JSON goes through
     * StringUtils.nullToEmpty first.
     */
    public String getId() {
        return StringUtils.nullToEmpty(id);
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPermalink() {
        return StringUtils.nullToEmpty(permalink);
    }

    public void setPermalink(String permalink) {
        this.permalink = permalink;
    }

    public boolean isLimitQuantityFromDeal() {
        return limitQuantityFromDeal;
    }

    public void setLimitQuantityFromDeal(boolean limitQuantityFromDeal) {
        this.limitQuantityFromDeal = limitQuantityFromDeal;
    }

    public boolean isProductDeal() {
        return isProductDeal;
    }

    /**
     * The setter name keeps the is prefix of the field; Gson fills the field directly from the
     * is_product_deal key, not through this setter.
     */
    public void setIsProductDeal(boolean isProductDeal) {
        this.isProductDeal = isProductDeal;
    }

    public boolean shouldDisplaySoldQuantity() {
        return displaySoldQuantity;
    }

    public void setDisplaySoldQuantity(boolean displaySoldQuantity) {
        this.displaySoldQuantity = displaySoldQuantity;
    }

    public boolean shouldDisplayRemainingQuantity() {
        return displayRemainingQuantity;
    }

    public void setDisplayRemainingQuantity(boolean displayRemainingQuantity) {
        this.displayRemainingQuantity = displayRemainingQuantity;
    }

    public boolean shouldDisplaySoldPercentage() {
        return displaySoldPercentage;
    }

    public void setDisplaySoldPercentage(boolean displaySoldPercentage) {
        this.displaySoldPercentage = displaySoldPercentage;
    }

    public boolean getVariantsHaveSamePrice() {
        return variantsHaveSamePrice;
    }

    public void setVariantsHaveSamePrice(boolean variantsHaveSamePrice) {
        this.variantsHaveSamePrice = variantsHaveSamePrice;
    }
}
