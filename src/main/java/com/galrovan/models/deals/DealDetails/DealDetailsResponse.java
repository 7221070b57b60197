/*
 * Wraps a deal-details reply: a success flag, an error message, and the deal found under the JSON
 * key "deal". getDealDetails substitutes an empty DealDetails for a missing deal, which lets print
 * log a failed reply without checking for null.
 */
package com.galrovan.models.deals.DealDetails;

import com.galrovan.utils.DebugLog;
import com.galrovan.utils.StringUtils;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class DealDetailsResponse {

    @Expose private boolean success;

    @Expose
    @SerializedName("error_message")
    private String errorMessage;

    @Expose
    @SerializedName("deal")
    private DealDetails dealDetails;

    public void print() {
        DebugLog.log("Deal details ======");
        DebugLog.log("success = " + isSuccess());
        DebugLog.log("error message = " + getErrorMessage());
        getDealDetails().print();
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getErrorMessage() {
        return StringUtils.nullToEmpty(errorMessage);
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    /**
     * The substitute is created anew on every call and never stored, so setters called on it do
     * not reach this response.
     */
    public DealDetails getDealDetails() {
        return (dealDetails == null) ? new DealDetails() : dealDetails;
    }

    public void setDealDetails(DealDetails dealDetails) {
        this.dealDetails = dealDetails;
    }


}
