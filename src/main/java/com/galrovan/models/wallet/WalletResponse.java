/*
 * Holds a wallet reply decoded by Gson: a success flag, a message read from the "message" key, the
 * balance from "wallet" kept as text, and an email. Each String getter turns a missing value into
 * an empty string, so callers never get null even when the reply omits a key, while the setters
 * store whatever they are given. print writes every field through DebugLog, which logs only in
 * debug or verbose builds.
 */
package com.galrovan.models.wallet;

import com.galrovan.utils.DebugLog;
import com.galrovan.utils.StringUtils;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class WalletResponse{
    @Expose
    private boolean success;
    @SerializedName("message")
    @Expose
    private String errorMessage;
    @SerializedName("wallet")
    @Expose
    private String walletBalance;
    @SerializedName("email")
    @Expose
    private String email;

    public void print() {
        DebugLog.log("Sign In Response ===============");
        DebugLog.log("Success = " + isSuccess());
        DebugLog.log("ErrorMessage = " + getErrorMessage());
        DebugLog.log("Wallet Balance = " + getWalletBalance());
        DebugLog.log("Email = " + getEmail());

    }
    public void setSuccess(boolean success) {
        this.success = success;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getErrorMessage() {
        return StringUtils.nullToEmpty(errorMessage);
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getWalletBalance() {
        return StringUtils.nullToEmpty(walletBalance);
    }

    public void setWalletBalance(String walletBalance) {
        this.walletBalance = walletBalance;
    }

    public String getEmail() {
        return StringUtils.nullToEmpty(email);
    }

    public void setEmail(String email) {
        this.email = email;
    }


}
