/*
 * Gson model for a mobile-number update reply: a success flag plus an UpdateMobileNumberErrors
 * object read from the JSON key "errors". print logs the flag, then the first mobile message.
 */
package com.galrovan.models.authentication;

import com.galrovan.utils.DebugLog;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class UpdateMobileNumberResponse {

    /**
     * Primitive, so false when the reply omits it.
     */
    @Expose
    private boolean success ;
    @Expose
    @SerializedName("errors")
    private UpdateMobileNumberErrors updateMobileNumberErrors ;

    /**
     * Because getUpdateMobileNumberErrors supplies an empty errors object when none was parsed,
     * the nested print runs for replies with or without "errors".
     */
    public void print() {
        DebugLog.log("Update Mobile Number Response ===============") ;
        DebugLog.log("Success = " + isSuccess()) ;
        getUpdateMobileNumberErrors().print();
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }
    public boolean isSuccess() {
        return success;
    }
    /**
     * The substitute is not stored, so each call made while the field is null returns a different
     * object.
     */
    public UpdateMobileNumberErrors getUpdateMobileNumberErrors() {
        return updateMobileNumberErrors == null ? new UpdateMobileNumberErrors() : updateMobileNumberErrors;
    }

    public void setUpdateMobileNumberErrors(UpdateMobileNumberErrors updateMobileNumberErrors) {
        this.updateMobileNumberErrors = updateMobileNumberErrors;
    }
}
