/*
 * Variant details of an order line, namely saving, discount, option text and SKU number, read by
 * Gson. Every getter passes its value through StringUtils.nullToEmpty. Only saving is also run
 * through StringUtils.formatWholeNumber, so discount comes back as the raw text.
 */
package com.galrovan.models.orders;

import com.galrovan.utils.StringUtils;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class OrderVariants {

    @Expose private String saving;
    @Expose private String discount;
    /**
     * Filled from the JSON keys "option_value_text" and "sku_number".
     */
    @Expose @SerializedName("option_value_text") private String optionValueText;
    @Expose @SerializedName("sku_number") private String skuNumber;

    public String getSaving() {
        return StringUtils.formatWholeNumber(StringUtils.nullToEmpty(saving));
    }

    public void setSaving(String saving) {
        this.saving = saving;
    }

    public String getDiscount() {
        return StringUtils.nullToEmpty(discount);
    }

    public void setDiscount(String discount) {
        this.discount = discount;
    }

    public String getOptionValueText() {
        return StringUtils.nullToEmpty(optionValueText);
    }

    public void setOptionValueText(String optionValueText) {
        this.optionValueText = optionValueText;
    }

    public String getSkuNumber() {
        return StringUtils.nullToEmpty(skuNumber);
    }

    public void setSkuNumber(String skuNumber) {
        this.skuNumber = skuNumber;
    }

}
