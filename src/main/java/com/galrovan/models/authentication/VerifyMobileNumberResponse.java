/*
 * Holds the parsed result of a mobile number verification call: a success flag and a nested errors
 * object read from the JSON key "errors", with print logging both through DebugLog.
 */
package com.galrovan.models.authentication;

import com.galrovan.utils.DebugLog;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class VerifyMobileNumberResponse {

    @Expose
    private boolean success;

    @Expose
    @SerializedName("errors")
    private VerifyMobileNumberErrors verifyMobileNumberErrors;

    public void print() {
        DebugLog.log("Verify Mobile Number Response ===============");
        DebugLog.log("Success = " + isSuccess());
        getVerifyMobileNumberErrors().print();
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public boolean isSuccess() {
        return success;
    }

    public VerifyMobileNumberErrors getVerifyMobileNumberErrors() {
        // When the errors object is absent, a new VerifyMobileNumberErrors is returned but not
        // kept. This means print never meets null, but any edits made to that returned instance
        // are lost.
        return verifyMobileNumberErrors == null ? new VerifyMobileNumberErrors() : verifyMobileNumberErrors;
    }

    public void setVerifyMobileNumberErrors(VerifyMobileNumberErrors verifyMobileNumberErrors) {
        this.verifyMobileNumberErrors = verifyMobileNumberErrors;
    }
}
