/*
 * Holds the reply to adding a deal to the wish list: a success flag, an error message, a general
 * message and the resulting Deal, filled by Gson. String getters pass through
 * StringUtils.nullToEmpty, and getDeal returns a fresh Deal when none was sent.
 */
package com.galrovan.models.deals;

import com.galrovan.utils.DebugLog;
import com.galrovan.utils.StringUtils;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AddToWishListResponse {

    public void print() {
        DebugLog.log("AddToWishList ======");
        DebugLog.log("success = " + isSuccess());
        DebugLog.log("error message = " + getErrorMessage());
        // Works even when the reply has no deal, because getDeal supplies a blank Deal whose own
        // print runs on its defaults.
        getDeal().print();
    }

    @Expose
    private boolean success;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    @SerializedName("error_message")
    @Expose
    private String errorMessage;

    public String getErrorMessage() {
        return StringUtils.nullToEmpty(errorMessage);
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    @SerializedName("deal")
    @Expose
    private Deal deal;

    public Deal getDeal() {
        return (deal == null) ? new Deal() : deal;
    }

    public void setDeal(Deal deal) {
        this.deal = deal;
    }

    @Expose
    private String message;

    public String getMessage() {
        return StringUtils.nullToEmpty(message);
    }

    public void setMessage(String message) {
        this.message = message;
    }

 }
