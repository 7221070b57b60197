/*
 * Gson model for a logout reply: a success flag plus an error message and an error code, read from
 * the JSON keys "message" and "code". print logs all three through their getters.
 */
package com.galrovan.models.authentication;

import com.galrovan.utils.DebugLog;
import com.galrovan.utils.StringUtils;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class LogoutResponse {

    /**
     * Primitive flag, false when the reply omits it.
     */
    @Expose
    private boolean success ;
    @Expose
    @SerializedName("message")
    private String errorMessage ;
    @Expose
    @SerializedName("code")
    private String errorCode ;

    public void print() {
        DebugLog.log("Logout Response ===============") ;
        DebugLog.log("Success = " + isSuccess()) ;
        DebugLog.log("ErrorMessage = " + getErrorMessage()) ;
        DebugLog.log("ErrorCode = " + getErrorCode()) ;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }
    public boolean isSuccess() {
        return success;
    }
    public String getErrorMessage() {
        return StringUtils.nullToEmpty(errorMessage) ;
    }
    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }
    /**
     * The code stays a string and goes through StringUtils.nullToEmpty; nothing here parses it as
     * a number, so compare it as text.
     */
    public String getErrorCode() {
        return StringUtils.nullToEmpty(errorCode) ;
    }
    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }
}
