/*
 * Gson model of the messages returned for a mobile verification code, kept in a list read from the
 * JSON key "mobile_verification_code".
 */
package com.galrovan.models.authentication;

import com.galrovan.utils.DebugLog;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class VerifyMobileNumberErrors {

    @Expose
    @SerializedName("mobile_verification_code")
    private ArrayList<String> mobileVerificationCode = new ArrayList<>();

    /**
     * Logs the first message only, or an empty string when there is none.
     */
    public void print() {
        DebugLog.log("mobileVerificationCode error = " + (getMobileVerificationCode().size() > 0 ? getMobileVerificationCode().get(0) : "")) ;
    }

    /**
     * A null field, for example after setMobileVerificationCode(null), yields a new empty list
     * that is not stored.
     */
    public ArrayList<String> getMobileVerificationCode() {
        return mobileVerificationCode == null ? new ArrayList<String>() : mobileVerificationCode;
    }

    public void setMobileVerificationCode(ArrayList<String> mobileVerificationCode) {
        this.mobileVerificationCode = mobileVerificationCode;
    }
}
