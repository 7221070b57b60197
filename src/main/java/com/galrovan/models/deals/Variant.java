/*
 * Maps one variant's option value text from JSON, and its getter guards against null.
 */
package com.galrovan.models.deals;

import com.galrovan.utils.DebugLog;
import com.galrovan.utils.StringUtils;
import com.google.gson.annotations.SerializedName;

public class Variant {

    private static final String FIELD_OPTION_VALUE_TEXT = "option_value_text";


    @SerializedName(FIELD_OPTION_VALUE_TEXT)
    private String optionValueText;
    /**
     * Logs the raw field rather than going through the getter, so an unset value prints as null.
     */
    public void print() {
        DebugLog.log("Variant =================");
        DebugLog.log("OptionValueText = " + optionValueText);

    }

    public void setOptionValueText(String optionValueText) {
        this.optionValueText = optionValueText;
    }

    public String getOptionValueText() {
        return StringUtils.nullToEmpty(optionValueText);
    }

}
