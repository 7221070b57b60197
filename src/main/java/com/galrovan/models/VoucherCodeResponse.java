package com.galrovan.models;

import com.galrovan.utils.DebugLog;
import com.galrovan.utils.StringUtils;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model of the voucher and Suregifts replies. The message key lands in errorMessage whatever
 * the success value is; balance is the wallet balance after a redeem, amount a verified voucher's
 * value.
 */
public class VoucherCodeResponse {

    @Expose
    private boolean success;
    @Expose
    @SerializedName("message")
    private String errorMessage;
    @Expose
    private String balance;
    @Expose
    private String amount;

    public void print() {
        DebugLog.log("Voucher Code Response ===============");
        DebugLog.log("Success = " + isSuccess());
        DebugLog.log("ErrorMessage = " + getErrorMessage());
        DebugLog.log("Balance = " + getBalance());
        DebugLog.log("Amount = " + getAmount());
    }

    public boolean isSuccess() {
        return success;
    }

    public String getErrorMessage() {
        return StringUtils.nullToEmpty(errorMessage);
    }

    public String getBalance() {
        return StringUtils.nullToEmpty(balance);
    }

    public String getAmount() {
        return StringUtils.nullToEmpty(amount);
    }
}
