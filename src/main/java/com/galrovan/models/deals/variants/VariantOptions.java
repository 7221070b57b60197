/*
 * Carries one type/value pair from a variant's options, read by Gson from the option_type and
 * option_value keys, with both getters passing the raw field through StringUtils.nullToEmpty.
 */
package com.galrovan.models.deals.variants;

import com.galrovan.utils.StringUtils;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class VariantOptions {

    @Expose
    @SerializedName("option_type")
    private String optionType;

    @Expose
    @SerializedName("option_value")
    private String optionValue;

    public String getOptionType() {
        return StringUtils.nullToEmpty(optionType);
    }

    public void setOptionType(String optionType) {
        this.optionType = optionType;
    }

    public String getOptionValue() {
        return StringUtils.nullToEmpty(optionValue);
    }

    public void setOptionValue(String optionValue) {
        this.optionValue = optionValue;
    }
}
