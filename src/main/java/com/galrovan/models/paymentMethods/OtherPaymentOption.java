/*
 * Describes one non-wallet payment option by its internal name and its display name, both read
 * through a null guard, with print dumping them to the debug log.
 */
package com.galrovan.models.paymentMethods;

import com.galrovan.utils.DebugLog;
import com.galrovan.utils.StringUtils;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class OtherPaymentOption {

    @SerializedName("display_name")
    @Expose
    private String displayName;
    @Expose
    private String name;

    /**
     * Logs through the getters rather than the fields, so a missing value shows as the nullToEmpty
     * result; PaymentModes.print calls this for each option in turn.
     */
    public void print() {
        DebugLog.log("Other payment Options =========");

        DebugLog.log("displayName = " + getDisplayName());
        DebugLog.log("name = " + getName());
    }

    public String getDisplayName() {
        return StringUtils.nullToEmpty(displayName);
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getName() {
        return StringUtils.nullToEmpty(name);
    }

    public void setName(String name) {
        this.name = name;
    }

}
