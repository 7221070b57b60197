/*
 * Gson model for a forgot-password reply: a success flag and one error string read from the JSON
 * key "errors", plus a debug print of both.
 */
package com.galrovan.models.authentication;

import com.galrovan.utils.DebugLog;
import com.galrovan.utils.StringUtils;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ForgotPasswordResponse {

    /**
     * Primitive, so a reply without success reads as false.
     */
    @Expose
    private boolean success ;
    @Expose
    @SerializedName("errors")
    private String errorMessage ;

    public void print() {
        DebugLog.log("Forgot Password Response ===============") ;
        DebugLog.log("Success = " + isSuccess()) ;
        DebugLog.log("ErrorMessage = " + getErrorMessage()) ;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }
    public boolean isSuccess() {
        return success;
    }
    /**
     * print logs this same value, so the log matches what callers receive.
     */
    public String getErrorMessage() {
        return StringUtils.nullToEmpty(errorMessage) ;
    }
    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }
}
