/*
 * Gson model for a sign-up reply. A successful reply carries the new session: auth token, mobile
 * and its verification flag, cart count and code. A failed reply can bring a message string under
 * "message" and per-field SignUpErrors under "errors". print logs success, whether a token is
 * present and the verification flag, then hands off to SignUpErrors.print for the field messages.
 * getSignUpErrors supplies an empty SignUpErrors when the JSON had none, so print and other
 * callers can read the errors without a null check.
 */
package com.galrovan.models.authentication;

import com.galrovan.utils.DebugLog;
import com.galrovan.utils.StringUtils;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SignUpResponse {

    @Expose
    private String code ;
    @Expose
    @SerializedName("auth_token")
    private String authToken ;
    /**
     * Primitive flags are false when the JSON omits them.
     */
    @Expose
    @SerializedName("mobile_verified")
    private boolean mobileVerified ;
    @Expose
    @SerializedName("mobile")
    private String mobile ;
    @Expose
    @SerializedName("cart_items_count")
    private String cartItemCount ;
    /**
     * A single string from "message"; the per-field lists are read separately from "errors".
     */
    @Expose
    @SerializedName("message")
    private String errorMessage ;
    @Expose
    private boolean success ;
    /**
     * getName returns the field unchanged, so the value may be null.
     */
    @Expose
    private String name ;
    @Expose
    @SerializedName("errors")
    private SignUpErrors signUpErrors ;

    /**
     * Logs only these fields: mobile, cart count, code, name and the message string are not
     * written.
     */
    public void print() {
        DebugLog.log("Sign Up Response ================ ") ;
        DebugLog.log("isSuccess = " + isSuccess()) ;
        // the token itself is a credential and is not written to the log
        DebugLog.log("Auth Token = " + (getAuthToken().isEmpty() ? "" : "[hidden]")) ;
        DebugLog.log("isMobileVerified = " + isMobileVerified()) ;
        // Runs even when the reply had no "errors" object, because getSignUpErrors then returns an
        // empty one whose lists log as empty strings.
        getSignUpErrors().print();
    }

    public boolean isSuccess() {
        return success;
    }
    public void setSuccess(boolean success) {
        this.success = success;
    }
    public String getName() {
        return name;
    }
    public void setName(String name) {
        this.name = name;
    }
    public String getErrorMessage() {
        return StringUtils.nullToEmpty(errorMessage) ;
    }
    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }
    public String getCode() {
        return StringUtils.nullToEmpty(code) ;
    }
    public void setCode(String code) {
        this.code = code;
    }
    public String getAuthToken() {
        return StringUtils.nullToEmpty(authToken) ;
    }
    public void setAuthToken(String authToken) {
        this.authToken = authToken;
    }
    public boolean isMobileVerified() {
        return mobileVerified;
    }
    public void setMobileVerified(boolean mobileVerified) {
        this.mobileVerified = mobileVerified;
    }
    public String getMobile() {
        return StringUtils.nullToEmpty(mobile) ;
    }
    public void setMobile(String mobile) {
        this.mobile = mobile;
    }
    public String getCartItemCount() {
        return StringUtils.nullToEmpty(cartItemCount) ;
    }
    public void setCartItemCount(String cartItemCount) {
        this.cartItemCount = cartItemCount;
    }
    /**
     * The substitute is created anew on each call and never stored, so setting lists on it does
     * not change this response.
     */
    public SignUpErrors getSignUpErrors() {
        return signUpErrors == null ? new SignUpErrors() : signUpErrors;
    }
    public void setSignUpErrors(SignUpErrors signUpErrors) {
        this.signUpErrors = signUpErrors;
    }
}
