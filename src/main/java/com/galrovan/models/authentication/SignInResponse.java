/*
 * Gson model for a sign-in reply. On success it carries session data: auth token, mobile number
 * and its verification flag, cart count and name. On failure, the text and code come from the JSON
 * keys "message" and "code". print writes each field to the debug log in turn and only says
 * whether a token exists. Most string getters pass through StringUtils.nullToEmpty, but getName
 * returns its field unchanged.
 */
package com.galrovan.models.authentication;

import com.galrovan.utils.DebugLog;
import com.galrovan.utils.StringUtils;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SignInResponse {

    @Expose
    @SerializedName("auth_token")
    private String authToken ;
    /**
     * Primitive booleans default to false, so an omitted mobile_verified or success cannot be told
     * apart from an explicit false.
     */
    @Expose
    @SerializedName("mobile_verified")
    private boolean mobileVerified ;
    @Expose
    @SerializedName("mobile")
    private String mobile ;
    /**
     * Kept as the raw string from JSON; convert it before any arithmetic.
     */
    @Expose
    @SerializedName("cart_items_count")
    private String cartItemCount ;
    @Expose
    private boolean success ;
    @Expose
    private String name ;
    @Expose
    @SerializedName("message")
    private String errorMessage ;
    @Expose
    @SerializedName("code")
    private String errorCode ;

    /**
     * Reads through the getters rather than the fields, so the logged values match what callers
     * see. The token line calls isEmpty on getAuthToken's result, so it relies on that getter
     * never returning null.
     */
    public void print() {
        DebugLog.log("Sign In Response ===============") ;
        DebugLog.log("Success = " + isSuccess()) ;
        DebugLog.log("ErrorMessage = " + getErrorMessage()) ;
        DebugLog.log("ErrorCode = " + getErrorCode()) ;
        // the token itself is a credential and is not written to the log
        DebugLog.log("AuthToken = " + (getAuthToken().isEmpty() ? "" : "[hidden]")) ;
        DebugLog.log("IsMobileVerified = " + isMobileVerified()) ;
        DebugLog.log("Mobile = " + getMobile()) ;
        DebugLog.log("CartItemCount = " + getCartItemCount()) ;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }
    public boolean isSuccess() {
        return success;
    }
    /**
     * Returns the raw field, so unlike the other string getters this may be null.
     */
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
    public String getErrorCode() {
        return StringUtils.nullToEmpty(errorCode) ;
    }
    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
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
}
